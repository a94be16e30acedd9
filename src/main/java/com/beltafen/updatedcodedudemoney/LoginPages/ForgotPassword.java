/*
 * Lets a signed-in user replace their password: the old-password field is prefilled from stored
 * preferences, the new and confirm fields are validated, connectivity is checked, and then a
 * Volley POST sends the user id, auth token and new password. Control runs onClick →
 * controlValidate → checkInternet → apiChangePasswordMethod, and the response listeners either
 * open EnterPasswordActivity in a fresh task or show popUpErrorMsg. The progress dialog is kept in
 * a field so that either listener can dismiss it. Three boolean flags hold the show/hide state of
 * the three password fields, and onClick flips them.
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
import android.widget.ScrollView;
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
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {
    Button buttonChangePassword,imageclose1;
    EditText editTextOldPassword, editTextNewPassword, editTextConfirmPassword;
    ImageView imageback,imageShowPass,imageShowPass1,imageShowPass2;
    ScrollView scrollView;
    /**
     * message holds the last "msg" text read from the server. The id and token are read once in
     * init and later put into the request body.
     */
    String authrizationToken,passwordOld,User_ID,message;
    TextView txttextViewNewUser,txttextViewerror;
    ProgressDialog progresDialog;
    Dialog errorDialog;
    /**
     * flag belongs to the old-password field, flag1 to the confirm field and flag2 to the
     * new-password field. When a flag is false, the next tap on its eye icon shows the text. When
     * it is true, the next tap masks it again.
     */
    boolean flag = false, flag1 = false,flag2 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag is set before setContentView, so the layout is inflated into
        // a window that has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_change_password);
        init();
    }

    private void init() {
        buttonChangePassword = findViewById(R.id.btnChangePassword);
        editTextOldPassword = findViewById(R.id.edtOldPassword);
        editTextNewPassword = findViewById(R.id.edtNewPassword);
        editTextConfirmPassword = findViewById(R.id.edtConfirmPassword);
        imageback = findViewById(R.id.iv_back);
        scrollView = findViewById(R.id.linear);

        // These preferences are read only here. A token that changes while the screen is open is
        // not seen by the request.
        User_ID=UserPref.getInstance(ForgotPassword.this).getData("user_id");
        authrizationToken=UserPref.getInstance(ForgotPassword.this).getData("AUTH_TOKEN");
        passwordOld=UserPref.getInstance(ForgotPassword.this).getData("USER_PASSWORD");

        // The old-password field is prefilled with the trimmed stored password.
        editTextOldPassword.setText(passwordOld.trim());

        imageShowPass = findViewById(R.id.imgShowPass);
        imageShowPass1 = findViewById(R.id.imgShowPass1);
        imageShowPass2 = findViewById(R.id.imgShowPass2);

        buttonChangePassword.setOnClickListener(this);
        imageback.setOnClickListener(this);
        imageShowPass.setOnClickListener(this);
        imageShowPass1.setOnClickListener(this);
        imageShowPass2.setOnClickListener(this);
    }

    //Controlling value
    private void controlValidate() {
      // The checks run in order and only the first failing rule is marked. Values are trimmed
      // first, so a field of only spaces counts as empty. For example, "abc1234" has 7 characters,
      // so it passes the empty check but is flagged by the minimum-8 rule.
      if (editTextNewPassword.getText().toString().trim().equals("")) {
            editTextNewPassword.setError("Please enter password");
            editTextNewPassword.requestFocus();
        }
      else if(editTextNewPassword.getText().toString().trim().length()<8){
          editTextNewPassword.setError("Please enter minimum 8 digit password");
          editTextNewPassword.requestFocus();
      }
      else if (editTextConfirmPassword.getText().toString().trim().equals("")) {
            editTextConfirmPassword.setError("Please enter confirm password");
            editTextConfirmPassword.requestFocus();
        }
      else if(editTextConfirmPassword.getText().toString().trim().length()<8){
          editTextConfirmPassword.setError("Please enter minimum 8 digit password");
          editTextConfirmPassword.requestFocus();
      }

        else if(!editTextNewPassword.getText().toString().trim().equals(editTextConfirmPassword.getText().toString().trim())){
          editTextConfirmPassword.setError("Password does not match");
          editTextConfirmPassword.requestFocus();
      }

      else {
          // This is reached only when every rule above passes.
          checkInternet();
        }
    }

    //Checking internet connection
    private void checkInternet() {
        // Without a network no request is made. Only the snackbar is shown.
        if (InternetConnectionDetector.isNetworkAvailable(ForgotPassword.this)) {
            apiChangePasswordMethod();
        } else {
            showSnackBar();
        }
    }

    //Api call
    private void apiChangePasswordMethod() {
        // Progress Bar Creation
        progresDialog = new ProgressDialog(ForgotPassword.this);
        // The dialog is stored in progresDialog so both Volley listeners can dismiss it and set it
        // to null. Touches outside it cannot cancel it.
        progresDialog.setMessage("Please wait....");
        progresDialog.setTitle("");
        progresDialog.setCanceledOnTouchOutside(false);
        progresDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://loans.example/api/webservices/update_pswd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so it closes even when the
                            // JSON below throws.
                            if (progresDialog != null) {                                // Disimissed Progress Dialog
                                progresDialog.dismiss();
                                progresDialog = null;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            // "msg" is read before "status" is checked. If that key is missing, a
                            // JSONException is thrown even on success, and the user sees
                            // "Something Went Wrong".
                            message = jsonObject.getString("msg");
                            // The status is compared as text with "true". Any other value goes to
                            // the error popup with the server's message.
                            if (jsonObject.getString("status").equals("true")) {
                                Toast.makeText(ForgotPassword.this, "Password change successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(ForgotPassword.this, EnterPasswordActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the existing back
                                // stack, so Back from the next screen does not return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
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
                // isShowing is checked as well, so a dialog already closed is not dismissed again.
                if (progresDialog != null && progresDialog.isShowing()) {
                    // Disimissed Progress Dialog
                    progresDialog.dismiss();
                    progresDialog = null;
                }
                popUpErrorMsg("Please try again");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", User_ID);
                params.put("auth_token", authrizationToken);
                params.put("password", editTextNewPassword.getText().toString().trim());
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * A new Dialog is built on each call and stored in errorDialog, with the given text placed in
     * error_message. The close icon dismisses errorDialog.
     */
    public void popUpErrorMsg(String errorMessage){
        errorDialog = new Dialog(ForgotPassword.this);
        errorDialog.setContentView(R.layout.dialog_error);
        // The dialog is full width and as tall as its content. The transparent decor lets the
        // dialog_error layout's own background show.
        errorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        txttextViewerror = errorDialog.findViewById(R.id.error_message);
        txttextViewerror.setText(errorMessage);
        imageclose1=errorDialog.findViewById(R.id.icon_close1);
        imageclose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    //Show snackbar for no network connection
    private void showSnackBar() {
        // The snackbar is anchored to scrollView. The action has empty text and a no-op listener,
        // so nothing can be tapped.
        Snackbar snackbar = Snackbar.make(scrollView, "No Internet Connection !!", Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        View sbView = snackbar.getView();
        // snackbar_text is the Material snackbar's message view. It is recolored to white.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the change button, the back icon and the three eye icons. It
        // dispatches on the clicked view's id.
        switch (v.getId()) {
            case R.id.btnChangePassword:
                controlValidate();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.imgShowPass:
                // Swapping the transformation method changes the text display, so the cursor is
                // moved to the end of the text afterwards.
                if(flag2){
                    flag2 = false;
                    imageShowPass.setImageResource(R.drawable.hide);
                    editTextNewPassword.setTransformationMethod(new PasswordTransformationMethod());
                    editTextNewPassword.setSelection(editTextNewPassword.getText().toString().length());
                }else {
                    flag2 = true;
                    imageShowPass.setImageResource(R.drawable.visibility);
                    editTextNewPassword.setTransformationMethod(null);
                    editTextNewPassword.setSelection(editTextNewPassword.getText().toString().length());
                }
                break;
            case R.id.imgShowPass1:
                // This has the same toggle pattern as above, applied to the confirm field using
                // flag1.
                if(flag1){
                    flag1 = false;
                    imageShowPass1.setImageResource(R.drawable.hide);
                    editTextConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
                    editTextConfirmPassword.setSelection(editTextConfirmPassword.getText().toString().length());
                }else {
                    flag1 = true;
                    imageShowPass1.setImageResource(R.drawable.visibility);
                    editTextConfirmPassword.setTransformationMethod(null);
                    editTextConfirmPassword.setSelection(editTextConfirmPassword.getText().toString().length());
                }
                break;
            case R.id.imgShowPass2:
                // This has the same toggle pattern again, applied to the prefilled old-password
                // field using flag.
                if(flag){
                    flag = false;
                    imageShowPass2.setImageResource(R.drawable.hide);
                    editTextOldPassword.setTransformationMethod(new PasswordTransformationMethod());
                    editTextOldPassword.setSelection(editTextOldPassword.getText().toString().length());
                }else {
                    flag = true;
                    imageShowPass2.setImageResource(R.drawable.visibility);
                    editTextOldPassword.setTransformationMethod(null);
                    editTextOldPassword.setSelection(editTextOldPassword.getText().toString().length());
                }
                break;
        }
    }

}
