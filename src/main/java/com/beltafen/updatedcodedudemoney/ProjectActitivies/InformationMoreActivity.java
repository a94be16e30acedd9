/*
 * Collects extra loan details, namely STD code, pin code, loan purpose from a fixed spinner list
 * and house type from a radio group. It posts them with the stored user id and auth token to the
 * save_user_other_detail service. Tapping Done runs ValidationsMethod, which checks the fields in
 * order and calls UserInformationService only when all pass and a network is available. The radio
 * listener keeps textselected in step with the checked house type so getParams can send it. On
 * success the returned current_status is stored and the task is replaced by
 * UserInfoConfirmActivity; a popup menu offers password change and logout, and leaving by back
 * takes two presses.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beltafen.updatedcodedudemoney.MyBase;
import com.beltafen.updatedcodedudemoney.Constants.InternetConnectionDetector;
import com.beltafen.updatedcodedudemoney.Constants.UserPref;
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.LoginPages.ForgotPassword;
import com.beltafen.updatedcodedudemoney.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationMoreActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    Button buttonDone;
    EditText  edittext_std_code, edittext_pin_code;
     Spinner  spinnerPurposeLoan_;
    RadioButton radio_rent, radio_own;
    RadioGroup radioGroup;
    /**
     * Read once in init from UserPref and sent as auth_token.
     */
    String autherizationToken;
    ImageView imageOption;
    ScrollView scroolview;
    /**
     * textselected holds the label of the house-type radio the group last reported as checked;
     * User_ID is read in init and sent as user_id.
     */
    String message, textselected, pan,User_ID;
    ArrayList<String> spinnerDataList = new ArrayList<>();
    /**
     * True for two seconds after a first back press with an empty fragment back stack; a second
     * press inside that window leaves the screen.
     */
    private boolean doubleBack=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_more_information);
        init();
        // Needs init to have found spinnerPurposeLoan_ first.
        setSpinnerData();
    }

    @Override
    public void onBackPressed() {
        // Uses the framework fragment manager; while its back stack has entries, each press pops
        // one entry instead of leaving.
        FragmentManager fm=getFragmentManager();
        if (fm.getBackStackEntryCount()>0)
        {
            getFragmentManager().popBackStack();
        }
        else if (fm.getBackStackEntryCount()==0){
            if (doubleBack)
            {
                super.onBackPressed();
                return;
            }
            this.doubleBack=true;


            Toast.makeText(this,"Please click BACK again to exit",Toast.LENGTH_SHORT).show();
            // Example: presses at 0 ms and 1500 ms leave the screen, while a second press at 2500
            // ms finds the flag reset and shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBack=false;
                }
            },2000);
        }
        else
            super.onBackPressed();
    }

    private void setSpinnerData() {
        // The spinner shows these ten labels in index order, and the chosen label text, not its
        // index, is sent as lon_purpose.
        spinnerDataList.add(0, "Electronic Purchase");
        spinnerDataList.add(1, "Car/2-Wheeler purchase");
        spinnerDataList.add(2, "Events");
        spinnerDataList.add(3, "Repay Other Loan");
        spinnerDataList.add(4, "Medical Expenses");
        spinnerDataList.add(5, "Education");
        spinnerDataList.add(6, "Travel/Vacation");
        spinnerDataList.add(7, "Business Expenses");
        spinnerDataList.add(8, "Home Furnishing");
        spinnerDataList.add(9, "Other");
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(InformationMoreActivity.this,  android.R.layout.simple_spinner_item, spinnerDataList);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPurposeLoan_.setAdapter(stringArrayAdapter);

    }

    /**
     * Checks stop at the first failure, so the user sees one problem at a time; inputs are
     * trimmed, so text of only spaces counts as empty.
     */
    private void ValidationsMethod() {
        if (edittext_std_code.getText().toString().trim().equals("")) {
            edittext_std_code.setError("Please enter STD code");
            edittext_std_code.requestFocus();
        } else if (edittext_pin_code.getText().toString().trim().equals("")) {
            edittext_pin_code.setError("Please enter pin code");
            edittext_pin_code.requestFocus();
        } else if (!radio_own.isChecked() && !radio_rent.isChecked()) {
            Toast.makeText(InformationMoreActivity.this, "Please select house type", Toast.LENGTH_SHORT).show();
        } else if (InternetConnectionDetector.isNetworkAvailable(InformationMoreActivity.this)) {
            UserInformationService();
        } else {
            // Offline, nothing is sent and a snackbar is shown on the scroll view.
            UtilContant.showSnackBar(scroolview);
        }
    }

    /**
     * Shows the shared progress dialog, then posts the form through MyBase's request queue; the
     * reply comes back to the listeners on the main thread.
     */
    public void UserInformationService() {
        UtilContant.progressDialog(InformationMoreActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/webservices/save_user_other_detail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The dialog is closed before parsing, so a JSONException below still
                            // leaves none on screen.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }

                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            message = object.getString("msg");
                            if (status.equals("true")) {

                                // current_status is saved under CURRENT_STATUS before navigating;
                                // a reply without it throws into the catch below, and no
                                // navigation happens.
                                UserPref.getInstance(InformationMoreActivity.this).putData("CURRENT_STATUS",object.getString("current_status"));
                                Toast.makeText(InformationMoreActivity.this, "Information saved successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(InformationMoreActivity.this, UserInfoConfirmActivity.class);
                                // Clearing the task means back from the confirm screen cannot
                                // return to this form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            } else {
                                message = object.getString("msg");
                                UtilContant.popUpErrorMsg(InformationMoreActivity.this, message);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(InformationMoreActivity.this, "Something Went Wrong");

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Unlike the success path, the dialog here is dismissed and cleared only while it
                // is still showing.
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(InformationMoreActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("std_code", edittext_std_code.getText().toString().trim());
                param.put("pin_code", edittext_pin_code.getText().toString().trim());
                // getSelectedItem returns the shown label from the fixed list built in
                // setSpinnerData.
                param.put("lon_purpose", spinnerPurposeLoan_.getSelectedItem().toString());
                param.put("house_typ", textselected);
                param.put("user_id", User_ID);
                param.put("auth_token", autherizationToken);

                return param;
            }
        };

        MyBase.getInstance().addToRequestQueue(stringRequest);

    }

    private void init() {
        // Stored values are read once here, so changes made in UserPref after creation do not
        // reach this screen's requests.
        User_ID=UserPref.getInstance(this).getData("user_id");
        autherizationToken=UserPref.getInstance(this).getData("AUTH_TOKEN");
        buttonDone = findViewById(R.id.btnDone);
        edittext_pin_code = findViewById(R.id.edt_pin_code);
        edittext_std_code = findViewById(R.id.edt_std_code);
        scroolview = findViewById(R.id.scroolview);
        spinnerPurposeLoan_ = findViewById(R.id.purpose_loan_spinner);
        radioGroup = findViewById(R.id.radioGroup);
        radio_rent = findViewById(R.id.rent);
        radio_own = findViewById(R.id.own);
        imageOption = findViewById(R.id.imgOption);
        imageOption.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        // Setting the listener before any user tap is what lets textselected follow every change
        // of the group.
        radioGroup.setOnCheckedChangeListener(houseTypeListener);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.btnDone:
                ValidationsMethod();
                break;
            case R.id.imgOption:
                openoptionDialog();
                break;
        }
    }

    private void openoptionDialog() {
        PopupMenu popupMenu = new PopupMenu(InformationMoreActivity.this, imageOption);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.popup_menu);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Password change opens ForgotPassword and falls through to return false; logout is
            // handed to UtilContant.logoutDialog and reports the click as handled.
            case R.id.chnage_pwd:
                startActivity(new Intent(InformationMoreActivity.this, ForgotPassword.class));
                break;
            case R.id.logout:
                UtilContant.logoutDialog(this);
                return true;

        }
        return false;
    }

    private RadioGroup.OnCheckedChangeListener houseTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An id other than own or rent, such as -1 when the group is cleared, leaves
            // textselected unchanged.
            switch (checkedId) {
                case R.id.own:
                    textselected = radio_own.getText().toString();
                    break;
                case R.id.rent:
                    textselected = radio_rent.getText().toString();
                    break;
            }
        }
    };
}
