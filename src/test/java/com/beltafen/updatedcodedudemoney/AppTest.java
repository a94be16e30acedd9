package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltafen.updatedcodedudemoney.Constants.UserPref;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import server.LoanApiServer;

/**
 * Runs the app's screens under Robolectric against the stand-in web service, started once in this
 * JVM (or the one that -Dstub.port names) and reached through the proxy and trust store settings
 * that the README gives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static int port;
    private static LoanApiServer server;
    private static final AtomicLong numbers = new AtomicLong(System.nanoTime() % 1_000_000L);

    @BeforeClass
    public static void startServer() throws Exception {
        if (port != 0) {
            return;
        }
        // -Dstub.port names a stand-in already running (README); otherwise one starts here.
        String running = System.getProperty("stub.port", "");
        server = running.isEmpty() ? LoanApiServer.start(0, Paths.get("target/stub-tls")) : null;
        port = server != null ? server.port() : Integer.parseInt(running);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        System.setProperty("javax.net.ssl.trustStore", LoanApiServer.trustStore(Paths.get("target/stub-tls")).toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Runs the main looper until the condition holds, letting Volley's answers arrive. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another screen and returns its class name. */
    protected static String awaitStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Launches the app as after a restart; returns the screen the splash opens after its delay, or null. */
    protected static String splashOpens() {
        Activity splash = org.robolectric.Robolectric.buildActivity(
                com.beltafen.updatedcodedudemoney.ProjectActitivies.SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Waits for the error popup and returns its message. */
    protected static String awaitErrorPopup() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.error_message) != null);
        return text(ShadowDialog.getLatestDialog(), R.id.error_message);
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that the field shows the error and holds the focus, as the screens' checks leave it. */
    protected static void assertError(Activity activity, int id, String error) {
        assertEquals(error, error(activity, id));
        assertTrue(activity.findViewById(id).hasFocus());
    }

    /** Measures and lays out the list at full height so that every row is bound, and returns the rows. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a radio button; it must end up checked. */
    protected static void check(Activity activity, int id) {
        CompoundButton button = activity.findViewById(id);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isChecked());
    }

    /** The error a field shows, or null. */
    protected static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** After a refused submit: no progress dialog is up (every request shows one first) and no screen opened. */
    protected static void assertNothingSent(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest instanceof ProgressDialog && latest.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * Fills a form in screen order. Before each field gets its value, a click on the button must
     * show the given error on that field and send nothing. Arguments: field id, error, value, ...
     */
    protected static void assertFieldsInOrder(Activity activity, int button, Object... idErrorValue) {
        for (int i = 0; i < idErrorValue.length; i += 3) {
            int id = (Integer) idErrorValue[i];
            click(activity, button);
            assertEquals(idErrorValue[i + 1], error(activity, id));
            assertNothingSent(activity);
            type(activity, id, (String) idErrorValue[i + 2]);
        }
    }

    /** Sets the active network (null: offline) and returns the one before. */
    protected static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return before;
    }

    /** The text of the snackbar shown in the activity's window, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    /** What the server holds for the stored user (fetch_user_detail's result). */
    protected static JSONObject stored() throws Exception {
        return post("fetch_user_detail", "user_id", pref("user_id"), "auth_token", pref("AUTH_TOKEN")).getJSONObject("result");
    }

    /** The OTP in the last SMS the server sent to this number. */
    protected static String otpSentTo(String mobile) {
        return server.lastSms(mobile).replaceAll("\\D", "");
    }

    protected static String pref(String key) {
        return UserPref.getInstance(RuntimeEnvironment.getApplication()).getData(key);
    }

    protected static void putPref(String key, String value) {
        UserPref.getInstance(RuntimeEnvironment.getApplication()).putData(key, value);
    }

    protected static String newMobile() {
        return String.valueOf(9_000_000_000L + numbers.incrementAndGet());
    }

    /**
     * Posts a form straight to the stand-in server, as a test's own setup. A field whose name
     * starts with '@' is sent as a JPEG file part, and the form as multipart/form-data.
     */
    protected static JSONObject post(String service, String... fields) throws Exception {
        boolean multipart = false;
        for (int i = 0; i < fields.length; i += 2) {
            multipart |= fields[i].startsWith("@");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            String name = fields[i].replace("@", "");
            if (!multipart) {
                body.write(((i == 0 ? "" : "&") + name + "=" + URLEncoder.encode(fields[i + 1], "UTF-8")).getBytes(StandardCharsets.UTF_8));
            } else {
                String file = fields[i].startsWith("@") ? "; filename=\"" + name + ".jpg\"" : "";
                body.write(("--B\r\nContent-Disposition: form-data; name=\"" + name + "\"" + file + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(file.isEmpty() ? fields[i + 1].getBytes(StandardCharsets.UTF_8) : new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0});
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        if (multipart) {
            body.write("--B--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/webservices/" + service).openConnection(java.net.Proxy.NO_PROXY);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=B" : "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(answer);
        }
        return new JSONObject(answer.toString("UTF-8"));
    }

    /**
     * Registers a new number and walks it through the server's steps up to the given status, a
     * salaried or a self-employed user, then stores what the app keeps for a signed-in user.
     */
    protected static String userAtStep(int status, boolean salaried) throws Exception {
        String mobile = newMobile();
        JSONObject contact = post("save_user_contact", "contact", mobile);
        String id = contact.getString("user_id");
        String token = "";
        if (status >= 2) {
            token = post("verifyOTP", "user_id", id, "otp", otpSentTo(mobile)).getString("auth_token");
        }
        String[][] steps = {
                {"4", "save_user_pswd", "password", "secret123"},
                {"5", "get_loan_offer", "income", "30000", "emp_typ", salaried ? "salaried" : "self_employeed", "salary_typ", "Online", "type", "1"},
                {"6", "confirm_loan_plan", "loan_id", "2"},
                {"7", "save_user_basic_detail", "username", "Asha Verma", "pan", "ABCDE1234F", "dob", "01/02/1990"},
                {"8", "user_loan_request", "amount", "20000", "monthly_emi", "1444", "monthly_interest", "155", "loan_id", "2", "months", "18"},
                {"9", "save_user_personal_detail", "username", "Asha Verma", "email", "asha@example.com", "marital_status", "Single",
                        "qualification", "Graduate", "present_Address", "12 Lake Road", "landmark", "Near park", "father_name", "Ravi Verma", "type", "1"},
                {"11", salaried ? "save_user_company_details" : "save_user_business_details", "company_name", "Acme", "designation", "Clerk",
                        "office_address", "1 Main Street", "total_exp", "5", "nature_of_business", "Retail", "business_org_typ", "Shop",
                        "business_name", "Asha Stores", "business_address", "2 Market Road", "business_landmark", "Bus stand", "business_number", "9123456780"},
                {"12", "save_user_other_detail", "std_code", "080", "pin_code", "560001", "lon_purpose", "Education", "house_typ", "Own"},
                {"13", "user_confirmation"},
                {"14", "save_user_idproof_detail", "doc_typ", "1", "cuurent_address_proof", "0", "@aadhar_front_img", "", "@aadhar_back_img", ""},
                {"14", "save_user_extra_info_detail", "@image", "", "@video", ""},
                {"14", "confirmation_update"},
                {"15", "save_user_bank_details", "account_holder_name", "Asha Verma", "bank_name", "State Bank",
                        "account_number", "123456789012", "ifsc_code", "SBIN0000001"},
                {"16", "loan_match"}};
        for (String[] step : steps) {
            if (Integer.parseInt(step[0]) > status) {
                break;
            }
            String[] fields = new String[step.length - 2 + 4];
            System.arraycopy(new String[]{"user_id", id, "auth_token", token}, 0, fields, 0, 4);
            System.arraycopy(step, 2, fields, 4, step.length - 2);
            JSONObject answer = post(step[1], fields);
            assertTrue(answer.toString(), answer.getString("status").equals("true"));
        }
        putPref("user_id", id);
        putPref("MOBILE_NUMBER", mobile);
        putPref("AUTH_TOKEN", token);
        putPref("CURRENT_STATUS", String.valueOf(status));
        putPref("LOAN_ID", status >= 6 ? "2" : "");
        return id;
    }
}
