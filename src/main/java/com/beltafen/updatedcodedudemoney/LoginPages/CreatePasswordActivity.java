/*
 * Lets a signed-in user set a password. Tapping Next validates the field, checks connectivity, and
 * then posts the user id, auth token and trimmed password to a web service through the app's
 * shared Volley queue. The user id and token are read from UserPref in onCreate and reused when
 * the request body is built. A "true" status stores current_status in UserPref and opens the loan
 * offer screen. Any other status, an unparsable reply or a network error shows a popup through
 * UtilContant. The eye icon toggles password masking, and the back arrow returns to LoginPage.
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
import com.beltafen.updatedcodedudemoney.ProjectActitivies.LoanOfferActivity;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePasswordActivity extends Activity implements View.OnClickListener {
    Button buttonNext;
    EditText editTextCreatePassword;
    /**
     * True while the password is shown as plain text. It starts false to match the masked field
     * and flips on each tap of the eye icon.
     */
    boolean flag = false;
    String User_ID;
    String auth_token;
    ImageView imageback;
    ImageView imageShowPass;
    LinearLayout linear;
    /**
     * Holds the msg from the last server reply, which is shown in the popup when status is not
     * "true".
     */
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_password);
        // init must run first so the views exist before the listeners below are attached to them.
        init();
        // Read once here; getParams sends these stored values, so a later change in UserPref is
        // not seen by this screen.
        User_ID = UserPref.getInstance(this).getData("user_id");
        auth_token = UserPref.getInstance(this).getData("AUTH_TOKEN");
        imageback.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
    }

    private void init() {
        buttonNext = findViewById(R.id.btnNext);
        editTextCreatePassword = findViewById(R.id.edtCreatePassword);
        imageback = findViewById(R.id.iv_back);
        linear = findViewById(R.id.linear);
        imageShowPass = findViewById(R.id.imgShowPass);
        imageShowPass.setOnClickListener(this);
        imageback.setOnClickListener(this);
    }

    public void CreatePasswordFunction() {
        // Shows the progress dialog held in UtilContant.dialog. Both listeners below dismiss it
        // and set it to null, so each request starts with no dialog left over.
        UtilContant.progressDialog(CreatePasswordActivity.this);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://lender.example/app/webservices/save_user_pswd", new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so it closes even when the JSON is
                    // malformed and the catch runs.
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException if msg, status or current_status is absent,
                    // which ends in the generic "Something Went Wrong" popup.
                    message = jsonObject.getString("msg");
                    if (jsonObject.getString("status").equals("true")) {
                        // Saves current_status so other screens can tell which step the user has
                        // reached.
                        UserPref.getInstance(CreatePasswordActivity.this).putData("CURRENT_STATUS", jsonObject.getString("current_status"));
                        Toast.makeText(CreatePasswordActivity.this, "Login successful", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(CreatePasswordActivity.this, LoanOfferActivity.class));
                        overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                        finish();
                        // Only a status that is exactly the string "true" gets here; the return
                        // skips the error popup below.
                        return;
                    }
                    UtilContant.popUpErrorMsg(CreatePasswordActivity.this, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(CreatePasswordActivity.this, "Something Went Wrong");
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Also checks isShowing, so a dialog that is already closed is left alone.
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(CreatePasswordActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", User_ID);
                params.put("auth_token", auth_token);
                params.put("password", editTextCreatePassword.getText().toString().trim());
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Dispatches by view id. Next validates, the eye icon toggles masking, and back opens
     * LoginPage and closes this screen; any other id does nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.btnNext) {
            if (id != R.id.imgShowPass) {
                if (id == R.id.iv_back) {
                    startActivity(new Intent(this, LoginPage.class));
                    finish();
                }
            } else if (flag) {
                flag = false;
                imageShowPass.setImageResource(R.drawable.hide);
                editTextCreatePassword.setTransformationMethod(new PasswordTransformationMethod());
                // Puts the cursor back at the end of the text after the display change.
                editTextCreatePassword.setSelection(editTextCreatePassword.getText().toString().length());
            } else {
                flag = true;
                imageShowPass.setImageResource(R.drawable.visibility);
                editTextCreatePassword.setTransformationMethod(null);
                editTextCreatePassword.setSelection(editTextCreatePassword.getText().toString().length());
            }
        } else {
            validateControls();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows. Input made only
     * of spaces fails the empty check. The length check counts the untrimmed text, so "abcd"
     * followed by four spaces is 8 characters and passes.
     */
    private void validateControls() {
        if (editTextCreatePassword.getText().toString().trim().equals("")) {
            editTextCreatePassword.setError("Please enter password");
            editTextCreatePassword.requestFocus();
        } else if (editTextCreatePassword.getText().toString().length() < 8) {
            editTextCreatePassword.setError("Please enter minimum 8 digit password");
            editTextCreatePassword.requestFocus();
        } else {
            checkinternet();
        }
    }

    /**
     * When no network is reported, no request is sent and a snackbar is shown instead.
     */
    private void checkinternet() {
        if (InternetConnectionDetector.isNetworkAvailable(this)) {
            CreatePasswordFunction();
        } else {
            openSnackBar();
        }
    }

    /**
     * The snackbar action has an empty label and a listener that does nothing; the message text is
     * recoloured white.
     */
    private void openSnackBar() {
        Snackbar snackbar = Snackbar.make(linear, "No Internet Connection !!", Snackbar.LENGTH_LONG).setAction("", new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }
}
