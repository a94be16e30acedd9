/*
 * Fetches the app's about-us text from a web service and shows it as HTML in a scrollable
 * TextView. onCreateView binds the views. onActivityCreated runs after it, reads the user id and
 * token from UserPref, and then either posts the request through MyBase's queue or shows a
 * no-connection snackbar. The response listener renders result.content when status is "true". A
 * server message, a JSON failure or a network error goes to popUpErrorMsg instead. Both listeners
 * dismiss and clear the static UtilContant.dialog, which UtilContant.progressDialog is called to
 * raise just before the request is queued.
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

public class AboutAppFragment extends Fragment {

    /**
     * Root of the inflated layout; every view lookup in onCreateView goes through it.
     */
    View mview;
    String User_ID, autherizationToken;
    Button Image_close1;
    TextView tv_error;
    Dialog errorDialog;
    String message;
    TextView textViewAbout_Us;
    ScrollView mscroolview;

    /**
     * The cast requires the host to be MainActivity with a support action bar set; any other host
     * throws here each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("About Us");
    }

    public AboutAppFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only caches the views and does not start the request, so both references exist before any
     * network reply can touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mview = inflater.inflate(R.layout.fragment_about_u, container, false);

        textViewAbout_Us = mview.findViewById(R.id.txtAbout_Us);
        mscroolview = mview.findViewById(R.id.scroolview);
        return mview;
    }



    /**
     * This runs after onCreateView, which guarantees textViewAbout_Us and mscroolview are bound
     * before checkInternet can use either of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        User_ID = UserPref.getInstance(getActivity()).getData("user_id");
        autherizationToken = UserPref.getInstance(getActivity()).getData("AUTH_TOKEN");
        /*Initially check internet*/
        checkInternet();
    }

    /**
     * One connectivity check per call with no retry. Without a network the request is never queued
     * and no progress dialog appears.
     */
    private void checkInternet() {
        if (InternetConnectionDetector.isNetworkAvailable(getActivity())){
            apiAboutUsDetailsService();
        }else {
            openSnackBar();
        }
    }

    /**
     * The request is queued asynchronously. The progress dialog raised first stays up until one of
     * the two listeners clears it.
     */
    private void apiAboutUsDetailsService() {
        UtilContant.progressDialog(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/webservices/about_us",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is nulled after dismissing so the next progressDialog
                            // call starts from an empty slot. The null check covers a dialog that
                            // was already cleared.
                            if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }
                            // A body that is not JSON, or a reply lacking "status", throws
                            // JSONException and ends in the generic message below.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            /*Apply the HTML content to the TextView*/
                            if (status.equals("true")) {
                                // "result" and "content" are read only for a "true" reply, so a
                                // failed one shows its "msg".
                                JSONObject json_object_resultlist = new JSONObject(jsonObject.getString("result"));
                                String content = json_object_resultlist.getString("content");
                                // API 24 and above take the flags overload. COMPACT mode separates
                                // block elements with a single line break. Older devices use the
                                // one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    textViewAbout_Us.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
                                else
                                    textViewAbout_Us.setText(Html.fromHtml(content));

                            } else {
                                // Any status other than the exact string "true" lands here, not
                                // only "false".
                                message = jsonObject.getString("msg");
                                popUpErrorMsg(message);
                            }

                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                            // This catch also covers a missing "msg" in the failure branch and a
                            // missing "result" or "content" in the success branch.
                            popUpErrorMsg("Some Error Occurred");

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for connection failures, timeouts and non-success HTTP codes.
                // All of them get the same message.
                error.printStackTrace();
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                popUpErrorMsg("Please try again");

            }
        }) {
            // The map is empty, so the POST body carries no form fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };

        // Volley delivers both listeners on the main thread, which lets them touch views and
        // dialogs directly.
        MyBase.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Builds a new dialog on each call. The layout must contain error_message and icon_close1. Once
     * the fragment has left its activity, an answer that comes later shows nothing.
     */
    public void popUpErrorMsg(String string_message){
        if (getActivity() == null) return;
        errorDialog = new Dialog(getActivity());
        errorDialog.setContentView(R.layout.dialog_error);
        // setLayout is applied after setContentView so the window spans the full width and wraps
        // its height. The transparent decor lets the layout's own background show.
        errorDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        errorDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        tv_error = errorDialog.findViewById(R.id.error_message);
        tv_error.setText(string_message);
        Image_close1 = errorDialog.findViewById(R.id.icon_close1);
        Image_close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }


    /*Internet Connection SnackBar*/
    private void openSnackBar() {
        // The snackbar is anchored to the scroll view, so it needs onCreateView to have run first.
        Snackbar snackbar = Snackbar.make(mscroolview, "No Internet Connection !!", Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        View view = snackbar.getView();
        // snackbar_text is the message TextView inside the Material snackbar. Recoloring it needs
        // getResources, which only works while the fragment is attached.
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
