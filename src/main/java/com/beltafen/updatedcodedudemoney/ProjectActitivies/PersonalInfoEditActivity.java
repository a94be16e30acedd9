/*
 * Loads the signed-in user's personal details into an editable form, checks the edited values and
 * posts them back. onCreate runs initializeViewControls, which reads user_id and AUTH_TOKEN from
 * preferences and wires the listeners, and then checkInternet starts the fetch that fills the
 * fields. The Next button runs ValidationsMethod, which calls UserInformationService only when
 * every check passes and the device is online. The marital status text in Textselected is written
 * by the radio listener and by the fetch, and is read by the save request. Both requests share the
 * static UtilContant.dialog progress dialog. A successful save stores the name and opens
 * UserInfoConfirmActivity in a cleared task.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.app.ProgressDialog;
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

public class PersonalInfoEditActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    EditText editText_Name, editText_Email, editText_Mobile, editText_father_name, editText_presnt_address, editText_landmark, editText_Qualificatn;
    /**
     * User_ID and autherization_token are read from preferences in initializeViewControls and sent
     * with both the fetch and the save request. message holds the last "msg" value from the
     * server.
     */
    String message, autherization_token, User_ID, pan;
    ImageView image_Option;
    Button bt_Next;
    ScrollView scroolview;
    RadioGroup radioGroup;
    /**
     * This is the value sent as marital_status. It is null until the radio listener or the fetch
     * response sets it.
     */
    String Textselected;
    RadioButton single, married;

    private RadioGroup.OnCheckedChangeListener maritalStatusListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A checkedId of -1 means the group was cleared. In that case Textselected keeps its
            // previous value.
            if (checkedId == -1) {
            } else if (checkedId == R.id.married) {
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
        // initializeViewControls must run first, because the fetch's getParams reads User_ID and
        // the token that it assigns.
        initializeViewControls();
        checkInternet();
    }

    private void checkInternet() {
        if (InternetConnectionDetector.isNetworkAvailable(this)) {
            ApicallGetPersonalInfoService();
        } else {
            UtilContant.showSnackBar(scroolview);
        }
    }

    /**
     * Shows the shared dialog through UtilContant.progressDialog and posts user_id and auth_token.
     * On success, each field is filled from the "result" object.
     */
    private void ApicallGetPersonalInfoService() {
        UtilContant.progressDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://finance-service.example/app/webservices/fetch_user_detail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObj;
                        try {
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            jsonObj = new JSONObject(response);
                            message = jsonObj.getString("msg");
                            String Status = jsonObj.getString("status");
                            if (Status.equals("true")) {
                                JSONObject jsonObjectResult = jsonObj.getJSONObject("result");
                                editText_Name.setText(jsonObjectResult.getString("username"));
                                // Putting the selection at the text length moves the cursor to the
                                // end, so for "abcd" the cursor sits at index 4.
                                editText_Name.setSelection(editText_Name.getText().toString().length());
                                editText_Email.setText(jsonObjectResult.getString("email_id"));
                                editText_Email.setSelection(editText_Email.getText().toString().length());
                                editText_Mobile.setText(jsonObjectResult.getString("contact"));
                                editText_Mobile.setSelection(editText_Mobile.getText().toString().length());
                                // Only an exact "Single" selects Single. Any other value,
                                // including an empty string, selects Married. setChecked also
                                // fires maritalStatusListener, and the next line then sets the literal
                                // value.
                                if (jsonObjectResult.getString("marital-status").equals("Single")) {
                                    single.setChecked(true);
                                    Textselected = "Single";
                                } else {
                                    married.setChecked(true);
                                    Textselected = "Married";
                                }
                                // A missing key in the result object throws JSONException at that
                                // point, so the fields set before it stay filled and the
                                // "Something Went Wrong" popup is shown.
                                editText_Qualificatn.setText(jsonObjectResult.getString("qualification"));
                                editText_Qualificatn.setSelection(editText_Qualificatn.getText().toString().length());
                                editText_presnt_address.setText(jsonObjectResult.getString("present_Address"));
                                editText_presnt_address.setSelection(editText_presnt_address.getText().toString().length());
                                editText_landmark.setText(jsonObjectResult.getString("landmark"));
                                editText_landmark.setSelection(editText_landmark.getText().toString().length());
                                editText_father_name.setText(jsonObjectResult.getString("father_name"));
                                editText_father_name.setSelection(editText_father_name.getText().toString().length());
                            } else {
                                message = jsonObj.getString("msg");
                                UtilContant.popUpErrorMsg(PersonalInfoEditActivity.this, message);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(PersonalInfoEditActivity.this, "Something Went Wrong");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The error path dismisses the dialog only if it is also still showing,
                        // while the success path checks only that it is not null.
                        if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                            UtilContant.dialog.dismiss();
                            UtilContant.dialog = null;
                        }
                        UtilContant.popUpErrorMsg(PersonalInfoEditActivity.this, "Please try again");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", User_ID);
                params.put("auth_token", autherization_token);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Besides looking up the views, this reads the stored credentials and prefills the mobile
     * field from the MOBILE_NUMBER preference. The fetch later overwrites that field with the
     * server's "contact" value.
     */
    private void initializeViewControls() {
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
     * The checks run in a fixed order and stop at the first failure, so only one error is shown
     * per press. For example, an empty name hides a bad email until the name is filled. The
     * request is sent only when every check passes and a network is available.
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
        } else {
            if (InternetConnectionDetector.isNetworkAvailable(this)) {
                UserInformationService();
            } else {
                UtilContant.showSnackBar(scroolview);
            }
        }
    }

    /**
     * This method builds and shows its own ProgressDialog in UtilContant.dialog instead of calling
     * the progressDialog helper, and it cannot be dismissed by tapping outside. The callbacks
     * dismiss it and set it to null the same way as in the fetch.
     */
    public void UserInformationService() {
        UtilContant.dialog = new ProgressDialog(this);
        UtilContant.dialog.setMessage("Please wait....");
        UtilContant.dialog.setTitle("");
        UtilContant.dialog.setCanceledOnTouchOutside(false);
        UtilContant.dialog.show();
        StringRequest stringReq = new StringRequest(Request.Method.POST, "https://finance-service.example/app/webservices/save_user_personal_detail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObj;
                        try {
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            jsonObj = new JSONObject(response);
                            message = jsonObj.getString("msg");
                            String status = jsonObj.getString("status");
                            // On success it shows a toast, saves the name, and starts the
                            // confirmation screen with NEW_TASK and CLEAR_TASK, which removes this
                            // screen from the task. overridePendingTransition is called after
                            // startActivity so that it applies to that transition.
                            if (status.equals("true")) {
                                Toast.makeText(PersonalInfoEditActivity.this, "Information updated successfully", Toast.LENGTH_SHORT).show();
                                setPersonalInfo();
                                Intent i = new Intent(PersonalInfoEditActivity.this, UserInfoConfirmActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                PersonalInfoEditActivity.this.overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            } else {
                                message = jsonObj.getString("msg");
                                UtilContant.popUpErrorMsg(PersonalInfoEditActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(PersonalInfoEditActivity.this, "Something Went Wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(PersonalInfoEditActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the field values are
                // read at send time, not when the request object is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", editText_Email.getText().toString().trim());
                params.put("username", editText_Name.getText().toString().trim());
                // This comes from the radio listener or the fetch response, whichever last set
                // Textselected.
                params.put("marital_status", Textselected);
                params.put("qualification", editText_Qualificatn.getText().toString().trim());
                params.put("landmark", editText_landmark.getText().toString().trim());
                params.put("present_Address", editText_presnt_address.getText().toString().trim());
                params.put("father_name", editText_father_name.getText().toString().trim());
                params.put("user_id", User_ID);
                params.put("auth_token", autherization_token);
                // The type is sent as the string "2".
                params.put("type", String.valueOf(2));
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringReq);
    }

    /**
     * Only the trimmed name is stored locally, under USERNAME. It is called only after the server
     * confirms the save.
     */
    private void setPersonalInfo() {
        UserPref.getInstance(this).putData("USERNAME", editText_Name.getText().toString().trim());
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

    /**
     * The popup is anchored to the option icon and uses popup_menu. Its selections reach
     * onMenuItemClick.
     */
    private void optionDialog() {
        PopupMenu popup = new PopupMenu(this, image_Option);
        //Inflating the Popup using xml file
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popup_menu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Change password opens ForgotPassword, breaks, and returns false. Logout hands off to
        // UtilContant.logoutDialog and returns true. Any other item also returns false.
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
