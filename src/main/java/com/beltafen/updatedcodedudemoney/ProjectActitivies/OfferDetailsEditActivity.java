/*
 * Loads the user's saved employment type, monthly income and salary mode from the
 * fetch_user_detail service when the screen opens, and shows them by highlighting one of two
 * boxes, filling the income field and checking a radio button. Tapping a box sets employeeType and
 * the radio group listener sets selectText. Continue sends these two fields and the trimmed income
 * text to get_loan_offer, but only after the income passes validation. On a "true" status the
 * income and employment type are saved in UserPref and the task is cleared before the confirmation
 * screen opens. Both requests read the token and user id that init() loads, so init() must run
 * before checkInternet().
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************************************************************/
//                                                       Class Description
//Lets the user edit the loan offer details: two boxes, the first one for "Salaried" and the second one for "Self Employeed",
//the monthly income and the salary mode (cash, cheque or online)
/************************************************************************************************************************/
public class OfferDetailsEditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Anchor view for the no-connection snackbar shown by UtilContant.showSnackBar, both at
     * start-up and on Continue.
     */
    ScrollView scrollview;
    /**
     * Holds the server's "msg" text whenever a response has a status other than "true".
     */
    String message;
    /**
     * employeeType stays empty until a box is tapped or the prefill response sets it. selectText,
     * declared further down, starts empty until a radio button is checked.
     */
    String autherizationToken, User_ID, employeeType = "";
    TextView txtSalaried, txtSelfEmployeed;
    LinearLayout linear_salaried, self_employeed;
    EditText et_Income;
    Button bt_Continue;
    RadioGroup radioGroup;
    RadioButton radio_cash, radio_cheque, radio_online;
    LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is drawn without the
        // status bar from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_get_view_offer_details);
        // init() binds the views and reads the credentials. It has to come first because the fetch
        // response writes into those views and the request parameters read those credentials.
        init();
        checkInternet();
    }
    private void checkInternet(){
        // When offline no fetch is made, so the income field stays empty and employeeType stays ""
        // until the user taps a box.
        if (InternetConnectionDetector.isNetworkAvailable(this))
        {
            callFetchUserDetailService();
        }
        else{
            // Only a snackbar is shown here; nothing retries the fetch later.
            UtilContant.showSnackBar(scrollview);
        }
    }

    private void init() {
        // The token and user id are read once and reused in the parameters of both requests.
        autherizationToken = UserPref.getInstance(this).getData("AUTH_TOKEN");
        User_ID = UserPref.getInstance(this).getData("user_id");
        txtSalaried = findViewById(R.id.txtSalaried);
        txtSelfEmployeed = findViewById(R.id.txtSelfEmployeed);
        et_Income = findViewById(R.id.edtIncome);
        bt_Continue = findViewById(R.id.btnContinue);
        linear = findViewById(R.id.linear);
        linear_salaried = findViewById(R.id.linear_salaried);
        self_employeed = findViewById(R.id.self_employeed);
        radioGroup = findViewById(R.id.radioGroup);
        radio_cash = findViewById(R.id.cash);
        radio_cheque = findViewById(R.id.cheque);
        radio_online = findViewById(R.id.online);
        scrollview=findViewById(R.id.scrollview);
        // The two boxes and the Continue button share the onClick handler below, told apart by
        // view id.
        linear_salaried.setOnClickListener(this);
        self_employeed.setOnClickListener(this);
        // Radio changes go to salaryTypeListener, which keeps selectText in step with the checked
        // button.
        radioGroup.setOnCheckedChangeListener(salaryTypeListener);
        bt_Continue.setOnClickListener(this);
    }
      /*------------------------------------------------------------------------------------------------------
      ---------------------------------------call Edit loan offers Web Service----------------*/
    private void callEditLoanOfferService() {
        // Shows a progress dialog. Both the response and error handlers dismiss UtilContant.dialog
        // and null it, so a second dismiss is skipped.
        UtilContant.progressDialog(this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://loans.example/webservices/get_loan_offer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before the JSON is parsed, so it closes even when
                    // parsing throws.
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                    }
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("status");
                    if (result.equals("true")) {
                        // The income is read from the field again when the response arrives, not
                        // at send time. If the user edits it while waiting, the saved value can
                        // differ from the one sent.
                        UserPref.getInstance(OfferDetailsEditActivity.this).putData("MONTHLY_INCOME", et_Income.getText().toString().trim());
                        UserPref.getInstance(OfferDetailsEditActivity.this).putData("EMPLOYMENT_TYPE", employeeType);
                        Intent intent = new Intent(OfferDetailsEditActivity.this, UserInfoConfirmActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing
                        // back on the confirmation screen does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                        Toast.makeText(OfferDetailsEditActivity.this, "Information updated successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        // If "msg" is missing, getString throws and the catch below shows the
                        // generic error instead.
                        message = obj.getString("msg");
                        UtilContant.popUpErrorMsg(OfferDetailsEditActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any malformed or incomplete JSON ends here. The activity stays open and the
                    // user can press Continue again.
                    UtilContant.popUpErrorMsg(OfferDetailsEditActivity.this, "Some Error Occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (UtilContant.dialog != null) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                // Volley calls this on network failures and on error HTTP status codes; the dialog
                // is closed the same way as on success.
                UtilContant.popUpErrorMsg(OfferDetailsEditActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds these parameters when it sends the request, so they reflect the
                // fields at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth_token", autherizationToken);
                params.put("user_id", User_ID);
                params.put("income", et_Income.getText().toString().trim());
                // employeeType and selectText are still "" if no box was tapped, no radio was
                // checked and no prefill arrived. The Continue checks do not require either of
                // them.
                params.put("emp_typ", employeeType);
                params.put("salary_typ", selectText);
                // The type parameter is always sent as "2".
                params.put("type", String.valueOf(2));
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(request);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_salaried:
                employeeType = "salaried";
                // The chosen box turns blue and the other is set to white, so only one box looks
                // selected.
                linear_salaried.setBackgroundColor(Color.parseColor("#176fc1"));
                self_employeed.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case R.id.self_employeed:
                employeeType = "self_employeed";
                linear_salaried.setBackgroundColor(Color.parseColor("#ffffff"));
                self_employeed.setBackgroundColor(Color.parseColor("#176fc1"));
                break;
            case R.id.btnContinue:
                // Both the empty check and the parse below use the trimmed text.
                if (et_Income.getText().toString().trim().equals("")) {
                    et_Income.setError("Please enter monthly income");
                    et_Income.requestFocus();
                } else if (Double.parseDouble(et_Income.getText().toString().trim()) < 2000) {
                    et_Income.setError("Income should be greater than 2000");
                    et_Income.requestFocus();
                } else {
                    // Connectivity is checked again at tap time, because it may have changed since
                    // the screen opened.
                    if (InternetConnectionDetector.isNetworkAvailable(this))
                    {
                        callEditLoanOfferService();
                    }
                    else{
                        UtilContant.showSnackBar(scrollview);
                    }

                }
                break;
        }
    }

    /*-----------------------------------------------------------------------------------------------
     call Update offers Web service--------------------------------------------------------------------------*/
    String selectText = "";
    /**
     * Copies the checked button's visible label into selectText. A checkedId of -1 means the group
     * was cleared, and in that case the last value is kept.
     */
    private RadioGroup.OnCheckedChangeListener salaryTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId != -1){

                switch (checkedId) {
                    case R.id.cash:
                        selectText= radio_cash.getText().toString();
                        break;
                    case R.id.cheque:
                        selectText= radio_cheque.getText().toString();
                        break;
                    case R.id.online:
                        selectText= radio_online.getText().toString();
                        break;
                }

            }
        }
    };
    /**
     * Fetches the stored offer details to prefill the form. It uses the same dialog handling as
     * the edit call but sends only the token and user id.
     */
    private void callFetchUserDetailService() {
        UtilContant.progressDialog(this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://loans.example/webservices/fetch_user_detail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                    }
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("status");
                    if (result.equals("true")) {
                        // The details sit under "result". If emp_type, income or salary_type is
                        // missing, getString throws and the generic error is shown, leaving the
                        // form partly filled or empty.
                        JSONObject obj1 = obj.getJSONObject("result");
                        String emp_type = obj1.getString("emp_type");
                        String income = obj1.getString("income");
                        String salary_type = obj1.getString("salary_type");
                        // Any emp_type other than "salaried" is treated as self employed. Only the
                        // matching box is coloured; the other keeps its layout background.
                        if (emp_type.equals("salaried")) {
                            linear_salaried.setBackgroundColor(Color.parseColor("#176fc1"));
                            employeeType="salaried";
                        } else {
                            self_employeed.setBackgroundColor(Color.parseColor("#176fc1"));
                            employeeType="self_employeed";
                        }
                        et_Income.setText(income);
                        // Puts the cursor after the prefilled income, so typing appends to it.
                        et_Income.setSelection(et_Income.getText().toString().length());
                        // setChecked() below triggers salaryTypeListener, which sets selectText
                        // from the label. The literal assigned after it is what is finally sent. Any
                        // value other than Cash or Cheque falls through to Online.
                        if(salary_type.equals("Cash")){
                            radio_cash.setChecked(true);
                            selectText="Cash";

                        }
                        else if ( salary_type.equals("Cheque")){
                            radio_cheque.setChecked(true);
                            selectText="Cheque";
                        }
                        else{
                            radio_online.setChecked(true);
                            selectText="Online";
                        }

                    } else {
                        // A non-"true" status leaves the form empty and shows the server's
                        // message.
                        message = obj.getString("msg");
                        UtilContant.popUpErrorMsg(OfferDetailsEditActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(OfferDetailsEditActivity.this, "Some Error Occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (UtilContant.dialog != null) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                // The user can still fill the form by hand after this error, because the Continue
                // path does not depend on the prefill.
                UtilContant.popUpErrorMsg(OfferDetailsEditActivity.this, "Something Went Wrong");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth_token", autherizationToken);
                params.put("user_id", User_ID);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(request);
    }
}
