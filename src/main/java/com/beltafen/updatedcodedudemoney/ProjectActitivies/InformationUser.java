/*
 * Form screen whose Next button runs a chain: onClick passes to ValidationsMethod, which checks
 * the three fields in screen order. Only when all are filled and a network is reported does it
 * call UserBasicDetailService, which queues a POST on the app-wide Volley queue. Both Volley
 * callbacks close the progress dialog held in the static UtilContant.dialog before anything else.
 * That shared field is expected to be set by progressDialog before the request is queued. The user
 * id and auth token are read from preferences once in init and reused for every submit. The option
 * icon opens a popup menu offering change password and logout.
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
 * Basic details (full name, PAN, date of birth) asked once a loan plan is confirmed. A save posts
 * them, stores the name and the returned current_status, and replaces the task with
 * AmountLoanChooseActivity.
 */
public class InformationUser extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Bound in init; every handler dereferences these without checks, so init must run in onCreate
     * before any click can arrive.
     */
    EditText editTextFullName, editTextPan, editTextDob;
    Button buttonNext;
    ImageView imageOption;
    ScrollView scroolview;
    /**
     * User_ID and autherizationToken are read once in init, so a token stored while this screen is
     * open is not picked up; message keeps the msg of the last response.
     */
    String User_ID, autherizationToken, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_information_user);
        init();
    }

    private void init() {
        User_ID = UserPref.getInstance(this).getData("user_id");
        autherizationToken = UserPref.getInstance(this).getData("AUTH_TOKEN");
        editTextFullName = findViewById(R.id.edt_full_name);
        editTextPan = findViewById(R.id.edt_pan);
        editTextDob = findViewById(R.id.edt_dob);
        buttonNext = findViewById(R.id.btnNext);
        scroolview = findViewById(R.id.scroolview);
        imageOption = findViewById(R.id.imgOption);
        buttonNext.setOnClickListener(this);
        imageOption.setOnClickListener(this);
    }

    /**
     * Only the first empty field, in screen order, gets an error and the focus: with PAN and date
     * both empty, only PAN is flagged until it is filled. Values are trimmed, so a name of only
     * spaces counts as empty. The network check comes last, so an offline user sees field errors
     * first and nothing is sent offline; a snackbar on the scroll view appears instead.
     */
    private void ValidationsMethod() {
        if (editTextFullName.getText().toString().trim().equals("")) {
            editTextFullName.setError("Please enter full name");
            editTextFullName.requestFocus();
        } else if (editTextPan.getText().toString().trim().equals("")) {
            editTextPan.setError("Please enter PAN number");
            editTextPan.requestFocus();
        } else if (editTextDob.getText().toString().trim().equals("")) {
            editTextDob.setError("Please enter date of birth");
            editTextDob.requestFocus();
        } else if (InternetConnectionDetector.isNetworkAvailable(this)) {
            UserBasicDetailService();
        } else {
            UtilContant.showSnackBar(scroolview);
        }
    }

    public void UserBasicDetailService() {
        // The progress dialog goes up before the request is queued; each callback below is what
        // closes it.
        UtilContant.progressDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://finance-service.example/app/webservices/save_user_basic_detail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Closing the dialog before parsing means it goes away even when the
                            // body is not JSON and the catch below runs.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            message = jsonObject.getString("msg");
                            String status = jsonObject.getString("status");
                            // getString turns a JSON boolean true into the text "true", so status
                            // may arrive as either a boolean or a string.
                            if (status.equals("true")) {
                                // The name is stored before current_status is read. If the reply
                                // lacks current_status, getString throws after USERNAME is saved,
                                // the catch shows the generic error and no screen opens.
                                UserPref.getInstance(InformationUser.this).putData("USERNAME",
                                        editTextFullName.getText().toString().trim());
                                UserPref.getInstance(InformationUser.this).putData("CURRENT_STATUS",
                                        jsonObject.getString("current_status"));
                                Toast.makeText(InformationUser.this, "Information saved successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(InformationUser.this, AmountLoanChooseActivity.class);
                                // NEW_TASK with CLEAR_TASK drops every activity in the task, this
                                // one included, so Back from AmountLoanChooseActivity cannot
                                // return to this form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            } else {
                                // On a false status the server's own msg is shown and the form
                                // stays filled for another try.
                                UtilContant.popUpErrorMsg(InformationUser.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(InformationUser.this, "Something Went Wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Unlike the success path, the dialog is closed only if it is still showing; the
                // transport error itself is shown as a fixed message, not the server's text.
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(InformationUser.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the fields are read at that
                // moment rather than when Next was pressed.
                Map<String, String> params = new HashMap<>();
                params.put("username", editTextFullName.getText().toString().trim());
                params.put("pan", editTextPan.getText().toString().trim());
                params.put("dob", editTextDob.getText().toString().trim());
                params.put("user_id", User_ID);
                params.put("auth_token", autherizationToken);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // Any other clicked id is ignored.
        switch (view.getId()) {
            case R.id.btnNext:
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
        // Change password opens ForgotPassword yet returns false, while logout returns true after
        // showing its dialog.
        switch (item.getItemId()) {
            case R.id.chnage_pwd:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            case R.id.logout:
                UtilContant.logoutDialog(this);
                return true;
        }
        return false;
    }
}
