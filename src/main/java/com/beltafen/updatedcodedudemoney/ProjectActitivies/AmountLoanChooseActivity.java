/*
 * Lets the user pick a loan amount between a fixed minimum and a maximum fetched from the server,
 * shows the monthly interest and EMI for that amount, and submits the choice. On create, the
 * stored user id and auth token are read, views are bound, and a POST fetches the maximum amount,
 * interest rate and term; its success handler fills the labels, sets the seek bar range and shows
 * an eligibility dialog. Seek bar drags and the plus and minus images move currentValue in steps
 * of 500, and changes recompute EMI and interest through calculateEmiAndInterest. Apply checks the
 * minimum, asks for confirmation, then posts the plan and moves on to the personal-information
 * screen. Progress dialogs live in UtilContant's shared dialog field, which each response handler
 * dismisses and sets to null.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the seek bar, for view clicks (routed by view id in
 * onClick) and for the options popup menu.
 */
public class AmountLoanChooseActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Currency symbol from string resources, assigned in openCongratsAlert once a maximum amount
     * has arrived, then used as the prefix of amount labels.
     */
    String rupee;
    TextView tv_LoanAmount, tv_MaxLoanAmount, tv_MinLoanAmount, tv_TotalMonths, tv_LoanError, tv_Note;
    SeekBar loanSeekBar;
    TextView tv_interest_monthly, tv_emi_monthly;
    /**
     * Loan figures in whole numbers: months_total is years * 12 + months from the server,
     * rateOfInterest is a percentage, and the interest and EMI values are recomputed by
     * calculateEmiAndInterest.
     */
    int interest_total, interest_monthly, emi_monthly, months_total, months, years, rateOfInterest;
    ImageView iv_IncreaseAmt, iv_DecreaseAmt, iv_Option;
    String User_ID, auth_token;
    Button bt_Apply;
    /**
     * amount_max_loan stays "" until a successful response fills it, and several handlers test for
     * "" to tell whether the range is known; amount_min_loan is set to "1000" in onCreate.
     */
    String amount_max_loan = "", amount_min_loan = "", loan_id = "";
    /**
     * The selected loan amount, which the confirm dialog shows and the plan request sends.
     */
    int currentValue = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    String txtmessage;
    ScrollView scrollView;
    TextView bt_close1;
    TextView tv_error;
    /**
     * True for two seconds after a first back press, so that a second press within that time
     * exits.
     */
    private boolean doubleBack = false;
    private boolean closeActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_plan);

        amount_min_loan = "1000";
        // Loan id saved earlier in preferences, sent only with the plan request.
        loan_id = UserPref.getInstance(AmountLoanChooseActivity.this).getData("LOAN_ID");

        // init must run before checkInternet, because the request reads User_ID and auth_token and
        // touches views that init looks up.
        init();
        checkInternet();
        setListener();
    }

    private void setListener() {
        // Pull-to-refresh fetches the range again; without a network no request runs, so the
        // spinner is stopped here, since no response handler will stop it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InternetConnectionDetector.isNetworkAvailable(AmountLoanChooseActivity.this)) {
                    apiGettingMaxLoanAmountService();
                } else {
                    showToastSnackBar(swipeRefreshLayout);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    // Check network connection
    private void checkInternet() {
        // First load of the loan range when the screen opens.
        if (InternetConnectionDetector.isNetworkAvailable(this)) {
            apiGettingMaxLoanAmountService();
        } else {
            // No refresh spinner was started on this path, so only the snackbar is shown.
            showToastSnackBar(swipeRefreshLayout);
        }
    }

    // Showing snackbar for no network
    public void showToastSnackBar(SwipeRefreshLayout scrollView) {
        // The action has empty text and a no-op listener, so the bar just shows the message and
        // goes away after the long duration.
        Snackbar snackbar = Snackbar.make(
                scrollView, "No Internet Connection !!", Snackbar.LENGTH_LONG).setAction("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        View sbView = snackbar.getView();
        // The message view is found by the Material snackbar_text id so that its colour can be set
        // to white.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#ffffff"));
        snackbar.show();
    }

    // DETERMINE MAX LOAN AMOUNT
    private void apiGettingMaxLoanAmountService() {
        // Shows the progress dialog that UtilContant keeps in its static dialog field; both
        // callbacks below dismiss it through that field.
        UtilContant.progressDialog(this);
        StringRequest loanRequest = new StringRequest(Request.Method.POST, "https://loans.example/api/webservices/request_loan_amount",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The refresh spinner is stopped only inside this check, that is, only
                            // when the progress dialog is still held.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            if (response != null) {
                                JSONObject object = new JSONObject(response);
                                Log.d("LoanFragment Response", "" + response);

                                // msg is read before status, so a response without msg goes
                                // straight to the catch and shows the generic error.
                                txtmessage = object.getString("msg");

                                // Status is compared as the text "true", not as a JSON boolean.
                                if (object.getString("status").equals("true")) {

                                    // getString turns a nested object into its JSON text as well,
                                    // so this parse works whether loan_detail arrives as an object
                                    // or as a JSON string.
                                    JSONObject jsonObject = new JSONObject(object.getString("loan_detail"));

                                    // Integer.parseInt throws NumberFormatException on a
                                    // non-integer value, which the handler below also catches.
                                    rateOfInterest = Integer.parseInt(jsonObject.getString("rate_of_interest"));
                                    years = Integer.parseInt(jsonObject.getString("years"));
                                    months = Integer.parseInt(jsonObject.getString("month"));

                                    // Total term in months, for example 1 year and 6 months gives
                                    // 1 * 12 + 6 = 18; calculateEmiAndInterest divides by it.
                                    months_total = years * 12 + months;

                                    // Maximum amount as text, which may be an integer or a
                                    // decimal; openCongratsAlert parses both forms.
                                    amount_max_loan = object.getString("result");

                                    if (!amount_max_loan.equals("")) {
                                        openCongratsAlert();
                                    }

                                } else {
                                    // A failed status shows the server's message in a dialog whose
                                    // close icon is hidden.
                                    popUpErrorMsgNoClose(txtmessage);
                                }
                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(AmountLoanChooseActivity.this, "Something Went Wrong");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On a network error the dialog is dismissed only if it is still showing,
                        // then a retry message is shown.
                        if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                            UtilContant.dialog.dismiss();
                            UtilContant.dialog = null;
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        UtilContant.popUpErrorMsg(AmountLoanChooseActivity.this, "Please try again");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", User_ID);
                params.put("auth_token", auth_token);

                return params;
            }
        };
        // Queued on the app-wide Volley queue held by MyBase; the callbacks run on the main
        // thread, so they can touch views.
        MyBase.getInstance().addToRequestQueue(loanRequest);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Change password opens ForgotPassword and then falls through to return false, while
        // logout shows the logout dialog and returns true.
        switch (menuItem.getItemId()) {
            case R.id.chnage_pwd:
                Intent reset = new Intent(AmountLoanChooseActivity.this, ForgotPassword.class);
                startActivity(reset);
                break;
            case R.id.logout:
                UtilContant.logoutDialog(AmountLoanChooseActivity.this);
                return true;
        }
        return false;
    }

    private void init() {

        // Credentials are read here, before checkInternet builds the first request that sends
        // them.
        User_ID = UserPref.getInstance(AmountLoanChooseActivity.this).getData("user_id");
        auth_token = UserPref.getInstance(AmountLoanChooseActivity.this).getData("AUTH_TOKEN");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        tv_MaxLoanAmount = findViewById(R.id.txtMaxLoanAmount);
        tv_MinLoanAmount = findViewById(R.id.txtMinLoanAmount);
        tv_TotalMonths = findViewById(R.id.txtTotalMonths);
        tv_Note = findViewById(R.id.txtNote);
        tv_LoanError = findViewById(R.id.txtLoanError);
        loanSeekBar = findViewById(R.id.seekBar);
        tv_LoanAmount = findViewById(R.id.txtLoanAmount);
        bt_Apply = findViewById(R.id.btnApply);
        tv_interest_monthly = findViewById(R.id.txtMonthly_interest);
        tv_emi_monthly = findViewById(R.id.txtMonthly_emi);
        scrollView = findViewById(R.id.scrollView);

        iv_DecreaseAmt = findViewById(R.id.imgDecreaseAmt);
        iv_IncreaseAmt = findViewById(R.id.imgIncreaseAmt);
        iv_Option = findViewById(R.id.imgOption);

        iv_DecreaseAmt.setOnClickListener(this);
        iv_IncreaseAmt.setOnClickListener(this);
        bt_Apply.setOnClickListener(this);
        iv_Option.setOnClickListener(this);

        // The seek bar reports to onProgressChanged and onStopTrackingTouch below.
        loanSeekBar.setOnSeekBarChangeListener(this);
    }

    private void openoptionDialog() {
        // The popup is anchored to the options image, and its item clicks go to onMenuItemClick.
        PopupMenu popup = new PopupMenu(AmountLoanChooseActivity.this, iv_Option);
        popup.setOnMenuItemClickListener(AmountLoanChooseActivity.this);
        popup.inflate(R.menu.popup_menu);
        popup.show();
    }

    /**
     * Shows a confirmation dialog for currentValue; only OK goes on to submit the plan.
     */
    public void LoanPlanconfirm() {
        final Dialog dialog;
        dialog = new Dialog(AmountLoanChooseActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loan_confirm_window);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        TextView cancelbt = dialog.findViewById(R.id.tvCancel);
        TextView okbt = dialog.findViewById(R.id.tvOK);

        TextView txtMessage = dialog.findViewById(R.id.txtLoanMsg);
        // The message joins the currency symbol and the amount, for example the symbol followed by
        // 25000 and a question mark.
        txtMessage.setText("Are you sure to get loan of " + rupee + " " + String.valueOf(currentValue) + " ?");

        okbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The network is checked again at OK time, because it may have dropped since Apply
                // was pressed.
                if (InternetConnectionDetector.isNetworkAvailable(AmountLoanChooseActivity.this)) {
                    callChoosePlanService();
                } else {
                    showToastSnackBar(swipeRefreshLayout);
                }
            }
        });
        cancelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callChoosePlanService() {
        UtilContant.progressDialog(AmountLoanChooseActivity.this);
        // Submits the chosen plan; the response handler below decides whether to move on.
        StringRequest loanRequestCall = new StringRequest(Request.Method.POST, "https://loans.example/api/webservices/user_loan_request", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                    }

                    JSONObject object = new JSONObject(response);
                    txtmessage = object.getString("msg");

                    if (object.getString("status").equals("true")) {
                        // The server's current_status is saved to preferences for use after this
                        // screen.
                        UserPref.getInstance(AmountLoanChooseActivity.this).putData("CURRENT_STATUS", object.getString("current_status"));

                        Toast.makeText(AmountLoanChooseActivity.this, "Loan amount confirmed successfully", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(AmountLoanChooseActivity.this, InformationPersonalActivity.class);
                        // NEW_TASK with CLEAR_TASK replaces the whole task, so back from the next
                        // screen does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);

                    } else {
                        // A failed status shows the server's own message.
                        UtilContant.popUpErrorMsg(AmountLoanChooseActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(AmountLoanChooseActivity.this, "Something Went Wrong");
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
                UtilContant.popUpErrorMsg(AmountLoanChooseActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Amount, EMI and interest are sent as last computed by calculateEmiAndInterest,
                // together with the months_total term.
                params.put("amount", String.valueOf(currentValue));
                params.put("monthly_emi", String.valueOf(emi_monthly));
                params.put("monthly_interest", String.valueOf(interest_monthly));
                params.put("user_id", User_ID);
                params.put("auth_token", auth_token);
                params.put("loan_id", loan_id);
                // The term shown and used for the EMI.
                params.put("months", String.valueOf(months_total));

                return params;
            }
        };

        MyBase.getInstance().addToRequestQueue(loanRequestCall);
    }

    public void popUpErrorMsgNoClose(String msg) {
        // The dialog is kept in UtilContant's shared dialog_error field; touches outside it do not
        // dismiss it and its close icon is hidden below.
        UtilContant.dialog_error = new Dialog(AmountLoanChooseActivity.this);
        UtilContant.dialog_error.setContentView(R.layout.dialog_error);
        UtilContant.dialog_error.setCanceledOnTouchOutside(false);
        UtilContant.dialog_error.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        UtilContant.dialog_error.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        tv_error = UtilContant.dialog_error.findViewById(R.id.error_message);
        tv_error.setText(msg);

        bt_close1 = UtilContant.dialog_error.findViewById(R.id.icon_close1);
        bt_close1.setVisibility(View.GONE);
        UtilContant.dialog_error.show();
    }

    @Override
    public void onBackPressed() {
        // Entries on the fragment back stack are popped first; only with an empty stack does the
        // double-press rule apply.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else if (getFragmentManager().getBackStackEntryCount() == 0) {
            // A second press while doubleBack is still set performs the normal back and leaves the
            // screen.
            if (doubleBack) {
                super.onBackPressed();
                return;
            }
            this.doubleBack = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // The handler is tied to the main thread's looper and clears the flag 2000 ms later,
            // ending the window for the second press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBack = false;
                }
            }, 2000);
        } else
            finish();
    }

    // OPEN ALERT DIALOG if Loan amount available
    private void openCongratsAlert() {
        // The limits are shown before any parsing, using the raw text from the server.
        tv_MinLoanAmount.setText("Min Rs. " + amount_min_loan);
        tv_MaxLoanAmount.setText("Max Rs. " + amount_max_loan);
        tv_Note.setText("(*) Note : Loan amount should be greater than " + amount_min_loan);

        double amtrs = 0.0;
        if (!amount_max_loan.equals("")) {
            rupee = getResources().getString(R.string.Rs);
            tv_LoanAmount.setText(rupee + " " + amount_max_loan);

            try {
                // amtrs is parsed as a double before the integer parse is tried, so it keeps its
                // value even when the integer path fails.
                amtrs = Double.parseDouble(amount_max_loan);
                // Integer text is used directly; decimal text such as "25000.50" makes parseInt
                // throw, and the fallback truncates it to 25000.
                loanSeekBar.setMax(Integer.parseInt(amount_max_loan));
                loanSeekBar.setProgress(Integer.parseInt(amount_max_loan));
                currentValue = Integer.parseInt(amount_max_loan);
            } catch (Exception e) {
                try {
                    loanSeekBar.setMax((int) Double.parseDouble(amount_max_loan));
                    loanSeekBar.setProgress((int) Double.parseDouble(amount_max_loan));
                    currentValue = (int) Double.parseDouble(amount_max_loan);
                } catch (Exception q) {
                }
            }
            // Computes the first EMI and interest, for the maximum amount.
            calculateEmiAndInterest();
        } else {
            Toast.makeText(AmountLoanChooseActivity.this, "Please check internet connection", Toast.LENGTH_SHORT).show();
        }

        // A maximum above 1000 shows the eligibility message with both limits; 1000 or less, or an
        // unparsable value, shows the sorry layout instead.
        if (amtrs > 1000) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.simple_dialog);

            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            Button ok_dialog = dialog.findViewById(R.id.btnOk);

            txtMessage.setText("You’re eligible for a customizable loan of any amount between Rs. " + amount_min_loan + " and " + "Rs. " + amount_max_loan);
            ok_dialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sory_dialog);
            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            Button ok_dialog = dialog.findViewById(R.id.btnOk);

            ok_dialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Also runs when setProgress is called from code, so programmatic changes are snapped and
        // relabelled here too.
        if (!amount_max_loan.equals("")) {
            // Snap the amount down to steps of 500
            progress = progress / 500;
            progress = progress * 500;
            currentValue = progress;
            tv_LoanAmount.setText(rupee + " " + String.valueOf(progress));

            // Icon states: plus is active below the maximum and inactive at it, and minus is
            // active above zero and inactive at zero.
            if (currentValue < (int) Double.parseDouble(amount_max_loan)) {
                iv_IncreaseAmt.setImageResource(R.drawable.ic_selected_add);
            }
            if (currentValue == 0) {
                iv_DecreaseAmt.setImageResource(R.drawable.ic_unselected_minus);
            }
            if (currentValue == (int) Double.parseDouble(amount_max_loan)) {
                iv_IncreaseAmt.setImageResource(R.drawable.ic_unselected_add);
            }
            if (currentValue > 0) {
                iv_DecreaseAmt.setImageResource(R.drawable.ic_selected_minus);
            }
        } else {
            // Without a known maximum, dragging changes only the bar, and this toast is shown
            // instead.
            Toast.makeText(AmountLoanChooseActivity.this, "Check internet or cibble score is not assign", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // EMI and interest are recomputed once the finger lifts, not on every step of a drag.
        if (!amount_max_loan.equals("")) {
            calculateEmiAndInterest();
        }
    }

    /**
     * Flat interest: the rate is applied once to the amount for the whole term, then spread over
     * months_total with integer division. For example 25000 at 12 over 18 months gives
     * interest_total 3000, interest_monthly 166 and emi_monthly 28000 / 18 = 1555. A term of zero
     * months would make these divisions throw.
     */
    private void calculateEmiAndInterest() {
        // Reads currentValue, the snapped amount shown and sent, not the unsnapped seek bar progress.
        interest_total = (currentValue * rateOfInterest) / 100;
        interest_monthly = interest_total / months_total;
        emi_monthly = (currentValue + interest_total) / months_total;
        tv_emi_monthly.setText(String.valueOf(emi_monthly));
        tv_interest_monthly.setText(String.valueOf(interest_monthly));
        tv_TotalMonths.setText(String.valueOf(months_total) + " months");
    }


    @Override
    public void onClick(View v) {
        // Dispatches the click on the id of the clicked view.
        switch (v.getId()) {
            case R.id.imgOption:
                openoptionDialog();
                break;

            case R.id.imgIncreaseAmt:

                if (InternetConnectionDetector.isNetworkAvailable(this)) {
                    if (!amount_max_loan.equals("")) {

                        // At the maximum, a plus press only updates the icons and leaves the
                        // amount as it is.
                        if (currentValue == (int) Double.parseDouble(amount_max_loan)) {
                            iv_IncreaseAmt.setImageResource(R.drawable.ic_unselected_add);
                            iv_DecreaseAmt.setImageResource(R.drawable.ic_selected_minus);
                        } else {
                            iv_DecreaseAmt.setImageResource(R.drawable.ic_selected_minus);
                            // setProgress caps the value at the bar's maximum and calls
                            // onProgressChanged whenever the progress changes, which snaps
                            // currentValue again and relabels it with the currency prefix before
                            // calculateEmiAndInterest runs.
                            currentValue = currentValue + 500;
                            tv_LoanAmount.setText(String.valueOf(currentValue));
                            loanSeekBar.setProgress(currentValue);

                            calculateEmiAndInterest();
                        }

                    } else {
                        // With no maximum known, the plus image is made unclickable.
                        iv_IncreaseAmt.setClickable(false);
                        Toast.makeText(AmountLoanChooseActivity.this, "Cibble score is not assign", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showToastSnackBar(swipeRefreshLayout);
                }
                break;
            case R.id.imgDecreaseAmt:
                if (InternetConnectionDetector.isNetworkAvailable(this)) {
                    // At zero, a minus press only updates the icons; unlike plus, this branch does
                    // not check for a known maximum.
                    if (currentValue == 0) {
                        iv_DecreaseAmt.setImageResource(R.drawable.ic_unselected_minus);
                        iv_IncreaseAmt.setImageResource(R.drawable.ic_selected_add);

                    } else {
                        currentValue = currentValue - 500;
                        tv_LoanAmount.setText(String.valueOf(currentValue));
                        loanSeekBar.setProgress(currentValue);
                        iv_IncreaseAmt.setImageResource(R.drawable.ic_selected_add);

                        calculateEmiAndInterest();
                    }
                } else {
                    showToastSnackBar(swipeRefreshLayout);
                }
                break;

            case R.id.btnApply:
                if (InternetConnectionDetector.isNetworkAvailable(this)) {

                    // The minimum is inclusive, so 1000 passes while 500 shows the error text.
                    if (currentValue < Integer.parseInt(amount_min_loan)) {
                        tv_LoanError.setVisibility(View.VISIBLE);
                        tv_LoanError.setText(" Please select loan amount greater than " + amount_min_loan);
                    } else {
                        // Opens the confirmation dialog; the error text is hidden once the amount
                        // passes the check.
                        LoanPlanconfirm();
                        tv_LoanError.setVisibility(View.GONE);
                    }
                } else {
                    showToastSnackBar(swipeRefreshLayout);
                }
                break;

            default:
                break;
        }
    }
}
