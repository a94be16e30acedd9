/*
 * Checks company name, designation, office address and total experience in that order, stopping at
 * the first blank field, then checks the network before posting. The fields go out with the
 * user_id and AUTH_TOKEN captured in init, through the app-wide Volley queue. The static
 * UtilContant.dialog spinner opens before the request and is cleared by either listener. A false
 * status, bad JSON or a transport error shows a popup and keeps the form open. The options icon
 * opens the shared popup menu.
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
 * Form for a salaried user's company details. A save posts the fields, stores the returned
 * current_status and replaces the task with InformationMoreActivity.
 */
public class CompanyDetailsUser extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    EditText editTextCompanyName, editTextDesignation, editTextOfficeAddress, editTextTotalExp;
    Button buttonSave;
    ImageView imageOption;
    ScrollView scroolview;
    /**
     * The credentials are captured once when the screen is built; message holds the server's
     * latest msg text.
     */
    String User_ID, autherizationToken, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_company_details);
        init();
    }

    private void init() {
        User_ID = UserPref.getInstance(this).getData("user_id");
        autherizationToken = UserPref.getInstance(this).getData("AUTH_TOKEN");
        editTextCompanyName = findViewById(R.id.edt_company_name);
        editTextDesignation = findViewById(R.id.edt_designation);
        editTextOfficeAddress = findViewById(R.id.edt_office_address);
        editTextTotalExp = findViewById(R.id.edt_total_exp);
        buttonSave = findViewById(R.id.btnSave);
        scroolview = findViewById(R.id.scroolview);
        imageOption = findViewById(R.id.imgOption);
        buttonSave.setOnClickListener(this);
        imageOption.setOnClickListener(this);
    }

    /**
     * Each check trims first, so blank or space-only input fails. Example: if only total
     * experience is empty, its field gets the error and focus and no request is made.
     */
    private void ValidationsMethod() {
        if (editTextCompanyName.getText().toString().trim().equals("")) {
            editTextCompanyName.setError("Please enter company name");
            editTextCompanyName.requestFocus();
        } else if (editTextDesignation.getText().toString().trim().equals("")) {
            editTextDesignation.setError("Please enter designation");
            editTextDesignation.requestFocus();
        } else if (editTextOfficeAddress.getText().toString().trim().equals("")) {
            editTextOfficeAddress.setError("Please enter office address");
            editTextOfficeAddress.requestFocus();
        } else if (editTextTotalExp.getText().toString().trim().equals("")) {
            editTextTotalExp.setError("Please enter total exp.");
            editTextTotalExp.requestFocus();
        } else if (InternetConnectionDetector.isNetworkAvailable(this)) {
            CompanyDetailService();
        } else {
            // Offline, only a snackbar appears and the entered values stay in place.
            UtilContant.showSnackBar(scroolview);
        }
    }

    public void CompanyDetailService() {
        UtilContant.progressDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://lender.example/webservices/save_user_company_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The spinner is dropped before JSON parsing, so a parse failure
                            // cannot leave it on screen.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            // msg is required even on success; without it JSONException leads to
                            // the generic popup.
                            message = jsonObject.getString("msg");
                            String status = jsonObject.getString("status");
                            if (status.equals("true")) {
                                // current_status must exist in a true reply, or the same exception
                                // path runs before any navigation.
                                UserPref.getInstance(CompanyDetailsUser.this).putData("CURRENT_STATUS",
                                        jsonObject.getString("current_status"));
                                Toast.makeText(CompanyDetailsUser.this, "Information saved successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(CompanyDetailsUser.this, InformationMoreActivity.class);
                                // The task is cleared, so InformationMoreActivity becomes its only
                                // screen and Back cannot reach this form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // Gives the slide-in-from-bottom and fade-out transition for this
                                // switch.
                                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            } else {
                                UtilContant.popUpErrorMsg(CompanyDetailsUser.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(CompanyDetailsUser.this, "Something Went Wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The spinner is dismissed only if it still exists and is visible, then the
                // reference is cleared.
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(CompanyDetailsUser.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("company_name", editTextCompanyName.getText().toString().trim());
                params.put("designation", editTextDesignation.getText().toString().trim());
                params.put("office_address", editTextOfficeAddress.getText().toString().trim());
                params.put("total_exp", editTextTotalExp.getText().toString().trim());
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
        // ForgotPassword is started and the method returns false; logout returns true after
        // showing its confirmation.
        switch (item.getItemId()) {
            case R.id.chnage_pwd:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            case R.id.logout:
                // Clearing the stored values happens only after the confirmation's OK.
                UtilContant.logoutDialog(this);
                return true;
        }
        return false;
    }
}
