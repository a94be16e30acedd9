/*
 * Shows the signed-in user's stored profile values and sends a confirmation request to the server.
 * When the server accepts it, the user moves on to the document upload screen. init fills the text
 * views from UserPref and routes every tap through onClick. From there the user can confirm, open
 * one of two edit screens, or open a popup menu with change-password and logout. The Volley
 * request reads the user id and auth token that init cached in fields, so init must run before any
 * confirm tap. Back exits only on a second press within two seconds.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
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

public class UserInfoConfirmActivity extends AppCompatActivity implements View.OnClickListener,PopupMenu.OnMenuItemClickListener {
    Button bt_Confirm;
    ImageView iv_Option;
    TextView tv_Mobile,tv_FullName,tv_EmpType,tv_salary,tv_EditFinancInfo,tv_EditPersonalInfo;
    /**
     * User_ID and autherizationToken are read once in init and sent as the request's form params;
     * mssg keeps the last server message.
     */
    String User_ID,autherizationToken,mssg;
    /**
     * True only for the 2000 ms after a first back press with no fragment back stack; the delayed
     * Runnable resets it.
     */
    private boolean doubleBack = false;
    ScrollView scroolview;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_confirm_user_info);
        // init calls findViewById, so it has to follow setContentView or every view would be null.
        init();
    }
    @Override
    public void onBackPressed() {
        // Entries on the fragment back stack are popped first; the double-press exit rule applies
        // only when the stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else if (getFragmentManager().getBackStackEntryCount() == 0) {
            // Second press inside the window: the normal back behaviour finishes the activity.
            if (doubleBack) {
                super.onBackPressed();
                return;
            }

            // First press arms the flag and shows the hint instead of leaving.
            this.doubleBack = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // After 2000 ms the flag drops back to false, so a press at 2.5 s counts as a first
            // press again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBack = false;
                }
            }, 2000);
        } else
            super.onBackPressed();
    }
    private void init() {
        scroolview=findViewById(R.id.scroolview);
        bt_Confirm = findViewById(R.id.btnConfirm);
        iv_Option = findViewById(R.id.imgOption);
        tv_Mobile = findViewById(R.id.txtMobile);
        tv_FullName = findViewById(R.id.txtFullName);
        tv_salary = findViewById(R.id.txtsalary);
        tv_EmpType = findViewById(R.id.txtEmpType);
        tv_EditPersonalInfo = findViewById(R.id.txtEditPersonalInfo);
        tv_EditFinancInfo = findViewById(R.id.txtEditFinancInfo);
        User_ID= UserPref.getInstance(this).getData("user_id");
        autherizationToken=UserPref.getInstance(this).getData("AUTH_TOKEN");
        // These texts are set only here, during onCreate, so values changed in the edit screens
        // show up after the activity is recreated.
        tv_EmpType.setText(UserPref.getInstance(this).getData("EMPLOYMENT_TYPE"));
        tv_salary.setText(UserPref.getInstance(this).getData("MONTHLY_INCOME"));
        tv_FullName.setText(UserPref.getInstance(this).getData("USERNAME"));
        tv_Mobile.setText(UserPref.getInstance(this).getData("MOBILE_NUMBER"));
        // All four views share this activity's onClick, which dispatches on the view id.
        tv_EditFinancInfo.setOnClickListener(this);
        tv_EditPersonalInfo.setOnClickListener(this);
        bt_Confirm.setOnClickListener(this);
        iv_Option.setOnClickListener(this);
    }


    private void openoptionDialog() {
        // The menu is anchored to the option icon, and its item taps go to onMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(this,iv_Option);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.popup_menu);
        popupMenu.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                // With no network, only a snackbar on the scroll view is shown and no request or
                // progress dialog is started.
                if(InternetConnectionDetector.isNetworkAvailable(this)){
                    ApicallConfirmUserDetailService();
                }else {
                    UtilContant.showSnackBar(scroolview);
                }
                break;
            case R.id.imgOption:
                openoptionDialog();
                break;
            case  R.id.txtEditFinancInfo: {
                // This screen is not finished, so back from the edit screen returns here.
                Intent intent = new Intent(this, OfferDetailsEditActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                break;

            }
            case  R.id.txtEditPersonalInfo: {
                Intent intent = new Intent(this,PersonalInfoEditActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                break;
            }
        }
    }
    /**
     * Shows a progress dialog, then queues a POST whose two callbacks run on the main thread. Each
     * callback dismisses and clears the shared UtilContant.dialog before showing any result.
     */
    private void ApicallConfirmUserDetailService() {
        UtilContant.progressDialog(this);
       StringRequest  stringRequest=new StringRequest(Request.Method.POST, "https://api.lender.example/webservices/user_confirmation", new com.android.volley.Response.Listener<String>() {
           @Override
           public void onResponse(String response) {
               try {
                   if (UtilContant.dialog != null) {
                       // The dialog is dismissed before parsing, so a JSONException below still
                       // leaves no spinner on screen.
                       UtilContant.dialog.dismiss();
                       UtilContant.dialog = null;
                   }
                   JSONObject jsonObject=new JSONObject(response);
                   // "msg" is read before "status", so a reply without msg goes to the catch and
                   // shows the generic error even when status is true.
                   mssg=jsonObject.getString("msg");
                   // Compared as text: only the exact string "true" counts as success.
                   if (jsonObject.getString("status").equals("true")) {
                       // The server's current_status is stored before navigating, so the next
                       // screen can read it from UserPref.
                       UserPref.getInstance(UserInfoConfirmActivity.this).putData("CURRENT_STATUS",jsonObject.getString("current_status"));
                       Toast.makeText(UserInfoConfirmActivity.this,"Information saved successfully",Toast.LENGTH_SHORT).show();
                       Intent intent = new Intent(UserInfoConfirmActivity.this, DocumentsUploadActivity.class);
                       // NEW_TASK together with CLEAR_TASK drops this activity and everything
                       // under it, so back from the upload screen cannot return here.
                       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                       startActivity(intent);
                       overridePendingTransition(R.anim.abc_slide_in_bottom,android.R.anim.fade_out);
                   }else{
                       mssg=jsonObject.getString("msg");
                       // On a refusal the server's own message is shown and the user stays on this
                       // screen.
                       UtilContant.popUpErrorMsg(UserInfoConfirmActivity.this,mssg);
                   }
               }catch (JSONException e){
                   e.printStackTrace();
                   // Reached for a malformed body or a missing status, msg or current_status key.
                   UtilContant.popUpErrorMsg(UserInfoConfirmActivity.this,"Something Went Wrong");
               }
           }
       }, new com.android.volley.Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
               error.printStackTrace();
               // This path also checks isShowing before dismissing the dialog.
               if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                   UtilContant.dialog.dismiss();
                   UtilContant.dialog = null;
               }
               UtilContant.popUpErrorMsg(UserInfoConfirmActivity.this,"Please try again");
           }
       }){
           @Override
           protected Map<String, String> getParams() throws AuthFailureError {
               Map<String, String> params = new HashMap<String, String>();
               params.put("user_id",User_ID);
               params.put("auth_token",autherizationToken);
               return params;
           }
       };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.chnage_pwd:
                //change password
                Intent intent = new Intent(this, ForgotPassword.class);
                startActivity(intent);
                return false;
            case R.id.logout:
                // Logout is left to the shared dialog helper; returning true marks the tap as
                // handled.
                UtilContant.logoutDialog(this);
                return true;
        }
        return false;
    }
}
