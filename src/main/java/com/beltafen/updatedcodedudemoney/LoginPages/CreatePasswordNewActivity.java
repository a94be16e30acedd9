/*
 * Sets a new password for the user and then sends them to the loan-application step the server
 * reports. Tapping Next validates two fields: each must be non-empty and at least 8 characters,
 * and they must be equal after trimming. It then checks connectivity and posts the user id, auth
 * token and new password to a web service through the shared Volley queue. On a "true" status, the
 * returned current_status is saved in UserPref and mapped to the screen for that step, with
 * unmatched values going to bank details. Failures show this screen's own error dialog, and two
 * eye icons toggle masking of the two fields independently.
 */
package com.beltafen.updatedcodedudemoney.LoginPages;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beltafen.updatedcodedudemoney.MyBase;
import com.beltafen.updatedcodedudemoney.Constants.InternetConnectionDetector;
import com.beltafen.updatedcodedudemoney.Constants.UserPref;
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

public class CreatePasswordNewActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView imgShowPass;
    Button buttonNext;
    /**
     * Visibility state of the confirm field, which is toggled by imgShowPass; true means the text
     * is shown.
     */
    boolean flag = false;
    ImageView imgShowPass1;
    /**
     * Visibility state of the new password field, which is toggled by imgShowPass1; true means the
     * text is shown.
     */
    boolean flag1 = false;
    EditText editTextCreate_New_Password;
    EditText editTextConfirmPassword;
    ImageView imageback;
    String User_ID;
    String auth_token;
    /**
     * A new dialog is created for each request, and either listener sets this back to null once it
     * is dismissed.
     */
    ProgressDialog progressDialog;
    LinearLayout linear;
    String message;
    /**
     * Rebuilt on every popUpErrorMsg call, together with tv_error and imageclose1.
     */
    Dialog errorDialog;
    Button imageclose1;
    TextView tv_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_new_password);
        // Views must be bound before the listeners below are set; this call also reads the user id
        // and token.
        initializeViewControls();
        imageback.setOnClickListener(this);
        buttonNext.setOnClickListener(this);

    }

    private void initializeViewControls() {
        linear = findViewById(R.id.linear);
        buttonNext = findViewById(R.id.btnNext);
        editTextCreate_New_Password = findViewById(R.id.edtCreatePassword);
        editTextConfirmPassword = findViewById(R.id.edtConfirmPassword);
        imageback = findViewById(R.id.iv_back);
        imgShowPass = findViewById(R.id.imgShowPass);
        imgShowPass1 = findViewById(R.id.imgShowPass1);
        imgShowPass.setOnClickListener(this);
        imgShowPass1.setOnClickListener(this);
        // Read once when the screen is created and sent again as stored in every request's
        // getParams.
        User_ID = UserPref.getInstance(this).getData("user_id");
        auth_token = UserPref.getInstance(this).getData("AUTH_TOKEN");

    }

    /**
     * The snackbar action has an empty label and a listener that does nothing; the message text is
     * recoloured white.
     */
    private void showSnackBar() {
        Snackbar snackbar = Snackbar.make(linear, "No Internet Connection !!", Snackbar.LENGTH_LONG).setAction("", new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    public void CreateNewPasswordMethod() {
        // A fresh dialog is made for each call. Touches outside it don't close it, so it stays up
        // until a listener dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait....");
        progressDialog.setTitle("");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        final StringRequest request = new StringRequest(Request.Method.POST, "https://lender.example/app/webservices/update_pswd", new Response.Listener<String>() {
            public void onResponse(String response) {

                try {
                    // The dialog is dismissed before parsing, so malformed JSON still clears it
                    // before the catch shows its popup.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    JSONObject object = new JSONObject(response);
                    // A missing msg, status or current_status throws JSONException, which ends in
                    // the "Something Went Wrong" popup.
                    message = object.getString("msg");
                    if (object.getString("status").equals("true")) {
                        String currenrStatus = object.getString("current_status");
                        // Saved before routing so the step is stored whichever screen opens next.
                        UserPref.getInstance(CreatePasswordNewActivity.this).putData("CURRENT_STATUS",object.getString("current_status"));
                        // Open the screen matching the user's current step
                        if(currenrStatus.equals("4")){
                            startActivity(new Intent(CreatePasswordNewActivity.this, LoanOfferActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        }else if(currenrStatus.equals("5")){
                            startActivity(new Intent(CreatePasswordNewActivity.this, OffersLoanView.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        }else if(currenrStatus.equals("6")){
                            startActivity(new Intent(CreatePasswordNewActivity.this, InformationUser.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        }else if(currenrStatus.equals("7")){
                            startActivity(new Intent(CreatePasswordNewActivity.this, AmountLoanChooseActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        }else if(currenrStatus.equals("8")){
                            startActivity(new Intent(CreatePasswordNewActivity.this, InformationPersonalActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        }else if(currenrStatus.equals("9")){
                            startActivity(new Intent(CreatePasswordNewActivity.this, CompanyDetailsUser.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        } else if (currenrStatus.equals("10")) {
                            startActivity(new Intent(CreatePasswordNewActivity.this, SelfEmpDetailActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        } else if (currenrStatus.equals("11")) {
                            startActivity(new Intent(CreatePasswordNewActivity.this, InformationMoreActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        } else if (currenrStatus.equals("12")) {
                            startActivity(new Intent(CreatePasswordNewActivity.this, UserInfoConfirmActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        } else if (currenrStatus.equals("13")) {
                            startActivity(new Intent(CreatePasswordNewActivity.this, DocumentsUploadActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        } else if (currenrStatus.equals("15")) {
                            startActivity(new Intent(CreatePasswordNewActivity.this, MatchFormActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        } else if (currenrStatus.equals("16")) {
                            startActivity(new Intent(CreatePasswordNewActivity.this, MainActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        } else {
                            startActivity(new Intent(CreatePasswordNewActivity.this, BankDetailsUserActivity.class));
                            overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            finish();
                        }

                    } else {
                        // A status other than "true" shows the server's msg to the user.
                        popUpErrorMsg(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    popUpErrorMsg("Something Went Wrong");


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Also checks isShowing before dismissing, so a dialog that is already closed is
                // left alone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                popUpErrorMsg("Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", User_ID);
                params.put("auth_token", auth_token);
                params.put("password", editTextCreate_New_Password.getText().toString().trim());
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(request);


    }


    /**
     * Builds a new dialog from dialog_error on each call. It is full width and wraps its content
     * height, and its window background is made transparent so only the layout's own drawing
     * shows. The close button only dismisses the dialog; nothing else follows.
     */
    public void popUpErrorMsg(String errorText) {
        errorDialog = new Dialog(this);
        errorDialog.setContentView(R.layout.dialog_error);
        errorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        tv_error = errorDialog.findViewById(R.id.error_message);
        tv_error.setText(errorText);
        imageclose1 = errorDialog.findViewById(R.id.icon_close1);
        imageclose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              errorDialog.dismiss();
            }
        });


        errorDialog.show();
    }

    @Override
    public void onClick(View v) {

        // Ids not listed fall out of the switch and do nothing.
        switch (v.getId()) {
            case R.id.btnNext:
                validatateControls();
                break;
            case R.id.iv_back:
                startActivity(new Intent(CreatePasswordNewActivity.this, LoginPage.class));
                finish();
                break;
            // This eye icon masks and unmasks the confirm field, using flag, and puts the cursor
            // back at the end afterwards.
            case R.id.imgShowPass:
                if (flag) {
                    flag = false;
                    imgShowPass.setImageResource(R.drawable.hide);
                    editTextConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
                    editTextConfirmPassword.setSelection(editTextConfirmPassword.getText().toString().length());
                } else {
                    flag = true;
                    imgShowPass.setImageResource(R.drawable.visibility);
                    editTextConfirmPassword.setTransformationMethod(null);
                    editTextConfirmPassword.setSelection(editTextConfirmPassword.getText().toString().length());
                }
                break;
            // This eye icon masks and unmasks the new password field, using flag1, and puts the
            // cursor back at the end afterwards.
            case R.id.imgShowPass1:
                if (flag1) {
                    flag1 = false;
                    imgShowPass1.setImageResource(R.drawable.hide);
                    editTextCreate_New_Password.setTransformationMethod(new PasswordTransformationMethod());
                    editTextCreate_New_Password.setSelection(editTextCreate_New_Password.getText().toString().length());
                } else {
                    flag1 = true;
                    imgShowPass1.setImageResource(R.drawable.visibility);
                    editTextCreate_New_Password.setTransformationMethod(null);
                    editTextCreate_New_Password.setSelection(editTextCreate_New_Password.getText().toString().length());
                }
                break;
        }

    }

    /**
     * The first failing check wins, in this order: new password empty, new password under 8
     * characters, confirm empty, confirm under 8, then mismatch. The empty checks trim, the length
     * checks don't, and the match compares trimmed values, so "password1 " and "password1" count
     * as matching.
     */
    private void validatateControls() {
        if (editTextCreate_New_Password.getText().toString().trim().equals("")) {
            editTextCreate_New_Password.setError("Please enter password");
            editTextCreate_New_Password.requestFocus();
        } else if (editTextCreate_New_Password.getText().toString().length() < 8) {
            editTextCreate_New_Password.setError("Please enter minimum 8 digit password");
            editTextCreate_New_Password.requestFocus();
        } else if (editTextConfirmPassword.getText().toString().trim().equals("")) {
            editTextConfirmPassword.setError("Please enter password");
            editTextConfirmPassword.requestFocus();
        } else if (editTextConfirmPassword.getText().toString().length() < 8) {
            editTextConfirmPassword.setError("Please enter minimum 8 digit password");
            editTextConfirmPassword.requestFocus();
        } else if (!(editTextCreate_New_Password.getText().toString().trim().equals(editTextConfirmPassword.getText().toString().trim()))) {
            // A mismatch shows a toast rather than a field error, so neither field gets focus or
            // an error mark.
            Toast.makeText(this, "Password not match", Toast.LENGTH_SHORT).show();
        } else {
            // Reached only when both fields pass. If offline, the snackbar is shown and no request
            // is sent.
            if (InternetConnectionDetector.isNetworkAvailable(this)) {
                CreateNewPasswordMethod();
            } else {
                showSnackBar();
            }
        }
    }
}
