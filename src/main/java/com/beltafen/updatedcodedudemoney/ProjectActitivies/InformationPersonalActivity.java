/*
 * Collects name, email, marital status, qualification, present address, landmark and father's
 * name, and checks them in that order before posting them with the stored user_id and AUTH_TOKEN.
 * The radio group listener keeps Textselected in step with the checked button, and validation goes
 * on only once one of the two buttons is checked. A true reply stores the typed name under
 * USERNAME and the returned current_status, and that status chooses the next screen. The spinner
 * handling, error popups and options menu follow the same pattern as the other form screens.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First entry of the personal details (the form PersonalInfoEditActivity edits later). A save posts
 * them with type 1, stores the name and the returned current_status, and replaces the task with
 * CompanyDetailsUser for a salaried user ("9") or SelfEmpDetailActivity for a self-employed one
 * ("10").
 */
public class InformationPersonalActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    EditText editText_Name, editText_Email, editText_Mobile, editText_father_name, editText_presnt_address, editText_landmark, editText_Qualificatn;
    /**
     * Credentials are read once in init; message keeps the server's last msg.
     */
    String message, autherization_token, User_ID;
    ImageView image_Option;
    Button bt_Next;
    ScrollView scroolview;
    RadioGroup radioGroup;
    /**
     * Holds the label text of the checked radio button, not its id; it is null until the listener
     * first runs.
     */
    String Textselected;
    RadioButton single, married;

    /**
     * Copies the button's visible text, so the marital_status value sent depends on the labels in
     * the layout.
     */
    private RadioGroup.OnCheckedChangeListener maritalStatusListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.married) {
                Textselected = married.getText().toString();
            } else if (checkedId == R.id.single) {
                Textselected = single.getText().toString();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_personal_information);
        init();
    }

    private void init() {
        User_ID = UserPref.getInstance(this).getData("user_id");
        autherization_token = UserPref.getInstance(this).getData("AUTH_TOKEN");
        bt_Next = findViewById(R.id.btnNext);
        editText_Name = findViewById(R.id.edt_Name);
        editText_Email = findViewById(R.id.edt_Email);
        editText_Mobile = findViewById(R.id.edt_Mobile);
        editText_landmark = findViewById(R.id.edt_landmark);
        editText_presnt_address = findViewById(R.id.edt_presnt_address);
        editText_Qualificatn = findViewById(R.id.edt_Qualificatn);
        editText_father_name = findViewById(R.id.edt_father_name);
        // Shows the number the user registered with; the mobile field is not sent.
        editText_Mobile.setText(UserPref.getInstance(this).getData("MOBILE_NUMBER"));
        scroolview = findViewById(R.id.scroolview);
        image_Option = findViewById(R.id.imgOption);
        radioGroup = findViewById(R.id.radioGroup);
        single = findViewById(R.id.single);
        married = findViewById(R.id.married);
        bt_Next.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(maritalStatusListener);
        image_Option.setOnClickListener(this);
    }

    public boolean validateEmail() {
        String regex = "^[_A-Za-z0-9-]+(\\." +
                "[_A-Za-z0-9-]+)*@" +
                "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)" +
                "*(\\.[A-Za-z]{2,})$";
        String email = editText_Email.getText().toString().trim();
        return email.matches(regex);
    }

    /**
     * Checks stop at the first problem. The blank-email check runs before the pattern, so an empty
     * field gets its own message. Marital status can only raise a toast, because radio buttons
     * here carry no error text.
     */
    private void ValidationsMethod() {
        if (editText_Name.getText().toString().trim().equals("")) {
            editText_Name.setError("Please enter name");
            editText_Name.requestFocus();
        } else if (editText_Email.getText().toString().trim().equals("")) {
            editText_Email.setError("Please enter Email address");
            editText_Email.requestFocus();
        } else if (!validateEmail()) {
            editText_Email.setError("Please enter valid Email");
            editText_Email.requestFocus();
        } else if (!single.isChecked() && !married.isChecked()) {
            Toast.makeText(this, "Please select marital status", Toast.LENGTH_SHORT).show();
        } else if (editText_Qualificatn.getText().toString().trim().equals("")) {
            editText_Qualificatn.setError("Please enter qualification");
            editText_Qualificatn.requestFocus();
        } else if (editText_presnt_address.getText().toString().trim().equals("")) {
            editText_presnt_address.setError("Please enter present address");
            editText_presnt_address.requestFocus();
        } else if (editText_landmark.getText().toString().trim().equals("")) {
            editText_landmark.setError("Please enter landmark");
            editText_landmark.requestFocus();
        } else if (editText_father_name.getText().toString().trim().equals("")) {
            editText_father_name.setError("Please enter father name");
            editText_father_name.requestFocus();
        } else if (InternetConnectionDetector.isNetworkAvailable(this)) {
            UserInformationService();
        } else {
            // Offline, only the snackbar shows and the typed values stay.
            UtilContant.showSnackBar(scroolview);
        }
    }

    public void UserInformationService() {
        UtilContant.progressDialog(this);
        StringRequest stringReq = new StringRequest(Request.Method.POST, "https://finance-service.example/app/webservices/save_user_personal_detail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The spinner closes before parsing, so malformed JSON still leaves
                            // none on screen.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            JSONObject jsonObj = new JSONObject(response);
                            // msg is read first, so a reply without it throws even when status is
                            // true.
                            message = jsonObj.getString("msg");
                            if (jsonObj.getString("status").equals("true")) {
                                String currentStatus = jsonObj.getString("current_status");
                                // The name stored comes from the field as typed and trimmed, not
                                // from the reply.
                                UserPref.getInstance(InformationPersonalActivity.this).putData("USERNAME", editText_Name.getText().toString().trim());
                                UserPref.getInstance(InformationPersonalActivity.this).putData("CURRENT_STATUS", currentStatus);
                                Toast.makeText(InformationPersonalActivity.this, "Information saved successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = null;
                                if (currentStatus.equals("9")) {
                                    intent = new Intent(InformationPersonalActivity.this, CompanyDetailsUser.class);
                                } else if (currentStatus.equals("10")) {
                                    intent = new Intent(InformationPersonalActivity.this, SelfEmpDetailActivity.class);
                                }
                                // For any status other than "9" or "10" the values are still
                                // stored and the toast shown, but this screen stays open.
                                if (intent != null) {
                                    // Clearing the task keeps Back from returning to this form.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                }
                            } else {
                                UtilContant.popUpErrorMsg(InformationPersonalActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(InformationPersonalActivity.this, "Something Went Wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Dismisses the spinner only if it is still showing, then clears the shared
                // reference.
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(InformationPersonalActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", editText_Email.getText().toString().trim());
                params.put("username", editText_Name.getText().toString().trim());
                // Sends whatever label the listener last stored.
                params.put("marital_status", Textselected);
                params.put("qualification", editText_Qualificatn.getText().toString().trim());
                params.put("landmark", editText_landmark.getText().toString().trim());
                // Keys go out exactly as written, including the capital A in present_Address.
                params.put("present_Address", editText_presnt_address.getText().toString().trim());
                params.put("father_name", editText_father_name.getText().toString().trim());
                params.put("user_id", User_ID);
                params.put("auth_token", autherization_token);
                // String.valueOf(1) sends the type as the string "1".
                params.put("type", String.valueOf(1));
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringReq);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                ValidationsMethod();
                break;
            case R.id.imgOption:
                optionDialog();
                break;
        }
    }

    private void optionDialog() {
        PopupMenu popup = new PopupMenu(this, image_Option);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popup_menu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Change password starts ForgotPassword and returns false; logout returns true after
        // showing its confirmation dialog.
        switch (menuItem.getItemId()) {
            case R.id.chnage_pwd:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            case R.id.logout:
                UtilContant.logoutDialog(this);
                return true;
        }
        return false;
    }
}
