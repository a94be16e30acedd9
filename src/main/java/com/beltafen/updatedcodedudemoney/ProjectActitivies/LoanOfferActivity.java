/*
 * Collects a loan amount, an employment type and, for salaried users, a salary payment mode, then
 * posts them with the stored auth token and user id to a loan-offer web service. Tapping one of
 * the two employment panels reveals the amount input and sets employeeType, which validate and
 * getParams read later. The radio listener keeps Textselected in step with the checked salary
 * mode. On a true status the reply's current_status, the entered amount and the employment type
 * are saved to UserPref, then OffersLoanView opens and this screen finishes. Any other status, or
 * a network error, shows a popup and leaves the form as it was.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class LoanOfferActivity extends AppCompatActivity implements View.OnClickListener {
    TextView textViewMessage;
    /**
     * employeeType is set only by the two employment panel taps in onClick; it is sent as emp_typ
     * and saved as EMPLOYMENT_TYPE.
     */
    String employeeType, autherizationToken, User_ID, message;
    EditText editTextIncome;
    Button buttonContinue;
    LinearLayout ll_linear, ll_linear_salaried, ll_self_employeed,ll_RadioLinear;

    RadioGroup radioGroup;
    RadioButton rd_cash, rd_cheque, rd_online;
    ScrollView scrollview;
    /**
     * True for two seconds after a first back press with an empty back stack; a second press
     * inside that window exits.
     */
    private boolean doubleBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_get_loan_offer);
        init();
    }

    private void init() {
        // Token and user id are read once here, so values written to UserPref after this screen
        // opens are not seen by later requests.
        autherizationToken = UserPref.getInstance(this).getData("AUTH_TOKEN");
        User_ID = UserPref.getInstance(this).getData("user_id");
        textViewMessage = findViewById(R.id.mMessage);
        editTextIncome = findViewById(R.id.edtIncome);
        buttonContinue = findViewById(R.id.btnContinue);
        ll_linear = findViewById(R.id.linear);
        ll_RadioLinear = findViewById(R.id.mRadioLinear);
        ll_linear_salaried = findViewById(R.id.linear_salaried);
        ll_self_employeed = findViewById(R.id.self_employeed);
        radioGroup = findViewById(R.id.radioGroup);
        rd_cash = findViewById(R.id.cash);
        rd_cheque = findViewById(R.id.cheque);
        rd_online = findViewById(R.id.online);
        scrollview = findViewById(R.id.scrollview);

        ll_linear_salaried.setOnClickListener(this);
        ll_self_employeed.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(salaryTypeListener);
        buttonContinue.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // A fragment on the framework fragment manager's back stack is popped first; the
        // double-press exit rule applies only when that stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            if (doubleBack) {
                super.onBackPressed();
                return;
            }
            this.doubleBack = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // The delayed reset clears the flag 2000 ms later, so two presses 1.5 s apart exit,
            // while presses 3 s apart just show the toast again.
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
      * Checks run in order and stop at the first failure, so only one error shows at a time and no
      * request is queued until all of them pass.
      */
     private void validate() {
        if (editTextIncome.getText().toString().trim().equals("")) {
            editTextIncome.setError("Please enter loan amount");
            editTextIncome.requestFocus();
        }
        else if (Double.parseDouble(editTextIncome.getText().toString().trim()) < 10000) {
            editTextIncome.setError("Please enter loan amount greater than 10000");
            editTextIncome.requestFocus();
        }
        else if (employeeType.equals("salaried")) {
            if (rd_cash.isChecked() || rd_cheque.isChecked() || rd_online.isChecked()) {
                if(InternetConnectionDetector.isNetworkAvailable(LoanOfferActivity.this)){
                    ApiLoanOfferService();
                }else {
                    // With no connection a snackbar is shown on the scroll view and nothing is
                    // sent.
                    UtilContant.showSnackBar(scrollview);
                }
            } else {
                Toast.makeText(this, "Please select salary type", Toast.LENGTH_SHORT).show();
            }
        } else {
            if(InternetConnectionDetector.isNetworkAvailable(LoanOfferActivity.this)){
                ApiLoanOfferService();
            }else {
                UtilContant.showSnackBar(scrollview);
            }
        }
    }

   @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_salaried:
                // Both panels reveal the same amount section; only the salaried panel also shows
                // the salary-mode radios.
                ll_linear.setVisibility(View.VISIBLE);
                ll_RadioLinear.setVisibility(View.VISIBLE);
                employeeType = "salaried";
                // Only the label changes with the type; the minimum in validate is 10000 for both.
                textViewMessage.setText("Minimum Salary Requirement :");
                break;

            // Hiding the radios also clears them, so no salary type is sent for self employed.
            case R.id.self_employeed:
                ll_linear.setVisibility(View.VISIBLE);
                ll_RadioLinear.setVisibility(View.GONE);
                radioGroup.clearCheck();
                Textselected = "";
                employeeType = "self_employeed";
                textViewMessage.setText("Minimum Income :");
                break;

            case R.id.btnContinue:
                validate();
                break;
          }
    }

    /**
     * Holds the label text of the checked salary radio, or the empty string when none is checked;
     * getParams reads it at send time.
     */
    String Textselected ="";
    private RadioGroup.OnCheckedChangeListener salaryTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // clearCheck reports checkedId -1, which matches no case, so the self-employed branch
            // in onClick resets Textselected itself.
            switch (checkedId) {
                case R.id.cash:
                    // The visible radio label, not its id, is what is sent as salary_typ.
                    Textselected = rd_cash.getText().toString();
                    break;
                case R.id.cheque:
                    Textselected = rd_cheque.getText().toString();
                    break;
                case R.id.online:
                    Textselected = rd_online.getText().toString();
                    break;

            }
         }
     };

    public void ApiLoanOfferService(){

        // Shows the shared progress dialog held in UtilContant.dialog; both callbacks dismiss it
        // and set it to null before handling the reply.
        UtilContant.progressDialog(LoanOfferActivity.this);

        // Volley runs both listeners on the main thread, so they can touch views and start
        // activities directly.
        StringRequest loanOfferRequest = new StringRequest(Request.Method.POST, "https://loanapp.example/app/webservices/get_loan_offer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            // The dialog is dismissed before parsing, so a malformed reply that
                            // throws still leaves no dialog on screen.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                                 }
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                           if(status.equals("true")){
                                UserPref.getInstance(LoanOfferActivity.this).putData("CURRENT_STATUS",jsonObject.getString("current_status"));
                                // The values are stored before the next activity starts and this
                                // one finishes, so they are already in UserPref when that activity
                                // is created.
                                setFinanceData();
                                startActivity(new Intent(LoanOfferActivity.this,OffersLoanView.class));
                                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                                finish();
                            }else {
                                // A false status must carry a msg key; without it getString throws
                                // and the catch shows the generic error instead.
                                message = jsonObject.getString("msg");
                                UtilContant.popUpErrorMsg(LoanOfferActivity.this, message);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(LoanOfferActivity.this, "Some Error Occurred");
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

                UtilContant.popUpErrorMsg(LoanOfferActivity.this,"Please try again");

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("income",editTextIncome.getText().toString().trim());
                params.put("auth_token", autherizationToken);
                params.put("user_id", User_ID);
                params.put("emp_typ",employeeType);
                // placeholder value when no salary type was chosen
                if(Textselected.equals("")){
                    params.put("salary_typ","xyz");
                }else {
                    params.put("salary_typ",Textselected);
                }
                params.put("type", String.valueOf(1));
                return params;

            }


        };
        // Queued on the shared queue from MyBase and sent asynchronously; this method returns at
        // once while the dialog stays up.
        MyBase.getInstance().addToRequestQueue(loanOfferRequest);
     }

    private void setFinanceData() {
        // Stores the field text as typed, without the trim applied to the income param.
        UserPref.getInstance(LoanOfferActivity.this).putData("MONTHLY_INCOME",editTextIncome.getText().toString());
        UserPref.getInstance(LoanOfferActivity.this).putData("EMPLOYMENT_TYPE",employeeType);
    }
}
