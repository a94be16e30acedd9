/*
 * Lets a returning user, whose id was already saved in UserPref, enter a password and log in.
 * onCreate binds the views and registers this activity as the click listener for them. A valid
 * Continue tap (non-empty, at least 8 characters after trimming, network available) calls
 * enterPasswordMethod. That method shows the shared UtilContant.dialog and posts user_id and
 * password through the MyBase Volley queue. On success it saves the returned session and profile
 * values in UserPref and opens the screen that matches current_status; on any failure it clears
 * the dialog and shows a popup.
 */
package com.beltafen.updatedcodedudemoney.LoginPages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beltafen.updatedcodedudemoney.MyBase;
import com.beltafen.updatedcodedudemoney.Constants.InternetConnectionDetector;
import com.beltafen.updatedcodedudemoney.Constants.UserPref;
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.AmountLoanChooseActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.BankDetailsUserActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.CompanyDetailsUser;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.DocumentsUploadActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationMoreActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationPersonalActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationUser;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.LoanOfferActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.MainActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.MatchFormActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.OffersLoanView;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.SelfEmpDetailActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.UserInfoConfirmActivity;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPasswordActivity extends Activity implements View.OnClickListener {
    Button btnContinue;
    EditText edtEnterPassword;
    TextView txtForget;
    /**
     * Holds the server's msg text from the last rejected login, so it can be shown in the error
     * popup.
     */
    String message;
    String User_ID, auth_token;
    ImageView iv_back,imgShowPass;
    LinearLayout linear;
    /**
     * True while the password is shown as plain text; it starts false, so the first tap on
     * imgShowPass reveals the text.
     */
    boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_enter_password);

        // Must run before any click can arrive, because onClick and getParams read the views and
        // User_ID bound here.
        initializeViewControls();
    }

    private void initializeViewControls() {
        btnContinue = findViewById(R.id.btnContinue);
        edtEnterPassword = findViewById(R.id.edtEnterPassword);
        iv_back = findViewById(R.id.iv_back);
        txtForget = findViewById(R.id.txtForget);
        // Read only once, here; getParams sends this stored copy, so a later change to the saved
        // user_id is not seen by this screen.
        User_ID = UserPref.getInstance(this).getData("user_id");
        linear = findViewById(R.id.linear);
        imgShowPass = findViewById(R.id.imgShowPass);

        iv_back.setOnClickListener(this);
        txtForget.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        imgShowPass.setOnClickListener(this);

    }

    /**
     * Sends the login request without waiting for it; Volley later calls exactly one of the two
     * listeners on the main thread. The password is read inside getParams when the body is built,
     * not here.
     */
    public void enterPasswordMethod(){
        UtilContant.progressDialog(EnterPasswordActivity.this);

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/app/webservices/password_chk",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The dialog is closed before any navigation or popup, and the shared
                            // reference is set to null so later checks see that no dialog is open.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }

                            JSONObject object = new JSONObject(response);
                            // Only the text true counts as success; any other value goes to the
                            // msg branch below.
                            if (object.getString("status").equals("true")) {
                                String status = object.getString("current_status");
                                // If result is missing, the exception is thrown here, before
                                // anything is saved to UserPref.
                                JSONObject jo = object.getJSONObject("result");

                                // Puts run in order, so a missing key stops partway through. For
                                // example, if result has no username, CURRENT_STATUS, AUTH_TOKEN,
                                // MONTHLY_INCOME and EMPLOYMENT_TYPE are already saved, but the
                                // catch shows an error and no screen is opened.
                                UserPref.getInstance(EnterPasswordActivity.this).putData("CURRENT_STATUS", object.getString("current_status"));
                                UserPref.getInstance(EnterPasswordActivity.this).putData("AUTH_TOKEN", object.getString("auth_token"));

                                UserPref.getInstance(EnterPasswordActivity.this).putData("MONTHLY_INCOME",  jo.getString("income"));
                                UserPref.getInstance(EnterPasswordActivity.this).putData("EMPLOYMENT_TYPE",  jo.getString("emp_type"));
                                UserPref.getInstance(EnterPasswordActivity.this).putData("USERNAME",  jo.getString("username"));


                                Toast.makeText(EnterPasswordActivity.this, "Login successful", Toast.LENGTH_SHORT).show();

                                // Routes on the exact status text. "3" and "4" both open
                                // LoanOfferActivity, and any unlisted value such as "1", "17" or "
                                // 3" falls to the final else. Every branch finishes this activity,
                                // so Back does not return to the password screen.
                                if (status.equals("3")) {
                                    startActivity(new Intent(EnterPasswordActivity.this, LoanOfferActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }  else if (status.equals("4")){
                                    startActivity(new Intent(EnterPasswordActivity.this, LoanOfferActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("5")){
                                    startActivity(new Intent(EnterPasswordActivity.this, OffersLoanView.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("6")){
                                    startActivity(new Intent(EnterPasswordActivity.this, InformationUser.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("7")){
                                    startActivity(new Intent(EnterPasswordActivity.this, AmountLoanChooseActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                } else if (status.equals("8")){
                                    startActivity(new Intent(EnterPasswordActivity.this, InformationPersonalActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                } else if (status.equals("9")){
                                    startActivity(new Intent(EnterPasswordActivity.this, CompanyDetailsUser.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("10")){
                                    startActivity(new Intent(EnterPasswordActivity.this, SelfEmpDetailActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("11")){
                                    startActivity(new Intent(EnterPasswordActivity.this, InformationMoreActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("12")){
                                    startActivity(new Intent(EnterPasswordActivity.this, UserInfoConfirmActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("13")){
                                    startActivity(new Intent(EnterPasswordActivity.this, DocumentsUploadActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("14")){
                                    startActivity(new Intent(EnterPasswordActivity.this, BankDetailsUserActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("15")){
                                    startActivity(new Intent(EnterPasswordActivity.this, MatchFormActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }else if (status.equals("16")){
                                    // Unlike the other branches, this one calls finish before
                                    // overridePendingTransition.
                                    startActivity(new Intent(EnterPasswordActivity.this, MainActivity.class));
                                    finish();
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                }else {
                                    // The fallback for any status not matched above opens the same
                                    // screen as "14".
                                    startActivity(new Intent(EnterPasswordActivity.this, BankDetailsUserActivity.class));
                                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                    finish();
                                }
                            } else {
                                // A rejected login must still carry msg; if it is missing,
                                // getString throws and the catch shows the generic text instead.
                                message = object.getString("msg");
                                UtilContant.popUpErrorMsg(EnterPasswordActivity.this, message);
                            }
                        } catch (JSONException e) {
                            // Also reached when the response body is not valid JSON; the dialog
                            // has already been closed at this point.
                            e.printStackTrace();

                            UtilContant.popUpErrorMsg(EnterPasswordActivity.this, "Some Error Occurred");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Reached for network failures and error HTTP responses; the dialog is
                        // dismissed only if it is still showing.
                        if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                            UtilContant.dialog.dismiss();
                            UtilContant.dialog = null;
                        }

                        UtilContant.popUpErrorMsg(EnterPasswordActivity.this, "Please try again");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", User_ID);
                params.put("password", edtEnterPassword.getText().toString().trim());
                return params;
            }
        };

        // Queues the request on the app-wide queue held by MyBase; the response arrives later
        // through the listeners above.
        MyBase.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; only the four views registered in
        // initializeViewControls reach this method.
        switch (v.getId()) {
            case R.id.btnContinue:
                validateControls();

                break;

            case R.id.iv_back:

                // Returns to LoginPage and finishes this screen, so it is removed from the back
                // stack.
                startActivity(new Intent(EnterPasswordActivity.this, LoginPage.class));
                finish();

                break;

            case R.id.txtForget:

                // The forgot-password text opens LoginNewPage and also finishes this screen.
                startActivity(new Intent(EnterPasswordActivity.this, LoginNewPage.class));
                finish();

                break;

            case R.id.imgShowPass:

                // Switches between masked and plain text. After the transformation is swapped,
                // setSelection puts the cursor back at the end of the text.
                if (flag){
                    flag = false;
                    imgShowPass.setImageResource(R.drawable.hide);
                    // Masks the text again and shows the hide icon.
                    edtEnterPassword.setTransformationMethod(new PasswordTransformationMethod());
                    edtEnterPassword.setSelection(edtEnterPassword.getText().toString().length());
                }else{
                    flag = true;
                    imgShowPass.setImageResource(R.drawable.visibility);
                    // A null transformation shows the characters as typed.
                    edtEnterPassword.setTransformationMethod(null);
                    edtEnterPassword.setSelection(edtEnterPassword.getText().toString().length());
                }

                break;


        }

    }


    /**
     * Shows the no-connection message at the bottom of the linear layout. The action has an empty
     * label and a click handler that does nothing.
     */
    private void showSnackBar() {
        Snackbar snackbar = Snackbar.make(linear, "No Internet Connection !!", Snackbar.LENGTH_LONG).setAction("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View sbView = snackbar.getView();
        // Gets the message TextView by its id inside the snackbar view to set its text colour to
        // white.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }



    /**
     * Checks run on the trimmed text. For example, "  abc1234 " trims to 7 characters and fails
     * the length check, while "abcd1234" is 8 characters and passes; any characters count toward
     * the length, not just digits.
     */
    private void validateControls() {
        if (edtEnterPassword.getText().toString().trim().equals("")) {
            // setError shows the message on the field, and requestFocus moves focus there so the
            // user can correct it.
            edtEnterPassword.setError("Please enter password");
            edtEnterPassword.requestFocus();
        } else if (edtEnterPassword.getText().toString().trim().length() < 8) {
            edtEnterPassword.setError("Please enter 8 digit password");
            edtEnterPassword.requestFocus();
        }  else {
            // Without a connection no request is sent and only the snackbar is shown.
            if (InternetConnectionDetector.isNetworkAvailable(EnterPasswordActivity.this)) {
                enterPasswordMethod();
            } else {
                showSnackBar();
            }
        }
    }
}
