/*
 * Collects a self-employed applicant's business details, checks them and posts them to the server
 * along with the stored user id and auth token. onCreate finds the views and then fills the
 * nature-of-business spinner. The Save button runs Validations, which calls
 * callSaveEmployeeDetailApi only when every field has text and the network is available. On a
 * "true" status the server's current_status is stored under CURRENT_STATUS, and the task is
 * replaced by InformationMoreActivity. Every other outcome shows an error popup. The shared
 * progress dialog in UtilContant is shown before the request goes out and is dismissed and cleared
 * in both response callbacks.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfEmpDetailActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    Spinner spinner;
    EditText editTexttotal_exp, editTextorganizatn_typ, editTextbusiness_name, editTextbusiness_address,
            editTextbusiness_landmark, editTextbusiness_mobile;
    Button buttonSave;
    /**
     * User_ID and authrizationToken are read once in init and sent with every save; message keeps
     * the last "msg" text the server returned.
     */
    String User_ID, authrizationToken, message;
    ScrollView scroolview;
    /**
     * Set to true for 2000 ms after a back press on an empty back stack; a second press inside
     * that window leaves the screen.
     */
    private boolean doubleBack = false;
    /**
     * setSpinnerAdapter fills this list once, from onCreate, so it holds seven entries in display
     * order.
     */
    ArrayList<String> spinnerArrayList = new ArrayList<>();
    ImageView imageOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is drawn without the
        // status bar from the start.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_self_employee_detail);
        // init must run first because setSpinnerAdapter uses the spinner view that init looks up.
        init();
        setSpinnerAdapter();
    }

    private void init() {
        User_ID = UserPref.getInstance(SelfEmpDetailActivity.this).getData("user_id");
        authrizationToken = UserPref.getInstance(SelfEmpDetailActivity.this).getData("AUTH_TOKEN");

        buttonSave = findViewById(R.id.btnSave);
        scroolview = findViewById(R.id.scroolview);
        imageOption = findViewById(R.id.imgOption);
        spinner = findViewById(R.id.nature_of_business_spinner);
        editTexttotal_exp = findViewById(R.id.edt_total_exp);
        editTextorganizatn_typ = findViewById(R.id.edt_organizatn_typ);
        editTextbusiness_name = findViewById(R.id.edt_business_name);
        editTextbusiness_address = findViewById(R.id.edt_business_address);
        editTextbusiness_landmark = findViewById(R.id.edt_business_landmark);
        editTextbusiness_mobile = findViewById(R.id.edt_business_mobile);
        buttonSave.setOnClickListener(this);
        imageOption.setOnClickListener(this);

    }

    private void setSpinnerAdapter() {
        // Indexed adds into an empty list keep index and display order the same; position 0,
        // "Manufacturing", is the spinner's initial selection and is sent if the user never
        // changes it.
        spinnerArrayList.add(0, "Manufacturing");
        spinnerArrayList.add(1, "Trading");
        spinnerArrayList.add(2, "Retailer");
        spinnerArrayList.add(3, "Wholesaler");
        spinnerArrayList.add(4, "Distributor");
        spinnerArrayList.add(5, "Service Provider");
        spinnerArrayList.add(6, "Jobwork");

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArrayList);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

    }

    @Override
    public void onBackPressed() {

        // Entries on the framework fragment back stack are popped one per press before the exit
        // logic is reached.
        if (this.getFragmentManager().getBackStackEntryCount() > 0) {
            this.getFragmentManager().popBackStack();
        } else if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            // Example: a press at 0 s shows the toast and sets the flag; a press at 1.5 s exits;
            // if the second press comes at 2.5 s instead, the flag has already been reset and the
            // toast shows again.
            if (doubleBack) {
                super.onBackPressed();
                return;
            }

            this.doubleBack = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms so that an isolated later press asks for confirmation
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBack = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks fields in screen order and stops at the first empty one, marking it and moving focus
     * there. Every field is trimmed, so whitespace-only text counts as empty. The network check
     * runs only after all fields pass.
     */
    private void Validations() {

        // A field holding only spaces trims to "" and is rejected like an empty one.
        if (editTexttotal_exp.getText().toString().trim().equals("")) {
            editTexttotal_exp.setError("Please enter total exp.");
            editTexttotal_exp.requestFocus();
        } else if (editTextorganizatn_typ.getText().toString().trim().equals("")) {
            editTextorganizatn_typ.setError("Please enter organization type");
            editTextorganizatn_typ.requestFocus();
        } else if (editTextbusiness_name.getText().toString().trim().equals("")) {
            editTextbusiness_name.setError("Please enter business name");
            editTextbusiness_name.requestFocus();
        } else if (editTextbusiness_address.getText().toString().trim().equals("")) {
            editTextbusiness_address.setError("Please enter business address");
            editTextbusiness_address.requestFocus();
        } else if (editTextbusiness_landmark.getText().toString().trim().equals("")) {
            editTextbusiness_landmark.setError("Please enter business landmark");
            editTextbusiness_landmark.requestFocus();
        } else if (editTextbusiness_mobile.getText().toString().trim().equals("")) {
            editTextbusiness_mobile.setError("Please enter business contact");
            editTextbusiness_mobile.requestFocus();
        } else {
            // The request is only built when a connection exists; otherwise a snackbar is shown on
            // the scroll view and nothing is sent.
            if (InternetConnectionDetector.isNetworkAvailable(SelfEmpDetailActivity.this)) {
                callSaveEmployeeDetailApi();
            } else {
                UtilContant.showSnackBar(scroolview);
            }
        }
    }

    public void callSaveEmployeeDetailApi() {
        // Shows the shared dialog before the request is queued; whichever callback runs clears
        // UtilContant.dialog so a later screen does not find a stale one.
        UtilContant.progressDialog(SelfEmpDetailActivity.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://lender.example/webservices/save_user_business_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so a malformed body still leaves no
                            // spinner on screen.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            // The body must be a JSON object with "msg" and "status"; if either is
                            // missing, a JSONException is thrown and the generic "Something Went
                            // Wrong" popup appears.
                            JSONObject jsonObject = new JSONObject(response);
                            message = jsonObject.getString("msg");
                            String status = jsonObject.getString("status");

                            // Status is compared as the text "true"; any other value, including
                            // "false", goes to the error popup with the server's msg.
                            if (status.equals("true")) {
                                // SplashScreenActivity reads this value on the next launch to
                                // decide which screen to open.
                                UserPref.getInstance(SelfEmpDetailActivity.this).
                                        putData("CURRENT_STATUS", jsonObject.getString("current_status"));
                                Toast.makeText(SelfEmpDetailActivity.this,
                                        "Information saved successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(SelfEmpDetailActivity.this,
                                        InformationMoreActivity.class);
                                // NEW_TASK with CLEAR_TASK removes this screen and everything
                                // under it, so Back from the next screen cannot return to the
                                // form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            } else {
                                message = jsonObject.getString("msg");
                                UtilContant.popUpErrorMsg(SelfEmpDetailActivity.this, message);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(SelfEmpDetailActivity.this, "Something Went Wrong");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Dismisses only a dialog that is still showing, then drops the shared
                        // reference either way it was found.
                        if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                            UtilContant.dialog.dismiss();
                            UtilContant.dialog = null;
                        }
                        UtilContant.popUpErrorMsg(SelfEmpDetailActivity.this, "Please try again");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The selected label text is sent, for example "Service Provider", not its
                // position.
                params.put("nature_of_business", spinner.getSelectedItem().toString());
                params.put("total_exp", editTexttotal_exp.getText().toString().trim());
                params.put("business_org_typ", editTextorganizatn_typ.getText().toString().trim());
                params.put("business_name", editTextbusiness_name.getText().toString().trim());
                params.put("business_address", editTextbusiness_address.getText().toString().trim());
                params.put("business_landmark", editTextbusiness_landmark.getText().toString().trim());
                params.put("business_number", editTextbusiness_mobile.getText().toString().trim());
                params.put("user_id", User_ID);
                params.put("auth_token", authrizationToken);
                return params;
            }
        };
        // Queued on the app-wide request queue held by MyBase; both callbacks run later, after the
        // response or error arrives.
        MyBase.getInstance().addToRequestQueue(postRequest);
    }

    private void showoptionDialog() {
        PopupMenu popup = new PopupMenu(SelfEmpDetailActivity.this, imageOption);
        popup.setOnMenuItemClickListener(this);
        // The menu has to be inflated before show, or the popup would have no items.
        popup.inflate(R.menu.popup_menu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Opening ForgotPassword breaks out of the switch and returns false, while logout
            // returns true straight away.
            case R.id.chnage_pwd:
                Intent intent = new Intent(SelfEmpDetailActivity.this, ForgotPassword.class);
                startActivity(intent);
                break;

            case R.id.logout:
                UtilContant.logoutDialog(SelfEmpDetailActivity.this);
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // One listener serves both clickable views, chosen by view id.
        switch (view.getId()) {
            case R.id.btnSave:
                Validations();
                break;
            case R.id.imgOption:
                showoptionDialog();
                break;
        }
    }
}
