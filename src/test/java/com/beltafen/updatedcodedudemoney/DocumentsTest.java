/*
 * Runs the document upload screen at step 13 under Robolectric. The setup registers an activity
 * that resolves ACTION_IMAGE_CAPTURE and a small content provider serving the media store
 * authority, and the tests answer the screen's capture intents by hand. open() waits for the
 * screen's progress dialog to clear before any check. cameraPhoto and the video steps return
 * results through the shadow activity, while shown and background read what the screen displays.
 * Section status circles are checked in two situations: after submitting through the screen, and
 * after postPng has uploaded PNG images that the server answers with verify_status 3. The storage
 * root set in phoneWithCamera is the same absolute path for every test.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.BankDetailsUserActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.DocumentsUploadActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.MenuStatusApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class DocumentsTest extends AppTest {

    /** The phone's media store, as far as a camera app and this screen use it: rows with a file each. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Backing files in insert order. The id appended to each returned uri is the file's index
         * here, and query and openFile look files up by that index, so only ids this instance
         * issued resolve.
         */
        private final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Files go under the app's external files dir as media0, media1 and so on. The first
            // insert returns id 0.
            File file = new File(getContext().getExternalFilesDir(null), "media" + files.size());
            files.add(file);
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // A single row with the file path in the DATA column, whatever projection was asked
            // for. A caller that opens the path reads the same file that openFile serves.
            cursor.addRow(new Object[]{files.get((int) ContentUris.parseId(uri)).getPath()});
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = files.get((int) ContentUris.parseId(uri));
            // The mode string, for example "w" from openOutputStream, becomes open flags, so
            // writers and later readers share one file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Reports one changed row without storing anything. delete reports none and getType
         * returns null.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public String getType(Uri uri) { return null; }
    }

    @Before
    public void phoneWithCamera() {
        // Registering under MediaStore.AUTHORITY sends inserts on media store uris to this
        // provider, including the Video.Media.EXTERNAL_CONTENT_URI insert below.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Gives ACTION_IMAGE_CAPTURE a resolvable activity, so a lookup for a camera app finds
        // one. The intent itself is answered by cameraPhoto.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // One storage for every test, as on a phone: FileProvider keeps the roots it first saw.
        Path storage = Paths.get("target/phone-storage").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Makes sure the public Pictures folder exists under the shared root before a test starts.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    @Test
    public void panAddressPhotoAndVideoAreVerifiedAndCompleteOpensBankDetails() throws Exception {
        userAtStep(13, true);
        DocumentsUploadActivity docs = open();
        // Complete starts disabled. It is enabled only in the screen reopened at the end, after
        // all three sections are accepted.
        assertFalse(docs.findViewById(R.id.btnComplete).isEnabled());

        click(docs, R.id.IDProofView);
        docs.findViewById(R.id.panCard).performClick();
        click(docs, R.id.frontLinearForPan);
        cameraPhoto(docs);
        // cameraPhoto makes a 160x120 bitmap, so 120x90 shows that the screen scaled it to three
        // quarters and kept the 4:3 shape.
        assertEquals("120x90", shown(docs, R.id.frontImageForPanID));
        click(docs, R.id.txtDoneForID);
        await(() -> "PAN detail submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Right after a submit, the section is marked yellow. Green appears only in the screen
        // opened later.
        assertEquals(R.drawable.yellow_circle, background(docs, R.id.txtDocStatus));

        click(docs, R.id.addresProofView);
        ((Spinner) docs.findViewById(R.id.doc_typ_spinner)).setSelection(5);
        click(docs, R.id.txtMonthYear);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's custom view wraps a layout whose first two children are the month and year
        // pickers.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) pickers.getChildAt(0)).setValue(2);
        ((NumberPicker) pickers.getChildAt(1)).setValue(2021);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the picker's result reaches the text view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03 / 21", text(docs, R.id.txtMonthYear));
        click(docs, R.id.frontLinearAddress);
        cameraPhoto(docs);
        click(docs, R.id.backLinearAddress);
        cameraPhoto(docs);
        assertEquals("120x90", shown(docs, R.id.frontImageForAddressProof));
        assertEquals("120x90", shown(docs, R.id.backImageForAddressProof));
        click(docs, R.id.txtDoneAddress);
        await(() -> "Address proof detail submitted successfully".equals(ShadowToast.getTextOfLatestToast()));

        click(docs, R.id.photoNvideoView);
        click(docs, R.id.GalleryLinearPhotoNvideo);
        cameraPhoto(docs);
        assertEquals("120x90", shown(docs, R.id.photoView));
        click(docs, R.id.VideoLinearPhotoNvideo);
        // The video request is taken and cleared the same way cameraPhoto handles photos, so later
        // capture requests are not mixed up with it.
        Intent video = shadowOf(docs).getNextStartedActivityForResult().intent;
        shadowOf(docs).clearNextStartedActivities();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // Creates a row in the provider, writes a few bytes into its file, and returns its uri as
        // result data, the way a recording app answers ACTION_VIDEO_CAPTURE.
        Uri recorded = docs.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = docs.getContentResolver().openOutputStream(recorded)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        shadowOf(docs).receiveResult(video, Activity.RESULT_OK, new Intent().setData(recorded));
        // The screen shows a received video by making the capture view visible.
        assertEquals(View.VISIBLE, docs.findViewById(R.id.imgVideoCappture).getVisibility());
        click(docs, R.id.txtDonePhotoNvideo);
        await(() -> "Photo and video submitted successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Reads back what the server stored for the user, to check the address fields the screen
        // sent.
        JSONObject stored = post("fetch_user_detail", "user_id", pref("user_id"), "auth_token", pref("AUTH_TOKEN")).getJSONObject("result");
        assertEquals("03 / 21", stored.getString("stying_since"));
        assertEquals("Utility bill(Electricity/Gas)", stored.getString("current_doc_typ"));

        // A fresh screen loads the statuses again. Every circle is now green, and the button is
        // enabled with its active background.
        DocumentsUploadActivity later = open();
        assertTrue(later.findViewById(R.id.btnComplete).isEnabled());
        assertEquals(R.drawable.green_circle, background(later, R.id.txtDocStatus));
        assertEquals(R.drawable.green_circle, background(later, R.id.txtCurrent_Proof_Status));
        assertEquals(R.drawable.green_circle, background(later, R.id.txtPhoto_video_Status));
        assertEquals(R.drawable.circularcontinue, background(later, R.id.btnComplete));
        click(later, R.id.btnComplete);
        assertEquals(BankDetailsUserActivity.class.getName(), awaitStarted(later));
        // Complete moves the application to step 14 and opens bank details.
        assertEquals("14", pref("CURRENT_STATUS"));
    }

    @Test
    public void rejectedDocumentsTurnRedAndReopen() throws Exception {
        userAtStep(13, true);
        // For this call the parts are user_id, auth_token, doc_typ 2, then pan_img twice (there is
        // no "front" to replace) and video. The server answers each upload with verify_status 3.
        postPng("save_user_idproof_detail", "pan_img", "doc_typ", "2");
        postPng("save_user_address_detail", "address_front_img", "current_doc_typ", "Passport", "stying_since", "01 / 20");
        postPng("save_user_extra_info_detail", "image");
        DocumentsUploadActivity docs = open();
        // Sections the server answered with status 3 are painted red.
        assertEquals(R.drawable.red_circle, background(docs, R.id.txtDocStatus));
        assertEquals(R.drawable.red_circle, background(docs, R.id.txtCurrent_Proof_Status));
        assertEquals(R.drawable.red_circle, background(docs, R.id.txtPhoto_video_Status));
        // Red sections stay clickable, so they can be opened and uploaded again.
        for (int id : new int[]{R.id.IDProofView, R.id.addresProofView, R.id.photoNvideoView}) {
            assertTrue(docs.findViewById(id).isClickable());
        }
        assertEquals(View.VISIBLE, docs.findViewById(R.id.down_arrow).getVisibility());
        assertFalse(docs.findViewById(R.id.btnComplete).isEnabled());
        // With a section refused, Complete stays disabled and grey.
        assertEquals(R.drawable.circulargrey, background(docs, R.id.btnComplete));
    }

    @Test
    public void eachSectionNamesWhatIsMissingAndSendsNothing() throws Exception {
        userAtStep(13, true);
        DocumentsUploadActivity docs = open();
        click(docs, R.id.IDProofView);
        docs.findViewById(R.id.aadharCard).performClick();
        click(docs, R.id.frontLinear);
        // Answers the front image request with RESULT_CANCELED and no data. The screen only shows
        // a toast, and the slot stays empty, as the next message proves.
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("No action performed", ShadowToast.getTextOfLatestToast());
        click(docs, R.id.txtDoneForID);
        assertEquals("Please add adhar card image", ShadowToast.getTextOfLatestToast());
        // Switching to PAN changes the missing-image message, so each document type checks its own
        // slot.
        docs.findViewById(R.id.panCard).performClick();
        click(docs, R.id.txtDoneForID);
        assertEquals("Please add pan card image", ShadowToast.getTextOfLatestToast());
        // Address proof checks month and year before anything else.
        click(docs, R.id.txtDoneAddress);
        assertEquals("Please select month & year", ShadowToast.getTextOfLatestToast());
        click(docs, R.id.txtDonePhotoNvideo);
        assertEquals("Please add image", ShadowToast.getTextOfLatestToast());
        // With a photo but no video, the photo section moves on to its second requirement.
        click(docs, R.id.GalleryLinearPhotoNvideo);
        cameraPhoto(docs);
        click(docs, R.id.txtDonePhotoNvideo);
        assertEquals("Please add video", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No progress dialog is left after the looper drains, in line with no upload having
        // started.
        assertEquals(null, UtilContant.dialog);
        JSONObject held = post("document_status", "user_id", pref("user_id"), "auth_token", pref("AUTH_TOKEN"));
        // The server still reports 0 for all three sections, so none of the refused submits
        // reached it.
        assertEquals("0 0 0", held.getString("doc_status") + " " + held.getString("address_status") + " " + held.getString("ext_detail_status"));
    }

    @Test
    public void offlineShowsTheSnackbarAndARefusedTokenShowsTheServersMessage() throws Exception {
        userAtStep(13, true);
        // network(null) turns the connection off and returns the previous one, which is restored
        // further down.
        NetworkInfo online = network(null);
        DocumentsUploadActivity offline = Robolectric.buildActivity(DocumentsUploadActivity.class).setup().get();
        // The network check runs while the screen starts, so the looper is drained before the
        // snackbar is read. No progress dialog may be left behind.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet Connection !!", snackbar(offline));
        assertEquals(null, UtilContant.dialog);

        network(online);
        putPref("AUTH_TOKEN", "stale");
        // Opening the screen with a refused token is enough, because the screen's request on start
        // already gets the expired-session answer.
        Robolectric.buildActivity(DocumentsUploadActivity.class).setup();
        assertEquals("Your session has expired. Please log in again.", awaitErrorPopup());
    }

    @Test
    public void helpOpensTheStatusMenuWhoseBackClosesIt() throws Exception {
        userAtStep(13, true);
        DocumentsUploadActivity docs = open();
        click(docs, R.id.imgOption);
        // The options menu shows as a popup window, with its ListView somewhere below the content
        // root, located with find.
        ListView items = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals("Help", ((MenuItem) items.getItemAtPosition(2)).getTitle().toString());
        items.performItemClick(null, 2, 0);
        Intent help = shadowOf(docs).getNextStartedActivity();
        assertEquals(MenuStatusApplication.class.getName(), help.getComponent().getClassName());
        // The menu is built from the exact intent the screen started, so it sees whatever extras
        // the screen put there.
        MenuStatusApplication menu = Robolectric.buildActivity(MenuStatusApplication.class, help).setup().get();
        click(menu, R.id.iv_back);
        assertTrue(menu.isFinishing());
    }

    private static DocumentsUploadActivity open() {
        DocumentsUploadActivity docs = Robolectric.buildActivity(DocumentsUploadActivity.class).setup().get();
        // Waits until UtilContant.dialog, a static field, is cleared. Until then the screen's
        // first request may still be running and the views may show the initial state.
        await(() -> UtilContant.dialog == null);
        return docs;
    }

    /** Answers the screen's last camera intent as a camera app does: into EXTRA_OUTPUT, or as a thumbnail in "data". */
    private static void cameraPhoto(Activity activity) throws Exception {
        // Takes the latest for-result intent and clears the queue, so the next call sees only what
        // the screen starts afterward.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // A solid red 160x120 image, so size checks such as 120x90 can show how the screen scaled
        // it.
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        // With EXTRA_OUTPUT, the full image is written as a JPEG at that uri and the result intent
        // stays empty. Without it, the bitmap itself goes back under "data".
        if (output != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            data.putExtra("data", photo);
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        // Lets the screen handle the result on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Activity activity, int id) {
        // Works only when the ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static int background(Activity activity, int id) {
        // Uses the resource id the drawable was created from, as the shadow records it, so circles
        // compare by resource.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The first view of the given class in the tree. */
    private static View find(View root, Class<?> type) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // Breadth-first: the list grows while it is scanned, so all views of one level are tested
        // before their children. The root itself counts, and null comes back when nothing matches.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (type.isInstance(view)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return null;
    }

    /** Sends the user's form with a PNG, not a JPEG, in every named image part (and a video), as a setup. */
    private static void postPng(String service, String image, String... fields) throws Exception {
        // The multipart body is assembled by hand. Each part opens with boundary B and a form-data
        // header naming the field.
        String b = "--B\r\nContent-Disposition: form-data; name=\"";
        StringBuilder body = new StringBuilder(b + "user_id\"\r\n\r\n" + pref("user_id") + "\r\n"
                + b + "auth_token\"\r\n\r\n" + pref("AUTH_TOKEN") + "\r\n");
        // fields alternates names and values, so it needs an even length; an odd one throws on
        // fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            body.append(b).append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        // Three file parts: the named image, its back counterpart made by replacing "front" with
        // "back", and video. For "address_front_img" the second part is address_back_img.
        for (String part : new String[]{image, image.replace("front", "back"), "video"}) {
            // Every file part carries only a few bytes that begin like a PNG.
            body.append(b).append(part).append("\"; filename=\"").append(part).append("\"\r\n\r\n\u0089PNG\r\n");
        }
        // Connects to the local port named by the http.proxyPort property at /webservices/ plus
        // the service name, bypassing any proxy.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort")
                + "/webservices/" + service).openConnection(Proxy.NO_PROXY);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        try (OutputStream out = connection.getOutputStream()) {
            out.write((body + "--B--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        // Reading the response completes the request. The setup fails here unless the server
        // answered verify_status "3".
        assertEquals("3", new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("verify_status"));
    }
}
