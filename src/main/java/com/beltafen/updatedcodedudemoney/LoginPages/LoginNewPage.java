/*
 * Logs a user in with only a mobile number: the number is validated, connectivity is checked, and
 * then a Volley POST sends the number and the Firebase messaging token. On a "true" status the
 * user id, contact, auth token and loan id from the response are saved in UserPref,
 * OtpResendActivity is opened and this screen finishes. Otherwise an error popup is shown. The
 * token is fetched asynchronously in onCreate, and getParams reads it only when the request is
 * built. The progress dialog is shared through the static UtilContant.dialog field, which both
 * listeners dismiss and clear.
 */
package com.beltafen.updatedcodedudemoney.LoginPages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beltafen.updatedcodedudemoney.MyBase;
import com.beltafen.updatedcodedudemoney.Constants.InternetConnectionDetector;
import com.beltafen.updatedcodedudemoney.Constants.UserPref;
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNewPage extends AppCompatActivity {
    Button buttonContinue;
    EditText editTextMobile,editTextPass;
    ScrollView scroolview;
    String stMobile;
    /**
     * deviceToken starts as an empty string, so a login sent before the token arrives carries an
     * empty dev_token.
     */
    String  deviceToken = "",message,device_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_new);
        init();

        device_id = "1";
        // The fetch completes asynchronously. On failure it only logs, and deviceToken keeps its
        // previous value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        deviceToken = task.getResult();
                    }
                });
    }
    private void init() {

        buttonContinue = findViewById(R.id.btnContinue);
        editTextPass = findViewById(R.id.edt_Pass);
        editTextMobile = findViewById(R.id.edt_Mobile);
        scroolview = findViewById(R.id.scroolview);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationsMethod();
            }


        });

    }

    private void validationsMethod() {

        // The trimmed number is stored in stMobile, which getParams later sends as "contact".
        stMobile = editTextMobile.getText().toString().trim();

      // Only a minimum length of 10 is enforced. "98765" is rejected, while a 12-character entry
      // passes.
      if(editTextMobile.getText().toString().trim().equals("")){
            editTextMobile.setError("Please enter Mobile Number");
            editTextMobile.requestFocus();
        }
      else  if(stMobile.length()<10){
      editTextMobile.setError("Please enter 10 digit mobile number");
      editTextMobile.requestFocus();
  }

        else {
            checkInternet();
        }
    }



    private void checkInternet() {
        // Without a network the shared snackbar is shown on scroolview and no request is made.
        if(InternetConnectionDetector.isNetworkAvailable(this)){
            apiLoginMethod();
        }
        else {
            UtilContant.showSnackBar(scroolview);
        }
    }

    public void apiLoginMethod() {

        UtilContant.progressDialog(LoginNewPage.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://loans.example/api/webservices/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The shared dialog is cleared before parsing, so it closes even when
                            // the JSON throws.
                            if (UtilContant.dialog != null) {                                // Disimissed Progress Dialog
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equals("true")) {
                                // The values are written one after another. If a later key such as
                                // "loan_id" is missing, getString throws after the earlier keys
                                // are already saved, and the catch shows "Some Error Occurred".
                                UserPref.getInstance(LoginNewPage.this).putData("user_id", jsonObject.getString("user_id"));
                                UserPref.getInstance(LoginNewPage.this).putData("MOBILE_NUMBER", jsonObject.getString("contact"));
                                UserPref.getInstance(LoginNewPage.this).putData("AUTH_TOKEN", jsonObject.getString("auth_token"));
                                UserPref.getInstance(LoginNewPage.this).putData("LOAN_ID", jsonObject.getString("loan_id"));
                                // The fixed text "emp_typ" is stored here, not a value taken from
                                // the response.
                                UserPref.getInstance(LoginNewPage.this).putData("EMPLOYMENT_TYPE", "emp_typ");

                                Intent intent = new Intent(LoginNewPage.this, OtpResendActivity.class);
                                startActivity(intent);
                                // finish removes the login screen, so Back from the OTP screen
                                // does not return here.
                                finish();
                            } else {
                                // "msg" is read only on the failure branch, so a success response
                                // does not need it.
                                message = jsonObject.getString("msg");
                                UtilContant.popUpErrorMsg(LoginNewPage.this,message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(LoginNewPage.this,"Some Error Occurred");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    // Disimissed Progress Dialog
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(LoginNewPage.this,"Something Went Wrong");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These values are read when Volley builds the body, so a token that arrived after
                // the tap but before sending is included.
                Map<String, String> params = new HashMap<>();
                params.put("contact", stMobile);
                params.put("dev_token", deviceToken);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }
}
