/*
 * Shows the detail of one package request: on start and on each swipe-to-refresh it posts the
 * request_id and dsa_id from the launching intent to the interest-rate service. From the reply it
 * fills six summary text views from the firstrecord object and lists the result rows in a
 * RecyclerView. Control runs from chekInternet or the refresh listener into apiPackageDetailApi,
 * whose response callback rebuilds packageDetailList and hands it to setPackageDetailAdapter. The
 * progress dialog lives in the static UtilContant.dialog field, which both callbacks dismiss and
 * reset to null. A popup menu offers logout, which clears the stored dsa_id and restarts at the
 * login page.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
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
import com.beltafen.updatedcodedudemoney.LoginPages.LoginPage;
import com.beltafen.updatedcodedudemoney.ProjectAdapter.DetailPackageAdapter;
import com.beltafen.updatedcodedudemoney.ProjectFragments.LoanAmountFragment;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and menu icons and as the listener for its popup
 * menu.
 */
public class DetailPackageActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    TextView textViewInvestment,textViewRateOfInterest,textViewPackageName,textViewTenure,textViewSharePrice,textViewTotalAmount;
    RecyclerView packagedetailsRecyclerView;
    DetailPackageAdapter detailPackageAdapter;
    /**
     * One map per entry of the reply's result array, keyed id, interest, month, pay_status and
     * number; cleared and refilled on each successful load.
     */
    ArrayList<HashMap<String,String>> packageDetailList=new ArrayList<>();
    ImageView image_back,imageMenu;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the msg text of the last parsed reply; every parsed response overwrites it.
     */
    String message="";
    /**
     * Holds the formatted month of the row being parsed and has meaning only inside the parsing
     * loop.
     */
    String finalDate="";
    /**
     * Both values come from the launching intent's extras and are sent unchanged as POST
     * parameters on every load; getStringExtra gives null when an extra is absent.
     */
    String dsa_id="";
    String request_id="";
    /**
     * One-based row number written into each row's number key; after a load it equals the number
     * of rows.
     */
    int counter=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_package_detail);
        // init must run before the first load starts, because the response callback writes to the
        // views it looks up.
        init();
        dsa_id=getIntent().getStringExtra("dsa_id");
        request_id=getIntent().getStringExtra("request_id");
        chekInternet();
        setListener();

    }

    /**
     * Only the refresh gesture is wired here; the icon click listeners are set in init.
     */
    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InternetConnectionDetector.isNetworkAvailable(DetailPackageActivity.this)) {
                    apiPackageDetailApi();
                } else {
                    showToastSnackBar();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Runs the first load; unlike the refresh path it has no spinner to stop when offline.
     */
    private void chekInternet() {
        if (InternetConnectionDetector.isNetworkAvailable(DetailPackageActivity.this)) {
            apiPackageDetailApi();
        } else {
            showToastSnackBar();
        }

    }



    /**
     * Posts request_id and dsa_id through the app-wide Volley queue from MyBase and handles the
     * reply asynchronously, with the listeners running on the main thread so they can touch views
     * directly. The progress dialog shown first is closed by whichever listener runs.
     */
    private void apiPackageDetailApi() {
        UtilContant.progressDialog(DetailPackageActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/webservices/get_interest_rate_based_on_amount",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // The dialog is closed and the shared field set to null before
                            // parsing, so a parse failure below still leaves no dialog on screen.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            // getString throws JSONException for a missing key, so a reply lacking
                            // status or msg goes to the catch below and shows a generic error.
                            JSONObject object = new JSONObject(response);
                            final String status = object.getString("status");
                            message = object.getString("msg");
                            // Status arrives as text, and only the exact string true counts as
                            // success.
                            if (status.equals("true"))
                            {
                                // firstrecord is read as a string and parsed again, so the reply
                                // must hold a JSON object there, or a string of JSON object text.
                                JSONObject firstRecord = new JSONObject(object.getString("firstrecord"));

                                textViewInvestment.setText("Investment : "+firstRecord.getString("investment"));

                                textViewPackageName.setText("Package Name : "+firstRecord.getString("name"));
                                textViewRateOfInterest.setText("Rate of interest :"+firstRecord.getString("rate_of_interest")+" %");
                                // Example: years 2 and month 6 display as "Tenure : 2 years , 6
                                // months ".
                                textViewTenure.setText("Tenure : "+firstRecord.getString("years")+" years , "+firstRecord.getString("month")+" months ");
                                textViewSharePrice.setText("Share Price : "+firstRecord.getString("share_price"));
                                textViewTotalAmount.setText("Total Amount : "+firstRecord.getString("tot_amount"));

                                JSONArray jsonArray=object.getJSONArray("result");

                                // Clearing first keeps a refresh from appending to the rows of the
                                // previous load.
                                packageDetailList.clear();
                                // Row numbers restart with each reload of the list
                                counter=0;
                                for (int i=0;i<jsonArray.length();i++) {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // The row's raw month value is passed to
                                    // LoanAmountFragment.formatedDate with the pattern dd , MMM
                                    // yyyy, and the result is what the row stores under month.
                                    finalDate=LoanAmountFragment.formatedDate(jsonObject.getString("month"),
                                            "dd , MMM yyyy");
                                    hashMap.put("id", jsonObject.getString("id"));
                                    hashMap.put("interest", jsonObject.getString("interest"));
                                    hashMap.put("month", finalDate);
                                      // pay_status codes map to labels: 0 is Due, 1 is Paid, 2 is
                                      // Withdraw, and any other value, an empty one included,
                                      // becomes Cancel.
                                      if (jsonObject.getString("pay_status").equals("0"))
                                      {
                                          hashMap.put("pay_status","Due");
                                      }
                                      else if (jsonObject.getString("pay_status").equals("1"))
                                      {
                                          hashMap.put("pay_status","Paid");
                                      }
                                      else if (jsonObject.getString("pay_status").equals("2"))
                                      {
                                          hashMap.put("pay_status","Withdraw");
                                      }
                                      else
                                          {
                                              hashMap.put("pay_status","Cancel");
                                      }


                                    counter++;
                                    // Example: three result rows get the numbers 1, 2 and 3.
                                    hashMap.put("number",String.valueOf(counter));
                                    packageDetailList.add(hashMap);
                                }
                                // Also runs when the result array is empty, which leaves the list
                                // with no rows.
                                setPackageDetailAdapter();

                            }
                            else {
                                // On a false status the service msg is shown in a popup, and the
                                // list and summary views keep their previous content.
                                message=object.getString("msg");
                                UtilContant.popUpErrorMsg(DetailPackageActivity.this, message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any malformed or incomplete reply lands here, and the adapter is not
                            // rebuilt for it.
                            UtilContant.popUpErrorMsg(DetailPackageActivity.this, "Some Error Occurred");

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports both network failures and error HTTP statuses here; the dialog
                // and spinner are reset the same way as on success.
                error.printStackTrace();
                if (UtilContant.dialog != null) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                    swipeRefreshLayout.setRefreshing(false);
                }
                UtilContant.popUpErrorMsg(DetailPackageActivity.this, "Please try again");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("request_id", request_id);
                param.put("dsa_id",dsa_id);
                return param;
            }
        };

        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Each successful load attaches a new adapter and layout manager built on packageDetailList.
     */
    private void setPackageDetailAdapter() {
        detailPackageAdapter=new DetailPackageAdapter(DetailPackageActivity.this,packageDetailList);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(DetailPackageActivity.this);
        packagedetailsRecyclerView.setLayoutManager(linearLayoutManager);
        packagedetailsRecyclerView.setAdapter(detailPackageAdapter);

    }

    private void init() {

        textViewPackageName=findViewById(R.id.txtPackageName);
        textViewInvestment=findViewById(R.id.txtInvestment);
        textViewRateOfInterest=findViewById(R.id.txtRateOfInterest);
        textViewTenure=findViewById(R.id.txtTenure);
        textViewSharePrice=findViewById(R.id.txtSharePrice);
        textViewTotalAmount=findViewById(R.id.txtTotalAmount);
        packagedetailsRecyclerView=findViewById(R.id.recyclerView);
        imageMenu=findViewById(R.id.imgMenu);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);


        image_back=findViewById(R.id.iv_back);
        image_back.setOnClickListener(this);
        imageMenu.setOnClickListener(this);
    }
    /**
     * Anchors the offline notice to the refresh layout; the text colour is changed by looking up
     * the Material snackbar_text view inside the snackbar's own view.
     */
    private void showToastSnackBar() {
        Snackbar snackbar = Snackbar
                .make(swipeRefreshLayout, "No Internet Connection !!", Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });


        // Changing the color of snackbar text
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }
    /**
     * Anchors the logout menu to the menu icon; a selection comes back through onMenuItemClick.
     */
    private void optionDialog() {
        PopupMenu popupMenu=new PopupMenu(DetailPackageActivity.this,imageMenu);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.logout_menu);
        popupMenu.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.imgMenu:
                optionDialog();
                break;

        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Logout is the only item handled, and false is returned in every case.
        switch (id) {
            case R.id.logout:
                LogoutMenu();
                break;
        }
        return false;
    }

    /**
     * The confirmation reuses the loan confirm layout with its title and message text replaced.
     */
    private void LogoutMenu() {
        final Dialog logoutDialog = new Dialog(DetailPackageActivity.this);
        logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logoutDialog.setContentView(R.layout.loan_confirm_window);
        logoutDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        TextView textCancel = logoutDialog.findViewById(R.id.tvCancel);
        TextView tvOk = logoutDialog.findViewById(R.id.tvOK);
        TextView tvLoanMessage = logoutDialog.findViewById(R.id.txtLoanMsg);
        TextView tvTitle=logoutDialog.findViewById(R.id.tvTitle);
        tvLoanMessage.setText("Are you sure to logout ?");
        tvTitle.setText("Logout");
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                // Writing an empty string over dsa_id in UserPref means later reads of that key
                // get no id.
                UserPref.getInstance(DetailPackageActivity.this).putData("dsa_id","");
                Intent intent = new Intent(DetailPackageActivity.this, LoginPage.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // from the login page cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();

            }
        });
        logoutDialog.show();


    }
   
}
