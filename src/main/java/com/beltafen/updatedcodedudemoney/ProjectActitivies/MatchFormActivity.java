/*
 * One-button screen: on Submit, onClick first checks for a network and, if one is reported,
 * LoanMatchService queues a POST carrying only the user id and auth token read from preferences in
 * init. Both Volley callbacks close the progress dialog held in the static UtilContant.dialog, the
 * same field InformationUser uses. On a true status the server's msg is shown as a toast rather
 * than a fixed text. The option icon opens the popup menu for change password or logout.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
 * Says the loan request waits for a lender. Submit posts loan_match; on success it stores the
 * loan's id and the returned current_status and replaces the task with MainActivity.
 */
public class MatchFormActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    Button buttonSubmit;
    ImageView imageOption;
    ScrollView scroolview;
    /**
     * User_ID and autherizationToken come from UserPref once in init; message keeps the msg of the
     * latest reply and is reused for both the toast and the error popup.
     */
    String User_ID, autherizationToken, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_match_form);
        init();
    }

    private void init() {
        User_ID = UserPref.getInstance(this).getData("user_id");
        autherizationToken = UserPref.getInstance(this).getData("AUTH_TOKEN");
        buttonSubmit = findViewById(R.id.btnSubmit);
        scroolview = findViewById(R.id.scroolview);
        imageOption = findViewById(R.id.imgOption);
        buttonSubmit.setOnClickListener(this);
        imageOption.setOnClickListener(this);
    }

    public void LoanMatchService() {
        // The dialog is shown before queuing; only the callbacks below close it, so every path
        // through them must reach a dismiss.
        UtilContant.progressDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/webservices/loan_match",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed ahead of parsing so that a body that is not JSON still
                            // clears the dialog before the generic error popup appears.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            message = jsonObject.getString("msg");
                            String status = jsonObject.getString("status");
                            // A JSON boolean true also reads as "true" through getString, so
                            // either form passes this test.
                            if (status.equals("true")) {
                                // loan_id is read before current_status. A reply without loan_id
                                // throws before anything is stored. One with loan_id but no
                                // current_status stores LOAN_ID only, shows the generic error and
                                // stays here.
                                UserPref.getInstance(MatchFormActivity.this).putData("LOAN_ID",
                                        jsonObject.getString("loan_id"));
                                UserPref.getInstance(MatchFormActivity.this).putData("CURRENT_STATUS",
                                        jsonObject.getString("current_status"));
                                Toast.makeText(MatchFormActivity.this, message, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(MatchFormActivity.this, MainActivity.class);
                                // Clearing the task removes this screen and any earlier ones, so
                                // Back from MainActivity leaves the app instead of returning here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            } else {
                                // A false status shows the server's msg and leaves the user here
                                // to press Submit again.
                                UtilContant.popUpErrorMsg(MatchFormActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(MatchFormActivity.this, "Something Went Wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The dialog is dismissed only if still showing, and the reference is dropped
                // either way the condition holds.
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(MatchFormActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // No form fields: the server identifies the request from the stored user id and
                // token alone.
                Map<String, String> params = new HashMap<>();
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
            case R.id.btnSubmit:
                // Offline, nothing is queued and no progress dialog appears; the snackbar is
                // anchored on the scroll view.
                if (InternetConnectionDetector.isNetworkAvailable(this)) {
                    LoanMatchService();
                } else {
                    UtilContant.showSnackBar(scroolview);
                }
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
        // Change password starts ForgotPassword and falls through to false; logout shows its
        // dialog and returns true.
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
