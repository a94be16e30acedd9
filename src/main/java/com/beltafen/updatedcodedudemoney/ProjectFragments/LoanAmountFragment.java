/*
 * Loads one loan's summary and its installment schedule from a web service and shows them as
 * header lines plus a RecyclerView table. onCreateView binds the views and reads the loan id, user
 * id and token from UserPref. If a network is available it sends the request right away, and
 * pull-to-refresh repeats the same call. On a "true" status the listener fills the header from
 * loan_detail. It then rebuilds loanDataparam from the result array, one map per installment with
 * a running number, and setAdapter installs a fresh ViewTableAdapter over that list. Failures go
 * to UtilContant.popUpErrorMsg. formatedDate turns server yyyy-MM-dd values into display text.
 */
package com.beltafen.updatedcodedudemoney.ProjectFragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.beltafen.updatedcodedudemoney.ProjectAdapter.ViewTableAdapter;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanAmountFragment extends Fragment {
    View mview;
    TextView txtLoanAMount, txtLoanType, txtRateOfInterest, txtTenure, txtDateOfBegining;
    RecyclerView recyclerView;
    SwipeRefreshLayout RefreshSwipe;
    String User_ID, auth_token;
    String message;
    /**
     * One map per installment row, with keys id, monthly_emi, monthly_interest, created_at, status
     * and number. It is cleared on each successful load, so a refresh replaces the rows instead of
     * appending to them.
     */
    ArrayList<HashMap<String, String>> loanDataparam = new ArrayList<>();
    /**
     * 1-based row number written into each map's "number"; reset to 0 at the start of each
     * successful load.
     */
    int counter = 0;
    /**
     * Holds "" until onCreateView reads the stored value. getParams sends whatever this field
     * holds when the request goes out.
     */
    String loan_id = "";
    String formattedDate = "";
    String beginingDate = "";

    public LoanAmountFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mview = inflater.inflate(R.layout.fragment_loan, container, false);

        /*Initialize View Controls*/
        initializeViewControls();
        // These three fields are read before the first request because getParams copies them into
        // the POST body.
        loan_id = UserPref.getInstance(getActivity()).getData("LOAN_ID");
        User_ID = UserPref.getInstance(getActivity()).getData("user_id");
        auth_token = UserPref.getInstance(getActivity()).getData("AUTH_TOKEN");
        /*It will make sure internet is available*/
        if (InternetConnectionDetector.isNetworkAvailable(getActivity())) {
            /*Request for loan data*/
            apiGetLoanDetailService();
        } else {
            showSnackBar();
        }

        /*Swipe to refresh for loan data from server*/
        RefreshSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped here at once. With one, the response or
                // error listener stops it.
                if (InternetConnectionDetector.isNetworkAvailable(getActivity())) {
                    apiGetLoanDetailService();
                } else {
                    showSnackBar();
                    RefreshSwipe.setRefreshing(false);
                }
            }
        });

        return mview;
    }

    /*Initialize View Controls*/
    private void initializeViewControls() {
        txtLoanAMount = mview.findViewById(R.id.txtLoanAMount);
        txtLoanType = mview.findViewById(R.id.txtLoanType);
        txtRateOfInterest = mview.findViewById(R.id.txtRateOfInterest);
        txtTenure = mview.findViewById(R.id.txtTenure);
        txtDateOfBegining = mview.findViewById(R.id.txtDateOfBegining);

        recyclerView = mview.findViewById(R.id.recyclerViewMovieList);
        RefreshSwipe = mview.findViewById(R.id.swipeRefreshLayout);
    }

    /*Show Internet Connection SnackBar*/
    private void showSnackBar() {
        // Anchored to the swipe layout, which initializeViewControls must have bound first.
        Snackbar snackbar = Snackbar.make(RefreshSwipe, "No Internet Connection !!", Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        View view = snackbar.getView();
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /*API call for Loan detail*/
    private void apiGetLoanDetailService() {
        UtilContant.progressDialog(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/webservices/user_installments",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The refresh spinner is turned off together with the progress dialog,
                            // inside this check.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                                RefreshSwipe.setRefreshing(false);
                            }
                            JSONObject jsonObject = new JSONObject(response);

                            String status = jsonObject.getString("status");
                            // "msg" is read before the status branch. A reply without it throws
                            // into the catch even when status is "true".
                            message = jsonObject.getString("msg");

                            if (status.equals("true")) {

                                // Emptying the list and counter before parsing keeps a refresh
                                // from duplicating rows or continuing the old numbering.
                                loanDataparam.clear();
                                counter = 0;
                                /*
                                 * JSON Object - Loan Data
                                 * Using these data will set on below data on this screen
                                 * */
                                JSONObject jsonLoanData = new JSONObject(jsonObject.getString("loan_detail"));

                                /*
                                 * LOan Data
                                 * */
                                txtLoanAMount.setText("Loan Amount : " + jsonLoanData.getString("amount"));
                                txtLoanType.setText("Loan Type : " + jsonLoanData.getString("name"));
                                txtRateOfInterest.setText("Rate of interest : " + jsonLoanData.getString("rate_of_interest") + " %(Flat)");
                                // With years "2" and month "6" the label reads "Tenure : 2 years ,
                                // 6 months ".
                                txtTenure.setText("Tenure : " + jsonLoanData.getString("years") + " years , " + jsonLoanData.getString("month") + " months ");
                                /*
                                 * Emi List Data
                                 * */
                                JSONArray jsonArrayGetEmiData = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArrayGetEmiData.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();

                                    JSONObject jsonObject_user = jsonArrayGetEmiData.getJSONObject(i);
                                    // The label is overwritten on each pass, so it ends with the
                                    // last entry's date. With an empty array it keeps its previous
                                    // text.
                                    beginingDate = formatedDate(jsonObject_user.getString("begining_date"), "dd ,MMMM yyyy");
                                    txtDateOfBegining.setText("Date of beginning : " + beginingDate);
                                    /*
                                     * Set Data in list to set in Recycler view
                                     * */
                                    map.put("id", jsonObject_user.getString("id"));
                                    map.put("monthly_emi", jsonObject_user.getString("monthly_emi"));
                                    map.put("monthly_interest", jsonObject_user.getString("monthly_interest"));
                                    formattedDate = formatedDate(jsonObject_user.getString("created_at"), "MMM - yyyy");
                                    map.put("created_at", formattedDate);
                                    // Only the exact string "0" means Pending. "1", an empty
                                    // string or any other value shows Done.
                                    if (jsonObject_user.getString("status").equals("0"))
                                        map.put("status", "Pending");
                                    else
                                        map.put("status", "Done");

                                    // Counting before the put makes numbering start at 1, so three
                                    // entries get "1", "2" and "3".
                                    counter = counter + 1;
                                    map.put("number", String.valueOf(counter));

                                    loanDataparam.add(map);
                                }

                                // Runs even for an empty array, which shows an empty table.
                                setAdapter();


                            } else {
                                message = jsonObject.getString("msg");

                                // Any status other than "true" shows the server's message in the
                                // shared error popup.
                                UtilContant.popUpErrorMsg(getActivity(), message);
                            }

                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                            UtilContant.popUpErrorMsg(getActivity(), "Some Error Occurred");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // As in the success path, the spinner is only stopped inside this dialog check.
                if (UtilContant.dialog != null) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                    RefreshSwipe.setRefreshing(false);
                }

                UtilContant.popUpErrorMsg(getActivity(), "Please try again");
            }
        }) {
            // Volley calls this when it sends the request, so it posts the field values held at
            // that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("auth_token", auth_token);
                params.put("user_id", User_ID);
                params.put("loan_id", loan_id);
                return params;
            }

        };

        MyBase.getInstance().addToRequestQueue(stringRequest);

    }

    /*Adapter set according to data on recycler view*/
    private void setAdapter() {
        // A new adapter and layout manager are set on each successful load. The adapter is given
        // the same loanDataparam instance that the next load clears and refills.
        ViewTableAdapter recycleradapter = new ViewTableAdapter(getActivity(), loanDataparam);
        RecyclerView.LayoutManager recycleLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(recycleLayoutManager);
        recyclerView.setAdapter(recycleradapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /*for date conversion; returns the input unchanged when it cannot be parsed*/
    public static String formatedDate(String inputString, String outputFormatedDate) {
        String outputResult = "";
        String inPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormmater = new SimpleDateFormat(inPattern, Locale.ENGLISH);

        SimpleDateFormat outpuformatter = new SimpleDateFormat(outputFormatedDate, Locale.getDefault());

        Date date = null;
        try {
            date = inputFormmater.parse(inputString);
            if (date != null) {
                outputResult = outpuformatter.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the raw input is shown unchanged instead of an empty string.
            outputResult = inputString;
        }
        return outputResult;
    }

    /*Interaction callback for the hosting activity*/
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
