/*
 * Loads the contact-us text from a web service and renders it as HTML inside a scroll view. The
 * order is fixed by the lifecycle. onCreateView binds tv_Contact_Us and scroolview.
 * onActivityCreated then reads the stored user id and token and calls checkInternet, which either
 * queues the request or shows a snackbar. The response is JSON: a "true" status displays
 * result.content, while other statuses, parse errors and network failures go to showErrorMessage.
 * The progress dialog is the static UtilContant.dialog, shared with other screens; each listener
 * dismisses it and sets it to null.
 */
package com.beltafen.updatedcodedudemoney.ProjectFragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltafen.updatedcodedudemoney.MyBase;
import com.beltafen.updatedcodedudemoney.Constants.InternetConnectionDetector;
import com.beltafen.updatedcodedudemoney.Constants.UserPref;
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.MainActivity;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment {

    /**
     * Inflated root; onCreateView looks up both child views through it.
     */
    View mview;
    TextView tverror;
    Dialog errorDialog;
    Button image_close;
    String User_ID, autherizationToken;
    String message;
    TextView tv_Contact_Us;
    ScrollView scroolview;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binding happens here because onActivityCreated, which starts the request, is called only
     * after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mview = inflater.inflate(R.layout.fragment_contact_u, container, false);
        tv_Contact_Us = mview.findViewById(R.id.txtContact_Us);
        scroolview = mview.findViewById(R.id.scroolview);

        return mview;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both values come from UserPref's stored data and are read fresh each time the activity
        // is recreated.
        User_ID = UserPref.getInstance(getActivity()).getData("user_id");
        autherizationToken = UserPref.getInstance(getActivity()).getData("AUTH_TOKEN");
        /*Initially check for connection*/
        checkInternet();

    }

    /**
     * The cast demands a MainActivity host that has a support action bar. Otherwise the resume
     * throws.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Contact Us");
    }
    /*make sure internet is Available*/
    private void checkInternet() {
        // Chooses between the request and the snackbar once. Nothing retries when the connection
        // comes back.
        if (InternetConnectionDetector.isNetworkAvailable(getActivity())){
            apiContactUsService();
        }else {
            showSnackBar();
        }
    }

    /*API call for contact us*/
    private void apiContactUsService() {
        // The progress dialog goes up before queueing. The listeners below are the only place in
        // this class that takes it down.
        UtilContant.progressDialog(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/webservices/contact_us",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissing and then nulling the shared static keeps the next
                            // screen's progressDialog call from finding a stale dialog.
                            if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            // Malformed JSON or a missing "status" key throws into the catch,
                            // which shows the generic text.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            /*Apply the HTML content to the TextView*/
                            if (status.equals("true")) {
                                // "result.content" is parsed only for a "true" reply, so a "false"
                                // one shows the server's "msg".
                                JSONObject json_object_resultlist = new JSONObject(jsonObject.getString("result"));
                                String content = json_object_resultlist.getString("content");
                                // On API 24+ the compact HTML mode is used. Below that, the legacy
                                // single-argument fromHtml renders the same markup.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    tv_Contact_Us.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
                                else
                                    tv_Contact_Us.setText(Html.fromHtml(content));

                            } else {
                                // Reached for every status string except "true". If "msg" itself
                                // is missing, the catch handles it.
                                message = jsonObject.getString("msg");
                                showErrorMessage(message);
                            }


                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                            // Any missing key, in either branch, ends up here with the generic
                            // text.
                            showErrorMessage("Some Error Occurred");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers no connection, timeout and HTTP error codes alike. The user sees one
                // fixed message.
                error.printStackTrace();
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                showErrorMessage("Please try again");

            }
        }) {
            // No form fields are sent; the POST body is empty.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };

        // The request joins the app-wide queue held by MyBase. Callbacks come back on the main
        // thread.
        MyBase.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Creates a fresh dialog per call. It relies on dialog_error providing error_message and
     * icon_close1. Once the fragment has left its activity, it shows nothing.
     */
    public void showErrorMessage(String string_message) {
        if (getActivity() == null) return;
        errorDialog = new Dialog(getActivity());
        errorDialog.setContentView(R.layout.dialog_error);
        // The window size is set after the content so the dialog fills the width and wraps its
        // height. The cleared decor background shows the layout's own shape.
        errorDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        errorDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        tverror = errorDialog.findViewById(R.id.error_message);
        tverror.setText(string_message);
        image_close = errorDialog.findViewById(R.id.icon_close1);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }


    /*Internet Connection SnackBar*/
    private void showSnackBar() {
        // Uses scroolview as the anchor, so the view must already be inflated, which
        // onActivityCreated ensures.
        Snackbar snackbar = Snackbar.make(scroolview, "No Internet Connection !!", Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        View view = snackbar.getView();
        // Looks up the Material snackbar's own message view to color it white. getResources needs
        // the fragment to be attached.
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));

        snackbar.show();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
