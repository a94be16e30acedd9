/*
 * Fetches the user's loan offers from the view_loan_offers service when the screen opens and on
 * each swipe-to-refresh, keeps only entries whose status is "1", and lists them in a RecyclerView
 * through UserLoadAdapter. Each kept entry becomes a map of strings in loanitemList. In that map
 * the invest value is replaced by invest multiplied by share_price, and the top-level
 * current_status is copied into every row. A new adapter is built after each successful load. When
 * no fragment is on the back stack, leaving takes two back presses within two seconds.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import com.beltafen.updatedcodedudemoney.ProjectAdapter.UserLoadAdapter;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************************************************************/
//                                                       Class Description
//  View all the Updated Loan Offer--------------------
/**************************************************************************************************************************/
public class OffersLoanView extends Activity {
    private RecyclerView loanrecyclerView;
    String  User_ID;
    String authrizationToken,message;
    LinearLayout  linear;
    /**
     * Filled by the response handler and handed to the adapter; cleared whenever any response
     * arrives.
     */
    ArrayList<HashMap<String, String>> loanitemList = new ArrayList<>();
    private UserLoadAdapter userLoadAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Scratch values for the entry being parsed; they hold whatever the last kept entry contained.
     */
    double share_price,invest;
    String desireLoanAmount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_product_details);
        init();
        checkInternet();
        // The refresh listener is registered after the first fetch has been started, so only later
        // pulls trigger it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InternetConnectionDetector.isNetworkAvailable(OffersLoanView.this)){
                    apiViewLoanOfferService();
                }
                else {
                    openSnackBar();
                    // No request is made here, so the spinner has to be stopped by hand or it
                    // would keep spinning.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
    private void checkInternet(){
        if (InternetConnectionDetector.isNetworkAvailable(this)){
            apiViewLoanOfferService();
        }else {
            openSnackBar();
        }
    }
    private void init() {
        authrizationToken = UserPref.getInstance(this).getData("AUTH_TOKEN");
        User_ID = UserPref.getInstance(this).getData("user_id");
        swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout);
        loanrecyclerView=findViewById(R.id.recycler_view);
        linear=findViewById(R.id.linear);
    }
    /*   -------------------------------------------Open Snackbar if No internet is Found----------------------------------------------*/
    private void openSnackBar() {
        // The action has an empty label and an empty click handler, so the snackbar only shows
        // text and hides itself after the long duration.
        Snackbar snackbar = Snackbar
                .make(swipeRefreshLayout, "No Internet Connection !!", Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // The text is recoloured through the snackbar's own text view, which is found by the
        // snackbar_text id.
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }
    private boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        // Fragments on the framework back stack are popped first; the press-twice rule applies
        // only when the stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            // After a first press the flag stays set for 2000 ms, so a second press within that
            // window calls super.onBackPressed and leaves.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }
    /*----------------------------------------view loan offers Web Service------------*/
    private void apiViewLoanOfferService() {
        // Shows a progress dialog that both handlers dismiss. A pull-to-refresh and the initial
        // load use this same request.
        UtilContant.progressDialog(this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://loans.example/webservices/view_loan_offers", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                        // The refresh spinner is stopped only inside this branch, that is, only
                        // when a dialog was still showing.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // The list is cleared before parsing, so a failure status or a parse error
                    // leaves it empty.
                    loanitemList.clear();
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("status");
                    // "msg" is read before the status is checked, so even a "true" response
                    // without "msg" throws and shows the generic error.
                    message=obj.getString("msg");
                    if (result.equals("true")) {
                        JSONArray jarry = obj.getJSONArray("result");
                        for (int i = 0; i < jarry.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            JSONObject obj1 = jarry.getJSONObject(i);
                            String status=obj1.getString("status");
                            // Entries whose status is anything other than "1" are skipped and
                            // never reach the list.
                            if (status.equals("1")){
                                hashMap.put("loan_id", obj1.getString("loan_id"));
                                hashMap.put("name", obj1.getString("name"));
                                hashMap.put("share_price", obj1.getString("share_price"));
                                hashMap.put("rate_of_interest", obj1.getString("rate_of_interest"));
                                hashMap.put("years", obj1.getString("years"));
                                hashMap.put("month", obj1.getString("month"));
                                hashMap.put("desc", obj1.getString("desc"));
                                hashMap.put("image", obj1.getString("image"));
                                // Both values come as strings and are parsed to doubles before
                                // they are multiplied.
                                invest = Double.parseDouble(obj1.getString("invest"));
                                share_price= Double.parseDouble(obj1.getString("share_price"));
                                // Written out in full without a trailing ".0": invest 5 and
                                // share_price 1000 give "5000", and 2.5 times 1000.5 gives "2501.25".
                                desireLoanAmount = BigDecimal.valueOf(invest*share_price).stripTrailingZeros().toPlainString();
                                hashMap.put("invest", desireLoanAmount);
                                // current_status comes from the outer response object, not from
                                // the entry, so every row gets the same value.
                                hashMap.put("current_status", obj.getString("current_status"));
                                loanitemList.add(hashMap);
                            }
                        }
                        // The adapter is set even when no entry passed the filter, which shows an
                        // empty list.
                        setViewLoanOfferAdapter();
                    }else {
                        message = obj.getString("msg");
                        // On a failure status the list has already been cleared, but the old
                        // adapter stays attached until the next successful load.
                        UtilContant.popUpErrorMsg(OffersLoanView.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(OffersLoanView.this, "Some Error Occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (UtilContant.dialog != null) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A network or HTTP failure leaves the current list in place and shows a retry
                // prompt.
                UtilContant.popUpErrorMsg(OffersLoanView.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The request is identified only by the token and user id read once in init().
                params.put("auth_token", authrizationToken);
                params.put("user_id", User_ID);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(request);
    }
    // adapter set to data from the service
    private void setViewLoanOfferAdapter() {
        // A new adapter is built over the shared list on each load instead of updating the
        // existing one.
        userLoadAdapter = new UserLoadAdapter(this, loanitemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        loanrecyclerView.setLayoutManager(layoutManager);
        loanrecyclerView.setAdapter(userLoadAdapter);
        // The layout animation is set and scheduled after the adapter, so the rows slide in from
        // the right on every load or refresh.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_right);
        loanrecyclerView.setLayoutAnimation(controller);
        loanrecyclerView.getAdapter().notifyDataSetChanged();
        loanrecyclerView.scheduleLayoutAnimation();
    }
}
