/*
 * Fetches a package list for the id stored in preferences under "dsa_id" and shows it in a
 * RecyclerView, with a back button and a logout popup. onCreate calls initViews, then
 * checkInternet, which either shows a no-connection snackbar or starts the first
 * apiGetAllPackageListApi call; a swipe-to-refresh gesture repeats the same call. Each successful
 * response is turned into one string map per result item, and the adapter is rebuilt over them.
 * The progress dialog is the static UtilContant.dialog, shown before each request and dismissed
 * and set to null in both Volley callbacks. Logout clears "dsa_id" and restarts at the login
 * screen in a new, cleared task.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import com.beltafen.updatedcodedudemoney.ProjectAdapter.PackageArrayAdapter;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageDataListActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private RecyclerView package_recycler_view;
    /**
     * message keeps the last "msg" value the server returned. dsa_id is read from preferences in
     * initViews and is the only parameter the list request sends.
     */
    String message = "", dsa_id="";
    ImageView imageMenu;
    ImageView image_back;
    /**
     * Rows for the adapter, each with the eight keys copied from a result item. The same list
     * instance is cleared and refilled on each successful load.
     */
    ArrayList<HashMap<String, String>> packageListdataNew = new ArrayList<>();
    PackageArrayAdapter packageArrayAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_package_list);
        // initViews must run first: checkInternet and the request callbacks use swipeRefreshLayout
        // and dsa_id, which it assigns.
        initViews();
        checkInternet();
        setListener();
    }

    private void setListener() {
        // When offline, the refresh spinner is stopped here at once, because no request is sent
        // and so no callback will stop it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InternetConnectionDetector.isNetworkAvailable(PackageDataListActivity.this)) {
                    apiGetAllPackageListApi();
                } else {
                    showSnackBar();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Runs only the first load from onCreate. No refresh spinner is running yet, so the offline
     * branch only shows the snackbar.
     */
    private void checkInternet() {
        if (InternetConnectionDetector.isNetworkAvailable(this)) {
            apiGetAllPackageListApi();
        } else {
            showSnackBar();
        }
    }

    private void initViews() {
        dsa_id = UserPref.getInstance(this).getData("dsa_id");
        package_recycler_view = findViewById(R.id.recycler_view);
        imageMenu = findViewById(R.id.imgMenu);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        image_back = findViewById(R.id.iv_back);
        image_back.setOnClickListener(this);
        imageMenu.setOnClickListener(this);
    }

    /**
     * The snackbar is anchored to swipeRefreshLayout. Its action has an empty label and a click
     * listener that does nothing, and its text view is looked up by the library's snackbar_text id
     * so it can be coloured white.
     */
    private void showSnackBar() {
        Snackbar snackbar = Snackbar.make(swipeRefreshLayout, "No Internet Connection !!", Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * Shows the shared progress dialog through UtilContant.progressDialog, then queues a POST on
     * MyBase's request queue. The result arrives only through the two callbacks below.
     */
    private void apiGetAllPackageListApi() {
        UtilContant.progressDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://finance-service.example/app/webservices/dsa_package_list", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                        // The refresh spinner is stopped only inside this check, so it is stopped
                        // only while the shared dialog reference is still set.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    JSONObject jsonObj = new JSONObject(response);
                    // getString throws JSONException when a key is missing, which sends control to
                    // the generic error popup. Android's JSONObject also turns a JSON boolean true
                    // into the string "true", so either form passes the status test.
                    String status = jsonObj.getString("status");
                    message = jsonObj.getString("msg");

                    if (status.equals("true")) {
                        JSONArray resultArray = jsonObj.getJSONArray("result");
                        // The list is cleared before it is refilled so that a refresh replaces the
                        // rows instead of adding to them. If an item lacks one of the keys, the
                        // exception leaves the list partly filled and the adapter is not rebuilt.
                        packageListdataNew.clear();
                        for (int i = 0; i < resultArray.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            JSONObject object = resultArray.getJSONObject(i);
                            hashMap.put("request_id", object.getString("request_id"));
                            hashMap.put("dsa_id", object.getString("dsa_id"));
                            hashMap.put("name", object.getString("name"));
                            hashMap.put("investment", object.getString("investment"));
                            hashMap.put("rate_of_interest", object.getString("rate_of_interest"));
                            hashMap.put("years", object.getString("years"));
                            hashMap.put("month", object.getString("month"));
                            hashMap.put("image", object.getString("image"));
                            packageListdataNew.add(hashMap);
                        }
                        setPackageListAdapter();
                    } else {
                        message = jsonObj.getString("msg");
                        UtilContant.popUpErrorMsg(PackageDataListActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(PackageDataListActivity.this, "Some Error Occurred");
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
                UtilContant.popUpErrorMsg(PackageDataListActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("dsa_id", dsa_id);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Each call builds a new adapter and layout manager, not an update of the old ones. It then
     * sets the slide-in layout animation again and schedules it, so the rows animate on every
     * load, including refreshes.
     */
    private void setPackageListAdapter() {
        packageArrayAdapter = new PackageArrayAdapter(this, packageListdataNew);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this.getApplicationContext());
        package_recycler_view.setLayoutManager(mLinearLayout);
        package_recycler_view.setAdapter(packageArrayAdapter);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this,
                R.anim.layout_animation_from_right);
        package_recycler_view.setLayoutAnimation(animationController);
        package_recycler_view.getAdapter().notifyDataSetChanged();
        package_recycler_view.scheduleLayoutAnimation();
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow and the menu icon are registered in initViews, so no other view ids
        // reach this switch.
        switch (view.getId()) {
            case R.id.imgMenu:
                optionDialog();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void optionDialog() {
        PopupMenu popup = new PopupMenu(this, imageMenu);
        //Inflating the Popup using xml file
        popup.setOnMenuItemClickListener(this);
        // The listener is set before show, so the selection reaches onMenuItemClick in this
        // activity.
        popup.inflate(R.menu.logout_menu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the logout item is handled. The method returns false in every case.
        switch (menuItem.getItemId()) {
            case R.id.logout:
                showLogoutMenu();
                break;
        }
        return false;
    }

    /**
     * Reuses the loan confirmation layout and replaces its title and message with logout text.
     * Cancel only dismisses the dialog.
     */
    private void showLogoutMenu() {
        final Dialog logoutDialog = new Dialog(this);
        logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logoutDialog.setContentView(R.layout.loan_confirm_window);
        logoutDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        TextView tvCancel = logoutDialog.findViewById(R.id.tvCancel);
        TextView tvOK = logoutDialog.findViewById(R.id.tvOK);
        TextView txtLoanMsg = logoutDialog.findViewById(R.id.txtLoanMsg);
        TextView tvTitle = logoutDialog.findViewById(R.id.tvTitle);
        txtLoanMsg.setText("Are you sure to logout ?");
        tvTitle.setText("Logout");
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                // The id is overwritten with an empty string, not removed. NEW_TASK together with
                // CLEAR_TASK then drops the existing task, so back cannot return to this screen.
                UserPref.getInstance(PackageDataListActivity.this).putData("dsa_id", "");
                Intent i = new Intent(PackageDataListActivity.this, LoginPage.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }
}
