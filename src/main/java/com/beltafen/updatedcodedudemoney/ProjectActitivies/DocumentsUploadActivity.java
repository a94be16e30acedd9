/*
 * Runs a three-card identity check screen: an ID proof card (Aadhaar front and back photos, or one
 * PAN photo), an address proof card (front and back photos, a document type and a month/year), and
 * a photo-and-video card. At start and on swipe-to-refresh it posts the user id and auth token to
 * document_status, then colours each card's badge and locks or reopens the card from the reply.
 * Taps launch camera intents, and onActivityResult fills the image views and sets a flag for each
 * capture. The Done buttons check those flags and send multipart uploads built from whatever the
 * image views show. The Complete button, which the status reply enables or greys out, posts
 * confirmation_update and moves on to the bank details screen. The path field carries a capture's
 * file path or MediaStore URI from launch to result, and UtilContant.dialog is the shared progress
 * dialog that the network handlers dismiss and clear.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.beltafen.updatedcodedudemoney.Constants.InternetConnectionDetector;
import com.beltafen.updatedcodedudemoney.Constants.UserPref;
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.LoginPages.ForgotPassword;
import com.beltafen.updatedcodedudemoney.MyBase;
import com.beltafen.updatedcodedudemoney.R;
import com.google.android.material.snackbar.Snackbar;
import com.twinkle94.monthyearpicker.picker.YearMonthPickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, switch and popup-menu listener, so onClick, onCheckedChanged and
 * onMenuItemClick each dispatch on a view or item id.
 */
public class DocumentsUploadActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Previews of captured images. The upload methods read these views' current drawables rather
     * than any file, so what a view shows when Done is tapped is what gets sent.
     */
    ImageView imageViewimgOption, imageViewimgVideoCappture, imageViewoutput,
            imageViewphotoView, imageViewdown_arrow_photoNVideo, imageViewdown_arrow, imageViewdown_arrow_address,
            imageViewfrontImageForPanID, imageViewfrontImageForIDProof, imageViewbackImageForIdProof,
            imageViewfrontImageForAddressProof, imageViewbackImageForAddressProof;
    /**
     * txtMonthYear doubles as state: validateMethodForCurrAddress treats empty text as "no
     * month/year chosen", and its text is copied into staying_sice.
     */
    TextView txtMonthYear, txtDoneAddress, txterror, txtDoneForID,
            txtPhoto_video_Status, txtCurrent_Proof_Status, txtDocStatus,
            bgViewID, bgView, txtDonePhotoNvideo;
    SwitchCompat btnSwitchButton;
    /**
     * Request codes pair each camera launch in onClick with its branch in onActivityResult. Each
     * launch must use a distinct value or two results would land in the same branch.
     */
    private static final int CAMERA_PIC_REQUEST_ID_FRONT = 0;
    private static final int CAMERA_PIC_REQUEST_ADDRESS_FRONT = 2;
    private static final int CAMERA_PIC_REQUEST_ADDRESS_BACK = 3;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 4;
    private static final int CAMERA_PIC_REQUEST_ID_BACK = 1;
    private static final int CAMERA_PIC_REQUEST_PHOTO = 6;
    private static final int CAMERA_PIC_REQUEST_PAN_FRONT = 7;
    LinearLayout llphotoNVideoLinear, llVideoLinearPhotoNvideo,
            llGalleryLinearPhotoNvideo, llidDetailLinear, llbackLinear,
            llfrontLinear, llswitchCompatLinear, lladdressProofLinear,
            llbackLinearAddress, llfrontLinearAddress, llfrontLinearForPan, lllinearOfAdhar;
    CardView cadViewphotoNvideoView, cadViewaddresProofView, cadViewIDProofView;
    Button buttonComplete;
    /**
     * The whole recorded video, held in memory once the capture is read in onActivityResult;
     * callPhotoVideoDetailService sends it as the video part.
     */
    byte[] videoBytes = null;
    /**
     * Which card's panel is expanded. The three card-tap branches in onClick read and set these to
     * toggle the panels like an accordion.
     */
    boolean flagId = false, flagCurrAddress = false, flagPhotoVideo = false;
    /**
     * Filled once by setSpinnerAdapter with the address document labels that the spinner shows.
     */
    ArrayList<String> spinnerArray = new ArrayList<>();
    String doc_verify_status = "";
    public static int deviceHeight, deviceWidth;
    String User_ID, auth_token, current_Address_proof, aadhar_front_img, pan_image,
            aadhar_back_img, doc_typ;
    /**
     * Shared hand-off between a camera launch and its result. For the two ID captures, onClick
     * stores the absolute path of the file it creates before launching. The other captures
     * overwrite it with the content URI string from MediaStore.insertImage. An ID result therefore
     * relies on path still holding the value set at its own launch.
     */
    String path = "", frontImagePathForID = "", backImagePathForID = "";
    String frontImagePathForAddressProof = "", backImagePathForAddressProof = "";
    String ImagePathForPhotoNVideo = "", frontImagePathForPanId = "";
    /**
     * Copy of the month/year text picked in openMonthYearDialog, sent as stying_since. It stays
     * empty until a month is picked.
     */
    String staying_sice = "", current_doc_typ = "";
    SwipeRefreshLayout swipeRefreshLayout;
    String id_status;
    /**
     * The image and video flags become true when the matching camera result returns OK, and the
     * Done handlers require them before uploading. doubleBack marks the two-second window in which
     * a second Back press exits.
     */
    private boolean doubleBack = false,
            Flag_IDfrontImage = false,
            Flag_IDbackImage = false,
            Flag_PanfrontImage = false,
            frontImageFlag_curr = false,
            backImageFlagCurr = false,
            Flagphoto = false,
            Flagvideo = false;

    /**
     * Sent as doc_typ. It is 1 while the Aadhaar radio is selected (the starting value) and 2 for
     * PAN, and only documentTypeListener changes it.
     */
    int documentType = 1;
    /**
     * 0 or 1, sent as cuurent_address_proof. It starts at 1, matching the unchecked switch and
     * the address proof card shown. Only the switch listener changes it.
     */
    int isAdhardocument = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen; it must be set before setContentView adds the
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_upload_documents);
        // init must run first: it binds every view, including the spinner that setSpinnerAdapter
        // fills and the refresh layout that the status request's handlers stop.
        init();
        setSpinnerAdapter();
        // Loads the card statuses at once when online; offline, only the snackbar appears and the
        // cards keep their layout defaults.
        checkInternet();
        // The refresh listener is attached last, after the first status request has been queued.
        setLitener();

    }

    /**
     * Swipe-to-refresh repeats the status fetch. Offline, the refresh spinner is stopped here
     * straight away, because no request will be made to stop it.
     */
    private void setLitener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InternetConnectionDetector.isNetworkAvailable(DocumentsUploadActivity.this))
                    apiUploadDocumentStatusService();
                else {
                    showToastSnackBar();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
    private void checkInternet() {
        if (InternetConnectionDetector.isNetworkAvailable(DocumentsUploadActivity.this))
            apiUploadDocumentStatusService();
        else
            showToastSnackBar();
    }


    /**
     * Posts user_id and auth_token, then applies the reply to the Complete button and all three
     * cards. The reply is read for status, doc_finl_status, doc_status, address_status and
     * ext_detail_status. A missing key makes getString throw JSONException, which ends in
     * "Something Went Wrong" with the rest of the cards untouched.
     */
    private void apiUploadDocumentStatusService() {
        // Shows the shared progress dialog before queueing; both handlers below dismiss it.
        UtilContant.progressDialog(DocumentsUploadActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/webservices/document_status",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The refresh spinner is stopped only inside this check, along with
                            // dismissing and clearing the shared dialog.
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (response != null) {
                                JSONObject object = new JSONObject(response);
                                // Any status other than exactly "true" shows the server's msg, and
                                // the cards stay as they were.
                                if (object.getString("status").equals("true")) {
                                    // doc_finl_status "true" enables the Complete button with its
                                    // active background; any other value disables it and greys it
                                    // out.
                                    if (object.getString("doc_finl_status").equals("true")) {
                                        buttonComplete.setEnabled(true);
                                        buttonComplete.setBackgroundResource(R.drawable.circularcontinue);
                                    } else {
                                        buttonComplete.setEnabled(false);
                                        buttonComplete.setBackgroundResource(R.drawable.circulargrey);
                                    }
                                    // Only doc_status is read inside setIdProofData; the other
                                    // five arguments are passed through unused by it.
                                    setIdProofData(object.getString("doc_status"), aadhar_front_img,
                                            aadhar_back_img, doc_typ, current_Address_proof,
                                            pan_image);
                                    // address_status "0" leaves the address card as it is. Any
                                    // other value must be the text of a JSON object holding
                                    // address_verify_status, or parsing throws.
                                    if (!object.getString("address_status").equals("0")) {
                                        JSONObject object2 = new JSONObject(object.getString("address_status"));
                                        passCurrentAddressproofData(object2.getString("address_verify_status"));
                                    }
                                    // ext_detail_status drives the photo-and-video card in the
                                    // same way.
                                    parseMediaData(object.getString("ext_detail_status"));
                                } else {
                                    String msg = object.getString("msg");
                                    UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Something Went Wrong");
                        }

                    }
                }, new Response.ErrorListener() {
            // Network or HTTP failure: the shared dialog and refresh spinner are cleared, and a
            // generic retry message appears.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                    swipeRefreshLayout.setRefreshing(false);
                }
                UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Please try again");
            }
        }) {
            // Form fields of the POST body; both values were read once from UserPref in init.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", User_ID);
                params.put("auth_token", auth_token);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Maps ext_detail_status to the photo-and-video card. "1" gives a yellow badge and "2" a green
     * one, and both make the card unclickable and hide its arrow. "3" gives a red badge, makes the
     * card clickable again, puts back the placeholder photo and hides the video tick. Any other
     * value changes nothing.
     */
    private void parseMediaData(String ext_detail_status) {
        if (ext_detail_status.equals("1")) {
            txtPhoto_video_Status.setVisibility(View.VISIBLE);
            txtPhoto_video_Status.setBackgroundResource(R.drawable.yellow_circle);
            cadViewphotoNvideoView.setClickable(false);
            imageViewdown_arrow_photoNVideo.setVisibility(View.GONE);

        } else if (ext_detail_status.equals("2")) {
            txtPhoto_video_Status.setVisibility(View.VISIBLE);
            txtPhoto_video_Status.setBackgroundResource(R.drawable.green_circle);
            cadViewphotoNvideoView.setClickable(false);
            imageViewdown_arrow_photoNVideo.setVisibility(View.GONE);

        } else if (ext_detail_status.equals("3")) {
            txtPhoto_video_Status.setVisibility(View.VISIBLE);
            txtPhoto_video_Status.setBackgroundResource(R.drawable.red_circle);
            cadViewphotoNvideoView.setClickable(true);
            imageViewdown_arrow_photoNVideo.setVisibility(View.VISIBLE);
            imageViewphotoView.setImageResource(R.drawable.ic_add_image);
            imageViewimgVideoCappture.setVisibility(View.GONE);
        }
    }


    /**
     * Same mapping for the address card, keyed on address_verify_status. Each of the three values
     * also makes the card visible, even if the switch had hidden it. "3" also resets both address
     * previews to the placeholder.
     */
    private void passCurrentAddressproofData(String address_verify_status) {
        if (address_verify_status.equals("1")) {
            txtCurrent_Proof_Status.setVisibility(View.VISIBLE);
            txtCurrent_Proof_Status.setBackgroundResource(R.drawable.yellow_circle);
            cadViewaddresProofView.setClickable(false);
            cadViewaddresProofView.setVisibility(View.VISIBLE);
            imageViewdown_arrow_address.setVisibility(View.GONE);
        } else if (address_verify_status.equals("2")) {
            txtCurrent_Proof_Status.setVisibility(View.VISIBLE);
            txtCurrent_Proof_Status.setBackgroundResource(R.drawable.green_circle);
            cadViewaddresProofView.setClickable(false);
            cadViewaddresProofView.setVisibility(View.VISIBLE);
            imageViewdown_arrow_address.setVisibility(View.GONE);
        } else if (address_verify_status.equals("3")) {
            txtCurrent_Proof_Status.setVisibility(View.VISIBLE);
            txtCurrent_Proof_Status.setBackgroundResource(R.drawable.red_circle);
            cadViewaddresProofView.setVisibility(View.VISIBLE);
            cadViewaddresProofView.setClickable(true);
            imageViewdown_arrow_address.setVisibility(View.VISIBLE);
            imageViewbackImageForAddressProof.setImageResource(R.drawable.ic_add_image);
            imageViewfrontImageForAddressProof.setImageResource(R.drawable.ic_add_image);
        }
    }

    /**
     * Same mapping for the ID card, keyed on doc_status. "3" resets the PAN, Aadhaar front and
     * Aadhaar back previews to the placeholder.
     */
    private void setIdProofData(String doc_status, String aadhar_front_img, String aadhar_back_img,
                                String doc_typ, String address_proof, String pan_image) {
        if (doc_status.equals("1")) {
            txtDocStatus.setVisibility(View.VISIBLE);
            txtDocStatus.setBackgroundResource(R.drawable.yellow_circle);
            cadViewIDProofView.setClickable(false);
            imageViewdown_arrow.setVisibility(View.GONE);
        } else if (doc_status.equals("2")) {
            txtDocStatus.setVisibility(View.VISIBLE);
            txtDocStatus.setBackgroundResource(R.drawable.green_circle);
            cadViewIDProofView.setClickable(false);
            imageViewdown_arrow.setVisibility(View.GONE);
        } else if (doc_status.equals("3")) {
            txtDocStatus.setVisibility(View.VISIBLE);
            txtDocStatus.setBackgroundResource(R.drawable.red_circle);
            cadViewIDProofView.setClickable(true);
            imageViewdown_arrow.setVisibility(View.VISIBLE);
            imageViewfrontImageForPanID.setImageResource(R.drawable.ic_add_image);
            imageViewbackImageForIdProof.setImageResource(R.drawable.ic_add_image);
            imageViewfrontImageForIDProof.setImageResource(R.drawable.ic_add_image);
        }
    }

    /**
     * Runs when a launched camera activity returns. Only RESULT_OK enters the switch;
     * RESULT_CANCELED shows a short toast, and other result codes do nothing. Each branch sets its
     * flag before reading the image, so the flag is true as soon as the camera returns OK, even if
     * a later decode fails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            Bitmap image, image1;
            switch (requestCode) {
                case CAMERA_PIC_REQUEST_ID_FRONT: {
                    // path still holds the absolute file path set in onClick just before launch.
                    // The camera wrote the full-size photo there through EXTRA_OUTPUT, so the
                    // returned intent is not read.
                    Flag_IDfrontImage = true;
                    try {
                        File imgFile = new File(path);
                        imageViewfrontImageForIDProof.setImageURI(Uri.fromFile(imgFile));
                        frontImagePathForID = path;
                        // Broadcasts a media scan for the new file so it is indexed like other
                        // pictures.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(imgFile);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Mirrors the front branch for the back image, with the same reliance on path.
                case CAMERA_PIC_REQUEST_ID_BACK: {
                    Flag_IDbackImage = true;
                    File imgFile = new File(path);
                    imageViewbackImageForIdProof.setImageURI(Uri.fromFile(imgFile));
                    backImagePathForID = path;
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(imgFile);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                }
                break;
                // Without EXTRA_OUTPUT, the camera returns only a small thumbnail Bitmap in the
                // "data" extra. It is inserted into MediaStore, and the returned content URI
                // string replaces path. The image is then read back through that URI, scaled by
                // getBitmapFromUri and rotated.
                case CAMERA_PIC_REQUEST_ADDRESS_FRONT: {
                    frontImageFlag_curr = true;
                    try {

                        image = (Bitmap) intent.getExtras().get("data");
                        // insertImage returns the new item's URI as a string, which Uri.parse
                        // turns back into a Uri for reading.
                        path = android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), image, "Title", null);
                        Uri uri = Uri.parse(path);
                        Bitmap bitmap = null;
                        try {
                            bitmap = getBitmapFromUri(DocumentsUploadActivity.this, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap1 = null;
                        // If decoding returned null, the preview keeps its previous image.
                        if (bitmap != null) {
                            try {
                                // The decoded bitmap goes to HelperMyApp.modifyOrientation with
                                // the file path resolved for the inserted URI. If that throws,
                                // bitmap1 stays null, and setImageBitmap(null) clears the view.
                                bitmap1 = HelperMyApp.modifyOrientation(bitmap, HelperMyApp.getPath(DocumentsUploadActivity.this, Uri.parse(path)));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            imageViewfrontImageForAddressProof.setImageBitmap(bitmap1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Like the front address branch, but it also resolves the inserted item's file
                // path into backImagePathForAddressProof through getPath.
                case CAMERA_PIC_REQUEST_ADDRESS_BACK: {
                    backImageFlagCurr = true;
                    try {
                        image = (Bitmap) intent.getExtras().get("data");
                        path = android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), image, "Title", null);
                        backImagePathForAddressProof = getPath(Uri.parse(path));
                        Uri uri = Uri.parse(path);
                        Bitmap bitmap = null;
                        try {
                            bitmap = getBitmapFromUri(DocumentsUploadActivity.this, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap1 = null;
                        if (bitmap != null) {
                            try {
                                bitmap1 = HelperMyApp.modifyOrientation(bitmap, HelperMyApp.getPath(DocumentsUploadActivity.this, Uri.parse(path)));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            imageViewbackImageForAddressProof.setImageBitmap(bitmap1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE: {
                    if (resultCode == Activity.RESULT_OK) {
                        // Flagvideo is set and the video shown only once the file has been read.
                        Uri uri = intent.getData();
                        // getPath queries the MediaStore DATA column on the returned video URI to
                        // get a readable file path.
                        String filePath = getPath(uri);
                        // Try-with-resources closes the stream. The file is copied in 1024-byte
                        // reads, so a 6 MiB clip takes 6,144 reads and ends up held entirely in
                        // videoBytes.
                        try (FileInputStream fis = new FileInputStream(new File(filePath))) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            byte[] buf = new byte[1024];
                            int n;
                            while (-1 != (n = fis.read(buf)))
                                bos.write(buf, 0, n);
                            videoBytes = bos.toByteArray();
                            Flagvideo = true;
                            imageViewimgVideoCappture.setVisibility(View.VISIBLE);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        Toast.makeText(this, "User cancelled the video capture.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Video capture failed.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
                // Same thumbnail flow as the address branches. The result goes to
                // imageViewphotoView, whose drawable callPhotoVideoDetailService uploads as image.
                case CAMERA_PIC_REQUEST_PHOTO:
                    Flagphoto = true;
                    try {

                        image1 = (Bitmap) intent.getExtras().get("data");
                        path = android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), image1, "Title", null);
                        ImagePathForPhotoNVideo = getPath(Uri.parse(path));
                        Uri uri = Uri.parse(path);
                        Bitmap bitmap = null;
                        try {
                            bitmap = getBitmapFromUri(DocumentsUploadActivity.this, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap1 = null;
                        if (bitmap != null) {
                            try {
                                bitmap1 = HelperMyApp.modifyOrientation(bitmap, HelperMyApp.getPath(DocumentsUploadActivity.this, Uri.parse(path)));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            imageViewphotoView.setImageBitmap(bitmap1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Same thumbnail flow, filling the PAN preview that
                // callUploadPanProofDetailService later uploads as pan_img.
                case CAMERA_PIC_REQUEST_PAN_FRONT:
                    Flag_PanfrontImage = true;
                    image = (Bitmap) intent.getExtras().get("data");
                    path = android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), image, "Title", null);
                    // The PAN item's file path is resolved from the inserted URI and kept in
                    // frontImagePathForPanId.
                    frontImagePathForPanId = getPath(Uri.parse(path));
                    Uri uri = Uri.parse(path);
                    Bitmap bitmap = null;
                    try {
                        bitmap = getBitmapFromUri(DocumentsUploadActivity.this, uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap1 = null;
                    if (bitmap != null) {
                        try {
                            bitmap1 = HelperMyApp.modifyOrientation(bitmap, HelperMyApp.getPath(DocumentsUploadActivity.this, Uri.parse(path)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        imageViewfrontImageForPanID.setImageBitmap(bitmap1);
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(DocumentsUploadActivity.this, "No action performed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * If the fragment back stack has entries, one is popped. Otherwise Back must be pressed twice
     * within 2000 ms to leave: the first press sets doubleBack and shows a toast, and the Handler
     * clears it when the window ends.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            if (doubleBack) {
                super.onBackPressed();
                return;
            }
            this.doubleBack = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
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
     * The labels are sent word for word as current_doc_typ through getSelectedItem, so editing a
     * label changes what the server receives. The explicit indices 0 to 6 fix the order shown.
     */
    private void setSpinnerAdapter() {
        spinnerArray.add(0, "Passport");
        spinnerArray.add(1, "Voter ID Card");
        spinnerArray.add(2, "ration Card");
        spinnerArray.add(3, "Driving Licence");
        spinnerArray.add(4, "Telephone bill/Post paid mobile bill");
        spinnerArray.add(5, "Utility bill(Electricity/Gas)");
        spinnerArray.add(6, "Aadhar Card");
        // Built-in platform row layouts are used for the closed spinner and its dropdown.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(DocumentsUploadActivity.this,
                android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        documentTypeSpinner.setAdapter(adapter);
    }

    Spinner documentTypeSpinner;

    /**
     * Binds views, reads user_id and AUTH_TOKEN from UserPref once (every request uses these
     * copies), and registers listeners. Each view id that onClick switches on must be registered
     * here, or taps on it never reach onClick.
     */
    private void init() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        txtPhoto_video_Status = findViewById(R.id.txtPhoto_video_Status);
        txtCurrent_Proof_Status = findViewById(R.id.txtCurrent_Proof_Status);
        txtDocStatus = findViewById(R.id.txtDocStatus);
        User_ID = UserPref.getInstance(DocumentsUploadActivity.this).getData("user_id");
        auth_token = UserPref.getInstance(DocumentsUploadActivity.this).getData("AUTH_TOKEN");
        imageViewimgOption = findViewById(R.id.imgOption);
        imageViewimgOption.setOnClickListener(this);
        txtDonePhotoNvideo = findViewById(R.id.txtDonePhotoNvideo);
        txtDonePhotoNvideo.setOnClickListener(this);
        lllinearOfAdhar = findViewById(R.id.linearOfAdhar);
        imageViewfrontImageForPanID = findViewById(R.id.frontImageForPanID);
        llfrontLinearForPan = findViewById(R.id.frontLinearForPan);
        llfrontLinearForPan.setOnClickListener(this);
        bgViewID = findViewById(R.id.bgViewID);
        bgView = findViewById(R.id.bgView);
        imageViewimgVideoCappture = findViewById(R.id.imgVideoCappture);
        imageViewoutput = findViewById(R.id.output);
        buttonComplete = findViewById(R.id.btnComplete);
        imageViewphotoView = findViewById(R.id.photoView);
        llphotoNVideoLinear = findViewById(R.id.photoNVideoLinear);
        llGalleryLinearPhotoNvideo = findViewById(R.id.GalleryLinearPhotoNvideo);
        llGalleryLinearPhotoNvideo.setOnClickListener(this);
        llVideoLinearPhotoNvideo = findViewById(R.id.VideoLinearPhotoNvideo);
        llVideoLinearPhotoNvideo.setOnClickListener(this);
        llbackLinearAddress = findViewById(R.id.backLinearAddress);
        llfrontLinearAddress = findViewById(R.id.frontLinearAddress);
        txtDoneAddress = findViewById(R.id.txtDoneAddress);
        txtDoneForID = findViewById(R.id.txtDoneForID);
        imageViewfrontImageForIDProof = findViewById(R.id.frontImageForID);
        imageViewbackImageForIdProof = findViewById(R.id.backImageForIdProof);
        imageViewfrontImageForAddressProof = findViewById(R.id.frontImageForAddressProof);
        imageViewbackImageForAddressProof = findViewById(R.id.backImageForAddressProof);
        txtMonthYear = findViewById(R.id.txtMonthYear);
        imageViewdown_arrow_photoNVideo = findViewById(R.id.down_arrow_photoNVideo);
        imageViewdown_arrow = findViewById(R.id.down_arrow);
        imageViewdown_arrow_address = findViewById(R.id.down_arrow_address);
        llidDetailLinear = findViewById(R.id.idDetailLinear);
        llbackLinear = findViewById(R.id.backLinear);
        llfrontLinear = findViewById(R.id.frontLinear);
        llswitchCompatLinear = findViewById(R.id.switchCompatLinear);
        lladdressProofLinear = findViewById(R.id.addressProofLinear);
        cadViewphotoNvideoView = findViewById(R.id.photoNvideoView);
        cadViewaddresProofView = findViewById(R.id.addresProofView);
        cadViewIDProofView = findViewById(R.id.IDProofView);
        btnSwitchButton = findViewById(R.id.btnSwitchButton);
        btnSwitchButton.setOnCheckedChangeListener(this);
        radio_aadharCard = findViewById(R.id.aadharCard);
        radio_panCard = findViewById(R.id.panCard);
        radioGroup = findViewById(R.id.radioGroup);
        // The Aadhaar/PAN radios use their own listener instead of onClick, so switching type only
        // changes visibility and documentType.
        radioGroup.setOnCheckedChangeListener(documentTypeListener);
        documentTypeSpinner = findViewById(R.id.doc_typ_spinner);
        cadViewphotoNvideoView.setOnClickListener(this);
        cadViewaddresProofView.setOnClickListener(this);
        cadViewIDProofView.setOnClickListener(this);
        txtMonthYear.setOnClickListener(this);
        buttonComplete.setOnClickListener(this);
        txtDoneAddress.setOnClickListener(this);
        txtDoneForID.setOnClickListener(this);
        llfrontLinear.setOnClickListener(this);
        llbackLinear.setOnClickListener(this);
        llfrontLinearAddress.setOnClickListener(this);
        llbackLinearAddress.setOnClickListener(this);
    }


    /**
     * Shows a long "No Internet Connection !!" snackbar anchored to swipeRefreshLayout, so init
     * must have run first. Its action has an empty label and an empty handler.
     */
    private void showToastSnackBar() {
        Snackbar snackbar = Snackbar
                .make(swipeRefreshLayout, "No Internet Connection !!", Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        // Changing message text color
        View sbView = snackbar.getView();
        // snackbar_text is the message TextView inside the Material Snackbar layout; it is
        // recoloured to white.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    RadioButton radio_aadharCard, radio_panCard;
    RadioGroup radioGroup;
    /**
     * Aadhaar shows the Aadhaar front/back rows and the address-proof switch row, and hides the
     * PAN row. PAN shows the single PAN row and hides the other two. documentType is updated to
     * match and is read when upload params are built.
     */
    private RadioGroup.OnCheckedChangeListener documentTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int selectedRadioId) {
            switch (selectedRadioId) {
                case R.id.aadharCard:
                    llfrontLinearForPan.setVisibility(View.GONE);
                    llswitchCompatLinear.setVisibility(View.VISIBLE);
                    lllinearOfAdhar.setVisibility(View.VISIBLE);
                    documentType = 1;
                    break;

                case R.id.panCard:
                    llswitchCompatLinear.setVisibility(View.GONE);
                    llfrontLinearForPan.setVisibility(View.VISIBLE);
                    lllinearOfAdhar.setVisibility(View.GONE);
                    documentType = 2;
                    break;
            }
        }
    };

    /**
     * Chooses the upload from which radio is checked, not from documentType. Aadhaar needs both
     * the front and back flags, while PAN needs only its front flag. If neither radio is checked,
     * nothing happens and no message appears.
     */
    private void validateMethod() {
        if (radio_aadharCard.isChecked()) {
            if (Flag_IDfrontImage && Flag_IDbackImage) {
                if (InternetConnectionDetector.isNetworkAvailable(DocumentsUploadActivity.this)) {
                    apiUploadIdProofDetailService();

                } else {
                    showToastSnackBar();
                }
            } else {
                Toast.makeText(DocumentsUploadActivity.this, "Please add adhar card image", Toast.LENGTH_SHORT).show();
            }
        } else if (radio_panCard.isChecked()) {
            if (!Flag_PanfrontImage) {
                Toast.makeText(DocumentsUploadActivity.this, "Please add pan card image", Toast.LENGTH_SHORT).show();
            } else if (InternetConnectionDetector.isNetworkAvailable(DocumentsUploadActivity.this)) {
                callUploadPanProofDetailService();
            } else
                showToastSnackBar();
        }
    }

    /**
     * Multipart POST to save_user_idproof_detail with the PAN image as the file part pan_img. The
     * Aadhaar keys are sent as a single space, so the endpoint receives every key for either type.
     * cuurent_address_proof carries isAdhardocument.
     */
    private void callUploadPanProofDetailService() {
        UtilContant.progressDialog(DocumentsUploadActivity.this);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://api.example/webservices/save_user_idproof_detail", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                    }
                    JSONObject object = new JSONObject(resultResponse);
                    // On success the ID card is locked, collapsed and given the yellow badge, the
                    // same look as doc_status "1" in the status reply.
                    if (object.getString("status").equals("true")) {
                        Toast.makeText(DocumentsUploadActivity.this, "PAN detail submitted successfully", Toast.LENGTH_SHORT).show();
                        cadViewIDProofView.setClickable(false);
                        llidDetailLinear.setVisibility(View.GONE);
                        imageViewdown_arrow.setVisibility(View.GONE);
                        txtDocStatus.setVisibility(View.VISIBLE);
                        txtDocStatus.setBackgroundResource(R.drawable.yellow_circle);
                    } else {
                        String msg = object.getString("msg");
                        UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Something Went Wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error body is only logged; the user sees the generic message.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i("log error", jsonError);
                }
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Something Went Wrong");
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("aadhar_front_img", " ");
                params.put("aadhar_back_img", " ");
                params.put("doc_typ", String.valueOf(documentType));
                params.put("auth_token", auth_token);
                params.put("user_id", User_ID);
                params.put("cuurent_address_proof", String.valueOf(isAdhardocument));
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // The PAN preview's current drawable is converted by
                // HelperMyApp.getDrawabletoFileData; the part's file name and JPEG type are fixed.
                params.put("pan_img", new DataPart("userImage.jpg", HelperMyApp.getDrawabletoFileData(imageViewfrontImageForPanID.getDrawable()), "image/jpeg"));
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Counterpart of the PAN upload for Aadhaar, sent to the same endpoint: both Aadhaar previews
     * become file parts, and pan_img is sent as a single space.
     */
    private void apiUploadIdProofDetailService() {
        UtilContant.progressDialog(DocumentsUploadActivity.this);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://api.example/webservices/save_user_idproof_detail", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                    }
                    JSONObject object = new JSONObject(resultResponse);
                    // The success handling matches the PAN upload: the ID card is locked and
                    // collapsed with a yellow badge.
                    if (object.getString("status").equals("true")) {
                        Toast.makeText(DocumentsUploadActivity.this, "Aadhar details submitted sccessfully", Toast.LENGTH_SHORT).show();
                        cadViewIDProofView.setClickable(false);
                        llidDetailLinear.setVisibility(View.GONE);
                        imageViewdown_arrow.setVisibility(View.GONE);
                        txtDocStatus.setVisibility(View.VISIBLE);
                        txtDocStatus.setBackgroundResource(R.drawable.yellow_circle);
                    } else {
                        String msg = object.getString("msg");
                        UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Something Went Wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Something Went Wrong");
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("doc_typ", String.valueOf(documentType));
                params.put("user_id", User_ID);
                params.put("auth_token", auth_token);
                params.put("pan_img", " ");
                params.put("cuurent_address_proof", String.valueOf(isAdhardocument));
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // The front and back parts get different file names, userImage.jpg and
                // userImage1.jpg, and each is taken from its own preview's drawable.
                params.put("aadhar_front_img", new DataPart("userImage.jpg", HelperMyApp.getDrawabletoFileData(imageViewfrontImageForIDProof.getDrawable()), "image/jpeg"));
                params.put("aadhar_back_img", new DataPart("userImage1.jpg", HelperMyApp.getDrawabletoFileData(imageViewbackImageForIdProof.getDrawable()), "image/jpeg"));
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Resolves a content URI to a file path by querying the MediaStore DATA column and reading the
     * first row. loadInBackground runs the query synchronously on the calling thread, here the
     * main thread. The cursor is closed before the path is returned.
     */
    private String getPath(Uri uri) {
        final String[] imageColumns = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), uri, imageColumns, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String filePath = cursor.getString(column_index);
        cursor.close();
        return filePath;
    }

    /**
     * Pops up the help menu anchored to the option icon; selections go to onMenuItemClick.
     */
    private void optionDialog() {
        PopupMenu popup = new PopupMenu(this, imageViewimgOption);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popup_help_menu);
        popup.show();
    }

    /**
     * One dispatcher for every view registered in init. Camera launches pair a request code with
     * its onActivityResult branch, Done taps validate and upload, and card taps toggle the three
     * panels.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.VideoLinearPhotoNvideo:
                Intent takeVideoIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
                // EXTRA_DURATION_LIMIT is in seconds, so recording stops after 5 seconds.
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
                startActivityForResult(takeVideoIntent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                break;

            case R.id.GalleryLinearPhotoNvideo:
                // No EXTRA_OUTPUT here, so the result carries only a thumbnail in the "data"
                // extra.
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(photoIntent, CAMERA_PIC_REQUEST_PHOTO);
                break;

            case R.id.frontLinearForPan:
                Intent panIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(panIntent, CAMERA_PIC_REQUEST_PAN_FRONT);
                break;
            case R.id.imgOption:
                optionDialog();
                break;
            // Posts confirmation_update when online; the button is only usable once the status
            // reply has enabled it.
            case R.id.btnComplete:
                if (InternetConnectionDetector.isNetworkAvailable(DocumentsUploadActivity.this))
                    callLoginProcessCompleteService();
                else
                    showToastSnackBar();
                break;
            case R.id.txtDonePhotoNvideo:
                // The photo is checked before the video, so when neither is captured only the
                // image prompt appears.
                if (!Flagphoto) {
                    Toast.makeText(this, "Please add image", Toast.LENGTH_SHORT).show();
                } else if (!Flagvideo) {
                    Toast.makeText(this, "Please add video", Toast.LENGTH_SHORT).show();
                } else {
                    if (InternetConnectionDetector.isNetworkAvailable(DocumentsUploadActivity.this)) {
                        callPhotoVideoDetailService();
                    } else {
                        showToastSnackBar();
                    }
                }
                break;
            // The front ID capture writes a full-size file. A file is created first, its path is
            // stored in path for onActivityResult, and a FileProvider URI is passed as
            // EXTRA_OUTPUT. The authority string must match a FileProvider declared for the app,
            // or getUriForFile throws IllegalArgumentException.
            case R.id.frontLinear:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                // resolveActivity returns null when no app can handle the capture intent, and then
                // the tap does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    try {
                        photoFile = createPictureFile();
                        path = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        Toast.makeText(this, "Could not create the image file", Toast.LENGTH_SHORT).show();
                    }
                    // photoFile stays null if createPictureFile threw, so the camera is not
                    // launched after the error toast.
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(this,
                                "com.beltafen.updatedcodedudemoney.fileprovider",
                                photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(intent, CAMERA_PIC_REQUEST_ID_FRONT);
                    }
                }
                break;
            // Same full-size flow as frontLinear, with its own file and the back request code.
            case R.id.backLinear:
                Intent backIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File backPhotoFile = null;
                if (backIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        backPhotoFile = createPictureFile();
                        path = backPhotoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        Toast.makeText(this, "Could not create the image file", Toast.LENGTH_SHORT).show();
                    }
                    if (backPhotoFile != null) {
                        Uri backPhotoURI = FileProvider.getUriForFile(this,
                                "com.beltafen.updatedcodedudemoney.fileprovider",
                                backPhotoFile);
                        backIntent.putExtra(MediaStore.EXTRA_OUTPUT, backPhotoURI);
                        startActivityForResult(backIntent, CAMERA_PIC_REQUEST_ID_BACK);

                    }
                }
                break;
            case R.id.txtDoneForID:
                validateMethod();
                break;
            // Address captures use the thumbnail flow, with no output file.
            case R.id.frontLinearAddress:
                Intent addressFrontIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(addressFrontIntent, CAMERA_PIC_REQUEST_ADDRESS_FRONT);
                break;
            case R.id.backLinearAddress:
                Intent addressBackIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(addressBackIntent, CAMERA_PIC_REQUEST_ADDRESS_BACK);
                break;
            case R.id.txtDoneAddress:
                validateMethodForCurrAddress();
                break;
            case R.id.txtMonthYear:
                openMonthYearDialog();
                break;
            // Accordion toggle for the ID card. Expanding it animates the panel in, turns its
            // arrow up, and collapses the address and media panels with their arrows down.
            // Collapsing hides only this panel.
            case R.id.IDProofView:
                if (flagId) {
                    imageViewdown_arrow.setImageResource(R.drawable.down_normal);
                    llidDetailLinear.setVisibility(View.GONE);
                    flagId = false;
                    flagCurrAddress = true;
                    flagPhotoVideo = true;
                } else {
                    Animation bottomDown = AnimationUtils.loadAnimation(this,
                            R.anim.fab_open);
                    // The loaded animation's duration is overridden to 500 ms before it is
                    // attached and started.
                    bottomDown.setDuration(500);
                    llidDetailLinear.setAnimation(bottomDown);
                    llidDetailLinear.animate();
                    bottomDown.start();
                    imageViewdown_arrow.setImageResource(R.drawable.up_normal);
                    llidDetailLinear.setVisibility(View.VISIBLE);
                    flagId = true;
                    lladdressProofLinear.setVisibility(View.GONE);
                    llphotoNVideoLinear.setVisibility(View.GONE);
                    imageViewdown_arrow_address.setImageResource(R.drawable.down_normal);
                    imageViewdown_arrow_photoNVideo.setImageResource(R.drawable.down_normal);
                    flagCurrAddress = false;
                    flagPhotoVideo = false;
                }
                break;
            // Same toggle for the address card, collapsing the ID and media panels when it
            // expands.
            case R.id.addresProofView:
                if (flagCurrAddress) {
                    imageViewdown_arrow_address.setImageResource(R.drawable.down_normal);
                    lladdressProofLinear.setVisibility(View.GONE);
                    flagCurrAddress = false;
                    flagId = true;
                    flagPhotoVideo = true;
                } else {
                    Animation bottomDown = AnimationUtils.loadAnimation(this,
                            R.anim.fab_open);
                    bottomDown.setDuration(500);
                    lladdressProofLinear.setAnimation(bottomDown);
                    lladdressProofLinear.animate();
                    bottomDown.start();
                    imageViewdown_arrow_address.setImageResource(R.drawable.up_normal);
                    lladdressProofLinear.setVisibility(View.VISIBLE);
                    flagCurrAddress = true;
                    llidDetailLinear.setVisibility(View.GONE);
                    llphotoNVideoLinear.setVisibility(View.GONE);
                    imageViewdown_arrow.setImageResource(R.drawable.down_normal);
                    imageViewdown_arrow_photoNVideo.setImageResource(R.drawable.down_normal);
                    flagId = false;
                    flagPhotoVideo = false;
                }
                break;
            // Same toggle for the photo-and-video card, collapsing the ID and address panels when
            // it expands.
            case R.id.photoNvideoView:
                if (flagPhotoVideo) {
                    imageViewdown_arrow_photoNVideo.setImageResource(R.drawable.down_normal);
                    llphotoNVideoLinear.setVisibility(View.GONE);
                    flagPhotoVideo = false;
                    flagId = true;
                    flagCurrAddress = true;
                } else {
                    Animation bottomDown = AnimationUtils.loadAnimation(this,
                            R.anim.fab_open);
                    bottomDown.setDuration(500);
                    llphotoNVideoLinear.setAnimation(bottomDown);
                    llphotoNVideoLinear.animate();
                    bottomDown.start();
                    imageViewdown_arrow_photoNVideo.setImageResource(R.drawable.up_normal);
                    llphotoNVideoLinear.setVisibility(View.VISIBLE);
                    flagPhotoVideo = true;
                    llidDetailLinear.setVisibility(View.GONE);
                    lladdressProofLinear.setVisibility(View.GONE);
                    imageViewdown_arrow.setImageResource(R.drawable.down_normal);
                    imageViewdown_arrow_address.setImageResource(R.drawable.down_normal);
                    flagId = false;
                    flagCurrAddress = false;
                }
                break;
        }
    }


    /**
     * On status "true", saves current_status under CURRENT_STATUS and starts
     * BankDetailsUserActivity with NEW_TASK and CLEAR_TASK, which clear the existing task,
     * including this activity. Otherwise it shows the server's msg; malformed JSON shows "Some
     * Error Occurred".
     */
    private void callLoginProcessCompleteService() {
        UtilContant.progressDialog(DocumentsUploadActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/webservices/confirmation_update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(" Response", "" + response);
                        try {
                            if (UtilContant.dialog != null) {
                                UtilContant.dialog.dismiss();
                                UtilContant.dialog = null;
                            }

                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("true")) {

                                String current_status = object.getString("current_status");

                                UserPref.getInstance(DocumentsUploadActivity.this).putData("CURRENT_STATUS", current_status);
                                Intent intent = new Intent(DocumentsUploadActivity.this, BankDetailsUserActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                            } else {
                                String msg = object.getString("msg");
                                UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Some Error Occurred");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i("log error", jsonError);
                }
                error.printStackTrace();
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", User_ID);
                params.put("auth_token", auth_token);
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Creates its own ProgressDialog in UtilContant.dialog with a longer-wait message instead of
     * the shared helper, because the body carries the whole video.
     */
    private void callPhotoVideoDetailService() {
        UtilContant.dialog = new ProgressDialog(DocumentsUploadActivity.this);
        UtilContant.dialog.setMessage("Please wait....It will take time to upload..");
        UtilContant.dialog.setTitle("");
        // The dialog does not close when the screen is tapped outside it, so it stays up until a
        // handler dismisses it.
        UtilContant.dialog.setCanceledOnTouchOutside(false);
        UtilContant.dialog.show();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://api.example/webservices/save_user_extra_info_detail", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                    }
                    JSONObject object = new JSONObject(resultResponse);
                    if (object.getString("status").equals("true")) {
                        Toast.makeText(DocumentsUploadActivity.this, "Photo and video submitted successfully", Toast.LENGTH_SHORT).show();
                        cadViewphotoNvideoView.setClickable(false);
                        llphotoNVideoLinear.setVisibility(View.GONE);
                        imageViewdown_arrow_photoNVideo.setVisibility(View.GONE);
                        txtPhoto_video_Status.setVisibility(View.VISIBLE);
                        txtPhoto_video_Status.setBackgroundResource(R.drawable.yellow_circle);
                    } else {
                        String msg = object.getString("msg");
                        UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Something Went Wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i("log error", jsonError);
                }
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Something Went Wrong");
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", User_ID);
                params.put("auth_token", auth_token);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                params.put("image", new DataPart("userImage.jpg", HelperMyApp.getDrawabletoFileData(imageViewphotoView.getDrawable()), "image/jpeg"));
                // This part is built without a mime type. videoBytes is non-null here because
                // Flagvideo, checked before this call, is set only after videoBytes is filled.
                params.put("video", new DataPart("file_avatar.mp4", videoBytes));
                return params;
            }
        };
        // 120000 ms timeout, 0 retries and a backoff multiplier of 1.0 give a single attempt of up
        // to two minutes, so a slow upload is not sent a second time.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                1.0f));
        MyBase.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * The month/year comes first: empty txtMonthYear text blocks the upload before the images are
     * checked. After that both address flags are needed, then a connection.
     */
    private void validateMethodForCurrAddress() {
        if (txtMonthYear.getText().toString().equals("")) {
            Toast.makeText(DocumentsUploadActivity.this, "Please select month & year", Toast.LENGTH_LONG).show();
        } else if (frontImageFlag_curr && backImageFlagCurr) {
            if (InternetConnectionDetector.isNetworkAvailable(DocumentsUploadActivity.this))
                apiUploadCurrDocDetailService();
            else
                showToastSnackBar();
        } else
            Toast.makeText(DocumentsUploadActivity.this, "Please add image", Toast.LENGTH_LONG).show();
    }

    /**
     * Multipart POST to save_user_address_detail of both address previews, with the spinner label
     * as current_doc_typ and staying_sice as stying_since. On success the address card is locked
     * and collapsed with a yellow badge.
     */
    private void apiUploadCurrDocDetailService() {
        UtilContant.progressDialog(DocumentsUploadActivity.this);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://api.example/webservices/save_user_address_detail", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    if (UtilContant.dialog != null) {
                        UtilContant.dialog.dismiss();
                        UtilContant.dialog = null;
                    }
                    JSONObject object = new JSONObject(resultResponse);
                    if (object.getString("status").equals("true")) {
                        Toast.makeText(DocumentsUploadActivity.this, "Address proof detail submitted successfully", Toast.LENGTH_SHORT).show();
                        cadViewaddresProofView.setClickable(false);
                        lladdressProofLinear.setVisibility(View.GONE);
                        imageViewdown_arrow_address.setVisibility(View.GONE);
                        txtCurrent_Proof_Status.setVisibility(View.VISIBLE);
                        txtCurrent_Proof_Status.setBackgroundResource(R.drawable.yellow_circle);
                    } else {
                        String msg = object.getString("msg");
                        UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Something Went Wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i("log error", jsonError);
                }
                if (UtilContant.dialog != null && UtilContant.dialog.isShowing()) {
                    UtilContant.dialog.dismiss();
                    UtilContant.dialog = null;
                }
                UtilContant.popUpErrorMsg(DocumentsUploadActivity.this, "Something Went Wrong");
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // getSelectedItem returns the label string itself, for example "Passport" at index
                // 0, which the concatenation turns into the field value.
                params.put("current_doc_typ", "" + documentTypeSpinner.getSelectedItem());
                params.put("stying_since", staying_sice);
                params.put("auth_token", auth_token);
                params.put("user_id", User_ID);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                params.put("address_front_img", new DataPart("userImage.jpg", HelperMyApp.getDrawabletoFileData(imageViewfrontImageForAddressProof.getDrawable()), "image/jpeg"));
                params.put("address_back_img", new DataPart("userImage1.jpg", HelperMyApp.getDrawabletoFileData(imageViewbackImageForAddressProof.getDrawable()), "image/jpeg"));
                return params;
            }
        };
        MyBase.getInstance().addToRequestQueue(multipartRequest);
    }

    private void openMonthYearDialog() {
        YearMonthPickerDialog yearMonthPickerDialog = new YearMonthPickerDialog(this, new YearMonthPickerDialog.OnDateSetListener() {
            @Override
            public void onYearMonthSet(int year, int month) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                // The picker's month goes straight into Calendar.MONTH, which counts from 0, so a
                // month value of 0 formats as 01.
                calendar.set(Calendar.MONTH, month);

                // Produces a two-digit month, " / ", and a two-digit year. The day is the first,
                // so a short month never rolls over into the next.
                SimpleDateFormat format = new SimpleDateFormat("MM / yy");
                txtMonthYear.setText(format.format(calendar.getTime()));
                // staying_sice copies the shown text in the "MM / yy" form and is sent unchanged.
                staying_sice = txtMonthYear.getText().toString();
            }
        });
        yearMonthPickerDialog.show();
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The switch's own state decides the outcome. When unchecked, the address proof card is
        // shown and isAdhardocument becomes 1. When checked, the card is hidden and it becomes 0.
        if (!btnSwitchButton.isChecked()) {
            cadViewaddresProofView.setVisibility(View.VISIBLE);
            // setChecked with the state the switch already has does not notify listeners again, so
            // this call does not recurse.
            btnSwitchButton.setChecked(false);
            isAdhardocument = 1;
        } else {
            cadViewaddresProofView.setVisibility(View.GONE);
            btnSwitchButton.setChecked(true);
            isAdhardocument = 0;
        }
    }

    /**
     * Change password and help open their screens, and logout goes to UtilContant.logoutDialog. It
     * returns false for every item, including the three it handles.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.chnage_pwd:
                startActivity(new Intent(getApplicationContext(), ForgotPassword.class));
                break;
            case R.id.logout:
                UtilContant.logoutDialog(DocumentsUploadActivity.this);
                break;
            case R.id.help:
                startActivity(new Intent(getApplicationContext(), MenuStatusApplication.class));
                break;
        }
        return false;
    }

    /**
     * Opens the URI read-only, decodes it, closes the descriptor, then scales. If decoding fails,
     * it shows a toast and returns null, which every caller in onActivityResult checks before
     * using the bitmap.
     */
    private static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        Log.e(VolleyLog.TAG, "getBitmapFromUri: Resize uri" + uri);
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap newImage = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        Log.e(VolleyLog.TAG, "getBitmapFromUri: Height" + deviceHeight);
        Log.e(VolleyLog.TAG, "getBitmapFromUri: width" + deviceWidth);
        if (newImage != null) {
            Log.e(VolleyLog.TAG, "getBitmapFromUri: Width" + newImage.getWidth());
            Log.e(VolleyLog.TAG, "getBitmapFromUri: Height" + newImage.getHeight());

            // Worked example: 4000 x 3000 gives 3000*3000/4000 = 2250, so the scaled bitmap is
            // 3000 wide and 2250 high. A 3000 x 4000 image gives 2250 wide and 3000 high. A square
            // image keeps its size.
            int DemHeightDiv = newImage.getWidth();
            int DemHeightDiv1 = newImage.getHeight();
            // Shrink the longer side to the shorter one, keeping the aspect ratio
            if (DemHeightDiv > DemHeightDiv1) {
                DemHeightDiv = (DemHeightDiv1 * DemHeightDiv1) / DemHeightDiv;
            } else {
                DemHeightDiv1 = (DemHeightDiv * DemHeightDiv) / DemHeightDiv1;
            }
            // Width is DemHeightDiv1 and height is DemHeightDiv, matching the example above; false
            // turns off filtering while scaling.
            return Bitmap.createScaledBitmap
                    (newImage, DemHeightDiv1, DemHeightDiv, false);
        } else {
            Toast.makeText(context, "valid_image", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        if (!new File(Environment.getExternalStorageDirectory() + "/DirName").exists()) {
            File direct = new File("/sdcard/DirName/");

            direct.mkdirs();

        }
        File file = new File(new File("/sdcard/DirName/"), fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty JPEG file in the shared Pictures directory for the camera to fill. The name
     * starts with "JPEG_" and a yyyyMMdd_HHmmss timestamp. createTempFile adds a generated number
     * before ".jpg", so two captures in the same second still get different files. An IOException
     * reaches the callers, which show a toast.
     */
    private File createPictureFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }
}
