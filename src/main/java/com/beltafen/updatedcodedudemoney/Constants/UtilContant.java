/*
 * Holds UI helpers shared by the form screens and runs two confirmation flows. The progress
 * spinner lives in the static field dialog: progressDialog replaces it, and each request's
 * response or error listener dismisses it and sets it back to null. confirmWindow builds the
 * two-button layout with only Cancel wired, and logoutDialog and confirmLoanPlan attach the OK
 * action. Loan confirmation runs in this order: OK is tapped, the network is checked, a POST is
 * sent with the stored user_id and AUTH_TOKEN, and a true reply stores LOAN_ID and CURRENT_STATUS
 * and restarts the task on InformationUser.
 */
package com.beltafen.updatedcodedudemoney.Constants;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beltafen.updatedcodedudemoney.MyBase;
import com.beltafen.updatedcodedudemoney.LoginPages.LoginPage;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationUser;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogs, popups and the snackbar that every screen shares, and the two confirmations that
 * several screens start (logout, loan plan).
 */
public class UtilContant {

    /**
     * Set by progressDialog and reset to null by the listeners; each new call overwrites the
     * reference to the previous spinner.
     */
    public static ProgressDialog dialog;
    /**
     * The most recently built error popup; every popUpErrorMsg call replaces it.
     */
    public static Dialog dialog_error;

    public static void progressDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait....");
        // Not cancelable, so the spinner stays on screen until a listener dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void popUpErrorMsg(Context context, String message) {
        if (context == null) return;   // a fragment's answer that came after it left its activity
        dialog_error = new Dialog(context);
        dialog_error.setContentView(R.layout.dialog_error);
        // Full width with height fitted to the content; the transparent decor view leaves only the
        // layout's own background visible.
        dialog_error.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_error.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        TextView errorMessage = dialog_error.findViewById(R.id.error_message);
        errorMessage.setText(message);
        // The close button captures this local dialog rather than the static field, so a later
        // popup that replaces dialog_error cannot change which dialog this button closes.
        final Dialog shown = dialog_error;
        dialog_error.findViewById(R.id.icon_close1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }
        });
        dialog_error.show();
    }

    public static void showSnackBar(View view) {
        Snackbar snackbar = Snackbar.make(view, "No Internet Connection !!", Snackbar.LENGTH_LONG);
        // snackbar_text is the Material library's id for the message TextView inside the snackbar,
        // recoloured white here.
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(view.getResources().getColor(R.color.white));
        snackbar.show();
    }

    public static void logoutDialog(final Activity activity) {
        final Dialog logoutDialog = confirmWindow(activity, "Logout", "Are you sure to logout ?");
        logoutDialog.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                UserPref userPref = UserPref.getInstance(activity);
                // Keys are overwritten with empty strings, not removed; getData returns "" for
                // unset keys too, so readers treat both cases the same.
                for (String key : new String[]{"user_id", "MOBILE_NUMBER", "CURRENT_STATUS", "AUTH_TOKEN", "LOAN_ID",
                        "OTP", "USERNAME", "USER_PASSWORD", "EMPLOYMENT_TYPE", "MONTHLY_INCOME"}) {
                    userPref.putData(key, "");
                }
                Intent intent = new Intent(activity, LoginPage.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot
                // return to the forms after logout.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        logoutDialog.show();
    }

    /**
     * Only shows the dialog; nothing is sent until OK is tapped.
     */
    public static void confirmLoanPlan(final Context context, final String loanId) {
        final Dialog confirmDialog = confirmWindow(context, "Confirm Loan", "Are you sure to apply for this loan ?");
        confirmDialog.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (InternetConnectionDetector.isNetworkAvailable(context)) {
                    confirmLoanPlanService(context, loanId);
                } else {
                    // The cast needs an Activity context here, because the snackbar is anchored to
                    // the activity's content root.
                    Activity activity = (Activity) context;
                    showSnackBar(activity.findViewById(android.R.id.content));
                }
            }
        });
        confirmDialog.show();
    }

    private static void confirmLoanPlanService(final Context context, final String loanId) {
        progressDialog(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://loans.example/webservices/confirm_loan_plan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so the spinner also closes when the reply
                            // is not valid JSON.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("true")) {
                                // A true reply must carry both loan_id and current_status; a
                                // missing key throws JSONException and ends in the generic popup.
                                UserPref.getInstance(context).putData("LOAN_ID", object.getString("loan_id"));
                                UserPref.getInstance(context).putData("CURRENT_STATUS", object.getString("current_status"));
                                Intent intent = new Intent(context, InformationUser.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            } else {
                                popUpErrorMsg(context, object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            popUpErrorMsg(context, "Something Went Wrong");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network and HTTP failures arrive here; Volley delivers each request to only one
                // of the two listeners.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                popUpErrorMsg(context, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the body, so the credentials are read at
                // send time, not when the dialog was shown.
                params.put("user_id", UserPref.getInstance(context).getData("user_id"));
                params.put("auth_token", UserPref.getInstance(context).getData("AUTH_TOKEN"));
                params.put("loan_id", loanId);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Returns the dialog unshown with only Cancel wired; callers attach OK and call show().
     */
    private static Dialog confirmWindow(Context context, String title, String message) {
        final Dialog confirmDialog = new Dialog(context);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.loan_confirm_window);
        confirmDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        ((TextView) confirmDialog.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) confirmDialog.findViewById(R.id.txtLoanMsg)).setText(message);
        confirmDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        return confirmDialog;
    }
}
