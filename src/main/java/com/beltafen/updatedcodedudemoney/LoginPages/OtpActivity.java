/*
 * Verifies the one-time code for the user id that LoginPage saved, and can ask the server to
 * resend it. The stored user id and number are loaded once when the screen is built; the number is
 * shown, and the id is posted with every request. A successful verification saves AUTH_TOKEN and
 * the new CURRENT_STATUS, then opens password creation. A resend only pops up the server's
 * message. Both requests share the static progress dialog in UtilContant, which each listener
 * dismisses and clears.
 */
package com.beltafen.updatedcodedudemoney.LoginPages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beltafen.updatedcodedudemoney.MyBase;
import com.beltafen.updatedcodedudemoney.Constants.InternetConnectionDetector;
import com.beltafen.updatedcodedudemoney.Constants.UserPref;
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.R;
import com.goodiebag.pinview.Pinview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These values are loaded once in initializeViewControls, so changes made to UserPref later
     * are not seen by this screen.
     */
    String stOtp, message, Phone_No, User_Id, OtpNumber;
    Pinview editTextOtp;
    ImageView imageback;
    private Button buttonConfirmCode;
    TextView tv_ResendOtp, tv_PhoneNo;
    ScrollView scroolview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_authentication);
        initializeViewControls();

    }

    private void initializeViewControls() {
        // LoginPage writes user_id and MOBILE_NUMBER before it opens this activity.
        User_Id = UserPref.getInstance(OtpActivity.this).getData("user_id");
        Phone_No = UserPref.getInstance(OtpActivity.this).getData("MOBILE_NUMBER");
        OtpNumber = UserPref.getInstance(OtpActivity.this).getData("OTP");

        //intilizing the UI elements
        editTextOtp = findViewById(R.id.et_otp);
        buttonConfirmCode = findViewById(R.id.confirm_code);
        tv_ResendOtp = findViewById(R.id.resend_otp);
        tv_PhoneNo = findViewById(R.id.phone_no);
        scroolview = findViewById(R.id.scroolview);
        imageback = findViewById(R.id.iv_back);


        //setting phone number
        tv_PhoneNo.setText(" " + Phone_No);

        //attaching listener to button
        imageback.setOnClickListener(OtpActivity.this);
        // The confirm button, resend text and back icon all go to the shared onClick, which tells
        // them apart by view id.
        buttonConfirmCode.setOnClickListener(OtpActivity.this);
        tv_ResendOtp.setOnClickListener(OtpActivity.this);

    }

    //Validations methods
    private void ValidationsMethod() {

        // Only an empty pin is rejected here. A partly filled pin is sent exactly as it stands,
        // with no length check.
        if (editTextOtp.getValue().equals("")) {
            Toast.makeText(OtpActivity.this, "Please enter Otp", Toast.LENGTH_SHORT).show();
        } else if (InternetConnectionDetector.isNetworkAvailable(OtpActivity.this)) {
            OtpMethod();
        } else {
            UtilContant.showSnackBar(scroolview);
        }
    }

    public void OtpMethod() {
        // The progress dialog stays up until one of the two listeners dismisses it.
        UtilContant.progressDialog(OtpActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://lending.example/api/webservices/verifyOTP",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so it closes even if the
                            // response cannot be read.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            //Creating the json object to get the response related to validations like status false or true
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // msg is read before status is checked, so a success response without
                            // msg still ends in the catch and shows the generic error.
                            message = jsonObject.getString("msg");
                            // On "true" the token and status are saved and password creation
                            // opens, whatever current_status says. Finishing here keeps back from
                            // returning to the code entry.
                            if (status.equals("true")) {
                                UserPref.getInstance(OtpActivity.this).putData("AUTH_TOKEN", jsonObject.getString("auth_token"));

                                UserPref.getInstance(OtpActivity.this).putData("CURRENT_STATUS", jsonObject.getString("current_status"));

                                startActivity(new Intent(OtpActivity.this, CreatePasswordActivity.class));
                                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                finish();
                            } else {
                                UtilContant.popUpErrorMsg(OtpActivity.this, message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(OtpActivity.this, "Some Error Occurred");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The dialog is dismissed only if it is non-null and still showing, then a retry
                // prompt is shown.
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(OtpActivity.this, "Please try again");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Add key value pairs as Request parameter
                Map<String, String> params = new HashMap<>();
                // user_id is the value captured when the screen was created. The pin is read when
                // Volley builds the body, so it reflects the pin at send time.
                params.put("user_id", User_Id);
                params.put("otp", editTextOtp.getValue());
                return params;
            }
        };

        //adding our stringrequest to queue
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Unlike verification, a resend is queued without the connectivity check. Offline failures
     * therefore surface through the error listener.
     */
    public void ResendOtpMethod() {
        UtilContant.progressDialog(OtpActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://lending.example/api/webservices/resendotp",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            //Creating the json object to get the response related to validations like status false or true
                            JSONObject jsonObject = new JSONObject(response);

                            String status = jsonObject.getString("status");

                            // Both branches show the server's msg in the same popup, so a
                            // successful resend also appears through popUpErrorMsg.
                            if (status.equals("true")) {
                                message = jsonObject.getString("msg");

                                UtilContant.popUpErrorMsg(OtpActivity.this, message);


                            } else {
                                message = jsonObject.getString("msg");

                                UtilContant.popUpErrorMsg(OtpActivity.this, message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(OtpActivity.this, "Some Error Occurred");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Here the dialog is dismissed whenever it is non-null, without checking whether
                // it is showing.
                if (UtilContant.dialog != null) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(OtpActivity.this, "Something Went Wrong");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Add key value pairs as Request parameter
                Map<String, String> params = new HashMap<>();
                params.put("user_id", User_Id);
                return params;
            }
        };
        //adding our stringrequest to queue
        MyBase.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_code) {
            ValidationsMethod();
        } else if (id == R.id.iv_back) {
            // A new LoginPage is started because LoginPage finished itself before opening this
            // screen.
            startActivity(new Intent(OtpActivity.this, LoginPage.class));
            finish();
        } else if (id == R.id.resend_otp) {
            ResendOtpMethod();
        }
    }
}
