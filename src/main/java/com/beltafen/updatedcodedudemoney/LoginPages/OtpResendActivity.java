/*
 * Offers the same code-entry screen on its own layout, posting to a separate verification
 * endpoint. A correct code saves only AUTH_TOKEN and opens CreatePasswordNewActivity. The user id
 * and number come from UserPref once in onCreate. All three controls are wired there with
 * anonymous listeners that call into the validation and request methods. Verification and resend
 * both drive the shared static progress dialog in UtilContant and dismiss it in their listeners.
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

public class OtpResendActivity extends AppCompatActivity {
    /**
     * User_Id, Phone_No and OtpNumber are filled once in onCreate. The activity's message field is
     * written only by the resend listener.
     */
    String stOtp, message, Phone_No, User_Id, OtpNumber;
    Pinview editTextOtp;
    ImageView imageback;
    private Button buttonConfirmCode;
    TextView tv_ResendOtp, tv_textPhoneNo;
    ScrollView scroolview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_otp_auth_forget_pass);

        // These values come from whatever user_id and MOBILE_NUMBER were last stored in UserPref.
        User_Id = UserPref.getInstance(OtpResendActivity.this).getData("user_id");
        Phone_No = UserPref.getInstance(OtpResendActivity.this).getData("MOBILE_NUMBER");
        OtpNumber = UserPref.getInstance(OtpResendActivity.this).getData("OTP");


        editTextOtp = findViewById(R.id.et_otp);
        buttonConfirmCode = findViewById(R.id.confirm_code);
        tv_ResendOtp = findViewById(R.id.resend_otp);
        tv_textPhoneNo = findViewById(R.id.phone_no);
        scroolview = findViewById(R.id.scroolview);
        imageback = findViewById(R.id.iv_back);

        // Back opens a fresh LoginPage and closes this screen, rather than returning to the
        // previous activity.
        imageback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OtpResendActivity.this, LoginPage.class));
                finish();
            }
        });

        // The leading space separates the number from the label text before it in the layout.
        tv_textPhoneNo.setText(" " + Phone_No);

        buttonConfirmCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation must pass before the verification request is sent.
                Validations();
            }
        });

        tv_ResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resend button posts immediately, with no connectivity check and no cooldown
                // between taps.
                OtpResend();
            }
        });

    }

    //Validations methods
    private void Validations() {

        // Only an empty pin is rejected. A partial code is sent exactly as entered.
        if (editTextOtp.getValue().equals("")) {
            Toast.makeText(OtpResendActivity.this, "Please enter Otp", Toast.LENGTH_SHORT).show();
        } else if (InternetConnectionDetector.isNetworkAvailable(OtpResendActivity.this)) {
            OtpMethod();
        } else {
            UtilContant.showSnackBar(scroolview);
        }
    }

    /**
     * Verification differs from OtpActivity only in its endpoint and in what happens on success.
     */
    public void OtpMethod() {
        UtilContant.progressDialog(OtpResendActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://lending.example/api/webservices/verifyotp_nw",
                new com.android.volley.Response.Listener<String>() {
                    // The listener declares its own message field, so verification text is kept
                    // here and does not touch the activity's message field.
                    String message;

                    @Override
                    public void onResponse(String response) {
                        // Hide Progress Dialog
                        try {
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            //Creating the json object to get the response related to validations like status false or true
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // msg is required even on success. Without it the catch shows the
                            // generic error instead of navigating.
                            message = jsonObject.getString("msg");
                            // Only AUTH_TOKEN is saved, and CURRENT_STATUS keeps its old value. No
                            // transition override is applied, so the default animation plays.
                            if (status.equals("true")) {
                                UserPref.getInstance(OtpResendActivity.this).putData("AUTH_TOKEN", jsonObject.getString("auth_token"));

                                startActivity(new Intent(OtpResendActivity.this, CreatePasswordNewActivity.class));
                                finish();
                            } else {
                                UtilContant.popUpErrorMsg(OtpResendActivity.this, message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(OtpResendActivity.this, "Some Error Occurred");
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The dialog is dismissed only if it is non-null and still showing.
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(OtpResendActivity.this, "Please try again");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Add key value pairs as Request parameter
                Map<String, String> params = new HashMap<>();
                // user_id is the value from onCreate. The pin is read when Volley builds the body,
                // so it reflects the pin at send time.
                params.put("user_id", User_Id);
                params.put("otp", editTextOtp.getValue());
                return params;
            }
        };

        //adding our stringrequest to queue
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    public void OtpResend() {
        UtilContant.progressDialog(OtpResendActivity.this);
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

                            // Both outcomes show the server's msg in the same popup, so the user
                            // sees success and failure the same way.
                            if (status.equals("true")) {
                                message = jsonObject.getString("msg");

                                UtilContant.popUpErrorMsg(OtpResendActivity.this, message);

                            } else {
                                message = jsonObject.getString("msg");

                                UtilContant.popUpErrorMsg(OtpResendActivity.this, message);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(OtpResendActivity.this, "Some Error Occurred");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The dialog is dismissed whenever it is non-null, whether or not it is still
                // showing.
                if (UtilContant.dialog != null) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(OtpResendActivity.this, "Something Went Wrong");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Add key value pairs as Request parameter
                Map<String, String> params = new HashMap<>();
                // Resend needs only the user id. The server chooses where the new code goes.
                params.put("user_id", User_Id);
                return params;
            }
        };
        //adding our stringrequest to queue
        MyBase.getInstance().addToRequestQueue(stringRequest);

    }
}
