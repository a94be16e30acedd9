/*
 * Signs a DSA user in. The username and password fields are checked for being non-empty,
 * connectivity is tested, and a POST with the two trimmed values is queued through MyBase. A true
 * status stores the ID from the nested result object as dsa_id in UserPref, opens
 * PackageDataListActivity and finishes this screen. Any other reply, or a network failure, shows a
 * popup and keeps the form. The back image simply finishes the activity.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDSAActivity extends AppCompatActivity implements View.OnClickListener {
    EditText et_name, et_pass;
    Button bt_Submit;
    ScrollView scroolview;
    ImageView iv_Back;
    String mssg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dsalogin);
        init();
    }

    private void init() {
        bt_Submit = findViewById(R.id.btnSubmit);
        et_name = findViewById(R.id.edt_name);
        et_pass = findViewById(R.id.edt_pass);
        scroolview = findViewById(R.id.scroolview);
        iv_Back = findViewById(R.id.imgBack);

        bt_Submit.setOnClickListener(this);
        iv_Back.setOnClickListener(this);
     }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                validate();
                break;

            case R.id.imgBack:
                finish();
                break;
         }
    }
    public boolean validateEmail() {
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(et_name.getText().toString().trim());
        return matcher.matches();
    }
    /**
     * Only emptiness after trimming is checked, username first, so a blank password is reported
     * only once the username is filled.
     */
    private void validate() {
        if (et_name.getText().toString().trim().equals("")) {
            et_name.setError("Please enter username");
            et_name.requestFocus();
        }
        else if (et_pass.getText().toString().trim().equals("")) {
            et_pass.setError("Please enter password");
            et_pass.requestFocus();
        }
         else {
             checkInternet();
        }
    }

    private void checkInternet() {
        // With no connection a snackbar is shown on the scroll view and no request is made.
        if (InternetConnectionDetector.isNetworkAvailable(LoginDSAActivity.this)) {
            APIcallDsaLoginService();
        } else {
            UtilContant.showSnackBar(scroolview);
        }
    }

    private void APIcallDsaLoginService() {
        UtilContant.progressDialog(LoginDSAActivity.this);
        StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://loanapp.example/app/webservices/dsa_login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DSA Login Response",""+response);
                try {
                    // The dialog is dismissed before parsing, so a reply that fails to parse still
                    // clears it before the error popup.
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                    }
                    JSONObject jsonObject=new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if(status.equals("true")){
                         // result is read as a string and parsed again, so this works whether it
                         // arrives as a nested object or as a JSON-encoded string of one.
                         String result = jsonObject.getString("result");
                        JSONObject jsonObject1 = new JSONObject(result);
                        // A missing ID key throws here, before anything is stored, and the catch
                        // shows the generic error instead.
                        UserPref.getInstance(LoginDSAActivity.this).putData("dsa_id", jsonObject1.getString("ID"));
                        Toast.makeText(LoginDSAActivity.this, "Login successfully", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(LoginDSAActivity.this,PackageDataListActivity.class));
                        overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                        finish();
                    }else{

                        mssg = jsonObject.getString("msg");
                        UtilContant.popUpErrorMsg(LoginDSAActivity.this, mssg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(LoginDSAActivity.this, "Some Error Occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;

                }
                 UtilContant.popUpErrorMsg(LoginDSAActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", et_name.getText().toString().trim());
                params.put("password", et_pass.getText().toString().trim());
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(loginRequest);
    }
}
