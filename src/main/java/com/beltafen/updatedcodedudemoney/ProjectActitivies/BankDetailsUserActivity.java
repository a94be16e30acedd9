/*
 * Checks the four bank fields from top to bottom and stops at the first empty one. It then checks
 * the network and posts the fields with the stored user_id and AUTH_TOKEN through the shared
 * Volley queue. UtilContant's shared spinner opens before the request, and whichever listener
 * Volley calls closes it. A false status, malformed JSON or a network error each end in an error
 * popup and leave the form as it was. The options button opens a popup menu for changing the
 * password or logging out.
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
 * Form for the bank account the loan is paid into. A save posts the fields, stores the returned
 * current_status and replaces the task with MatchFormActivity.
 */
public class BankDetailsUserActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    EditText editTextAccountHolderName, editTextBankName, editTextAccountNumber, editTextIfscCode;
    Button buttonSave;
    ImageView imageOption;
    ScrollView scroolview;
    /**
     * User_ID and autherizationToken are read once in init, so they hold the values stored when
     * the screen opened; message keeps the last msg from the server.
     */
    String User_ID, autherizationToken, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bank_details);
        init();
    }

    private void init() {
        User_ID = UserPref.getInstance(this).getData("user_id");
        autherizationToken = UserPref.getInstance(this).getData("AUTH_TOKEN");
        editTextAccountHolderName = findViewById(R.id.edt_account_holder_name);
        editTextBankName = findViewById(R.id.edt_bank_name);
        editTextAccountNumber = findViewById(R.id.edt_account_number);
        editTextIfscCode = findViewById(R.id.edt_ifsc_code);
        buttonSave = findViewById(R.id.btnSave);
        scroolview = findViewById(R.id.scroolview);
        imageOption = findViewById(R.id.imgOption);
        buttonSave.setOnClickListener(this);
        imageOption.setOnClickListener(this);
    }

    /**
     * Only the first empty field gets an error and focus, and text made only of spaces counts as
     * empty because of trim(). Example: with the holder name filled and the bank name blank, the
     * bank name field shows its error and nothing is sent.
     */
    private void ValidationsMethod() {
        if (editTextAccountHolderName.getText().toString().trim().equals("")) {
            editTextAccountHolderName.setError("Please enter account holder name");
            editTextAccountHolderName.requestFocus();
        } else if (editTextBankName.getText().toString().trim().equals("")) {
            editTextBankName.setError("Please enter bank name");
            editTextBankName.requestFocus();
        } else if (editTextAccountNumber.getText().toString().trim().equals("")) {
            editTextAccountNumber.setError("Please enter account number");
            editTextAccountNumber.requestFocus();
        } else if (editTextIfscCode.getText().toString().trim().equals("")) {
            editTextIfscCode.setError("Please enter IFSC code");
            editTextIfscCode.requestFocus();
        } else if (InternetConnectionDetector.isNetworkAvailable(this)) {
            BankDetailService();
        } else {
            // The scroll view serves only as the anchor for the no-internet snackbar.
            UtilContant.showSnackBar(scroolview);
        }
    }

    public void BankDetailService() {
        UtilContant.progressDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/webservices/save_user_bank_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Closed before parsing, so a JSONException still leaves no spinner on
                            // screen.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            // msg is read before status, so a reply without msg throws and shows
                            // the generic popup even when status is true.
                            message = jsonObject.getString("msg");
                            String status = jsonObject.getString("status");
                            if (status.equals("true")) {
                                UserPref.getInstance(BankDetailsUserActivity.this).putData("CURRENT_STATUS",
                                        jsonObject.getString("current_status"));
                                Toast.makeText(BankDetailsUserActivity.this, "Information saved successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(BankDetailsUserActivity.this, MatchFormActivity.class);
                                // Clearing the task means Back from MatchFormActivity cannot
                                // return to this form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // The new screen slides in from the bottom while this one fades
                                // out.
                                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            } else {
                                UtilContant.popUpErrorMsg(BankDetailsUserActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(BankDetailsUserActivity.this, "Something Went Wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // This path checks isShowing before dismissing; the success path checks only for
                // null.
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(BankDetailsUserActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("account_holder_name", editTextAccountHolderName.getText().toString().trim());
                params.put("bank_name", editTextBankName.getText().toString().trim());
                params.put("account_number", editTextAccountNumber.getText().toString().trim());
                params.put("ifsc_code", editTextIfscCode.getText().toString().trim());
                params.put("user_id", User_ID);
                params.put("auth_token", autherizationToken);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                ValidationsMethod();
                break;
            case R.id.imgOption:
                openoptionDialog();
                break;
        }
    }

    private void openoptionDialog() {
        PopupMenu popupMenu = new PopupMenu(this, imageOption);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.popup_menu);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Change password starts ForgotPassword and then falls through to return false, while
        // logout returns true once its dialog is shown.
        switch (item.getItemId()) {
            case R.id.chnage_pwd:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            case R.id.logout:
                // Only shows the confirmation; the stored values are cleared and LoginPage opens
                // when OK is tapped.
                UtilContant.logoutDialog(this);
                return true;
        }
        return false;
    }
}
