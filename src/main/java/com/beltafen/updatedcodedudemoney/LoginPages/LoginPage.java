/*
 * Signs a user in by mobile number: the number is checked on the device, then posted together with
 * the Firebase Cloud Messaging token through the shared Volley queue. On success the returned user
 * id, number, status and loan id are saved in UserPref, and current_status picks the next screen:
 * password creation, OTP entry or password entry. onCreate starts the token fetch asynchronously.
 * A login sent before that fetch completes carries an empty dev_token. A separate link opens
 * either the DSA login or the package list, depending on whether a dsa_id is already stored.
 */
package com.beltafen.updatedcodedudemoney.LoginPages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beltafen.updatedcodedudemoney.MyBase;
import com.beltafen.updatedcodedudemoney.Constants.InternetConnectionDetector;
import com.beltafen.updatedcodedudemoney.Constants.UserPref;
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.LoginDSAActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.PackageDataListActivity;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity handles both the Continue button and the DSA link through its own onClick.
 */
public class LoginPage extends Activity implements View.OnClickListener {

    /**
     * stMobile holds the trimmed input from the last validation pass, and getParams reads it when
     * the request body is built.
     */
    String stMobile, message;
    EditText edt_Mobile;
    Button btnContinue;
    TextView txtdsaLogin;
    ScrollView scroolview;
    /**
     * Becomes true on the first back press and is cleared by a delayed runnable, giving a short
     * window in which a second press exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Starts empty and is filled only by the token callback, so a request sent earlier posts an
     * empty dev_token.
     */
    String deviceToken = "";
    String device_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        initializeViewControls();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            device_id = "1";
        }

        Log.d("YourTokenIsHere", deviceToken);
        // The token arrives later on the main thread. If the fetch fails, deviceToken keeps its
        // previous value, which is empty on a fresh screen.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                deviceToken = task.getResult();

                Log.d("NextTokenIsHere", deviceToken);

                Log.e("fcmtoken", deviceToken);
            }
        });


    }

    private void initializeViewControls() {
        btnContinue = findViewById(R.id.btnContinue);
        edt_Mobile = findViewById(R.id.edt_Mobile);
        txtdsaLogin = findViewById(R.id.txtdsaLogin);
        scroolview = findViewById(R.id.scroolview);
        btnContinue.setOnClickListener(this);
        txtdsaLogin.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // Any fragment on the back stack is popped first. Only an empty stack falls through to the
        // exit-confirmation logic.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            // A second press inside the window lets the default handling close the activity.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // The flag resets after 2000 ms. A press at 0 s shows the toast, a press at 1.5 s
            // exits, and a press at 2.5 s would show the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    private void validationsMethod() {

        stMobile = edt_Mobile.getText().toString().trim();

        if (edt_Mobile.getText().toString().trim().equals("")) {
            edt_Mobile.setError("Please enter mobile number");
            edt_Mobile.requestFocus();
        } else if (stMobile.length() < 10) {
            edt_Mobile.setError("Please enter 10 digit mobile number");
            edt_Mobile.requestFocus();
        } else if (InternetConnectionDetector.isNetworkAvailable(LoginPage.this)) {
            LoginMethod();
        } else {
            UtilContant.showSnackBar(scroolview);
        }
    }

    public void LoginMethod() {
        // The progress dialog is shown before queueing. Both the success and error listeners
        // dismiss it through the shared UtilContant.dialog.
        UtilContant.progressDialog(LoginPage.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://lending.example/api/webservices/save_user_contact",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the arrival of the response is logged, not its body
                        Log.d("Login Response", "received");
                        try {
                            // The dialog is dismissed before parsing, so it closes even when the
                            // JSON turns out to be malformed.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // status is compared as a string. Any value other than "true" shows
                            // the server's msg text instead of navigating.
                            if (status.equals("true")) {

                                String current_status = jsonObject.getString("current_status");

                                // These preferences are written before any screen is opened,
                                // because OtpActivity reads user_id and MOBILE_NUMBER from
                                // UserPref when it starts.
                                UserPref.getInstance(LoginPage.this).putData("user_id", jsonObject.getString("user_id"));
                                UserPref.getInstance(LoginPage.this).putData("MOBILE_NUMBER", jsonObject.getString("contact"));
                                UserPref.getInstance(LoginPage.this).putData("CURRENT_STATUS", current_status);
                                UserPref.getInstance(LoginPage.this).putData("EMPLOYMENT_TYPE", "emp_typ");

                                // LOAN_ID is overwritten only when the response carries a
                                // non-empty value, so an earlier stored loan id survives an empty
                                // one. A missing key throws and lands in the catch after the
                                // earlier writes have already happened.
                                if (!jsonObject.getString("loan_id").equals("")) {
                                    UserPref.getInstance(LoginPage.this).putData("LOAN_ID", jsonObject.getString("loan_id"));
                                }
                                // "2" opens password creation, "1" opens OTP entry, and every
                                // other value, including an empty one, opens password entry. Each
                                // branch finishes this activity, so back does not return here.
                                if (current_status.equals("2")) {
                                    startActivity(new Intent(LoginPage.this, CreatePasswordActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                } else if (current_status.equals("1")) {
                                    startActivity(new Intent(LoginPage.this, OtpActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                } else {
                                    startActivity(new Intent(LoginPage.this, EnterPasswordActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }
                            } else {
                                message = jsonObject.getString("msg");

                                UtilContant.popUpErrorMsg(LoginPage.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(LoginPage.this, "Some Error Occurred");
                        }
                    }


                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(LoginPage.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("contact", stMobile);
                params.put("dev_token", deviceToken);

                return params;
            }
        };
        // The request goes on the app-wide queue held by MyBase, and its listeners run back on the
        // main thread.
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnContinue) {
            validationsMethod();
        } else if (id == R.id.txtdsaLogin) {
            // With no stored dsa_id the DSA login opens, otherwise the package list opens
            // directly. This activity is not finished, so back returns to it.
            if (UserPref.getInstance(LoginPage.this).getData("dsa_id").equals("")) {
                startActivity(new Intent(LoginPage.this, LoginDSAActivity.class));
                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
            } else {
                startActivity(new Intent(LoginPage.this, PackageDataListActivity.class));
                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
            }
        }
    }
}
