/*
 * Covers the last steps of a loan and the dashboard after it: saving bank details, the lender
 * match, and MainActivity's summary, installment list and About Us and Contact Us pages. Each test
 * places a user at a step through userAtStep, drives the real activity, and checks the saved
 * preferences and, through fetch_user_detail, what the server kept. The failure paths are empty
 * fields, no network (a snackbar and no dialog), a stale token or a premature request (the
 * server's message in an error popup), and answers that arrive after the screen is destroyed. The
 * last two tests call the adapter and the date helper directly.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.BankDetailsUserActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.MainActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.MatchFormActivity;
import com.beltafen.updatedcodedudemoney.ProjectAdapter.ViewTableAdapter;
import com.beltafen.updatedcodedudemoney.ProjectFragments.LoanAmountFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Bank details, the loan match and the dashboard of a started loan. */
public class LoanTest extends AppTest {

    /**
     * These are in the same order as the screen's empty-field errors, so index i pairs a field
     * with the error it raises when left empty.
     */
    private static final int[] BANK_FIELDS = {R.id.edt_account_holder_name, R.id.edt_bank_name,
            R.id.edt_account_number, R.id.edt_ifsc_code};

    /**
     * Fetches the server's copy of the user with the current token; tests read it to see what a
     * save did or did not change.
     */
    private static JSONObject stored(String userId) throws Exception {
        return post("fetch_user_detail", "user_id", userId, "auth_token", pref("AUTH_TOKEN"));
    }

    @Test
    public void bankDetailsSaveOpensMatchForm() throws Exception {
        String id = userAtStep(14, true);
        BankDetailsUserActivity bank = Robolectric.buildActivity(BankDetailsUserActivity.class).setup().get();
        String[] values = {"Meera Iyer", "Canara Bank", "004512349876", "CNRB0000452"};
        for (int i = 0; i < values.length; i++) {
            type(bank, BANK_FIELDS[i], values[i]);
        }
        click(bank, R.id.btnSave);
        assertEquals(MatchFormActivity.class.getName(), awaitStarted(bank));
        assertEquals("15", pref("CURRENT_STATUS"));
        // The saved bank fields come back under result, each exactly as typed.
        JSONObject result = stored(id).getJSONObject("result");
        assertEquals("Meera Iyer", result.getString("account_holder_name"));
        assertEquals("Canara Bank", result.getString("bank_name"));
        assertEquals("004512349876", result.getString("account_number"));
        assertEquals("CNRB0000452", result.getString("ifsc_code"));
    }

    @Test
    public void bankDetailsAsksForEachEmptyFieldInOrderThenOfflineAndRefusedSaves() throws Exception {
        String id = userAtStep(14, true);
        BankDetailsUserActivity bank = Robolectric.buildActivity(BankDetailsUserActivity.class).setup().get();
        String[] errors = {"Please enter account holder name", "Please enter bank name",
                "Please enter account number", "Please enter IFSC code"};
        // The fourth value is a single blank, used below to show that whitespace alone counts as
        // empty.
        String[] values = {"Meera Iyer", "Canara Bank", "004512349876", " "};
        // Each pass taps save with field i still empty, expects that field's error, then fills the
        // field, so the fields are checked in the order of BANK_FIELDS.
        for (int i = 0; i < errors.length; i++) {
            click(bank, R.id.btnSave);
            assertEquals(errors[i], String.valueOf(((EditText) bank.findViewById(BANK_FIELDS[i])).getError()));
            type(bank, BANK_FIELDS[i], values[i]);
        }
        ((EditText) bank.findViewById(R.id.edt_ifsc_code)).setError(null);
        click(bank, R.id.btnSave);   // an IFSC of blanks only is empty too
        assertEquals("Please enter IFSC code", String.valueOf(((EditText) bank.findViewById(R.id.edt_ifsc_code)).getError()));
        assertNull(ShadowDialog.getLatestDialog());

        type(bank, R.id.edt_ifsc_code, "CNRB0000452");
        // network returns the previous network info, which is kept so the connection can be
        // restored below.
        NetworkInfo up = network(null);
        click(bank, R.id.btnSave);
        assertEquals("No Internet Connection !!", snackbar(bank));
        assertNull(ShadowDialog.getLatestDialog());
        // The server still holds step 14, so the offline tap saved nothing.
        assertEquals("14", stored(id).getString("current_status"));

        network(up);
        putPref("AUTH_TOKEN", "stale");
        // A fresh screen with all four fields valid, so only the stale token put just before can
        // cause the refusal.
        BankDetailsUserActivity again = Robolectric.buildActivity(BankDetailsUserActivity.class).setup().get();
        for (int i = 0; i < values.length; i++) {
            type(again, BANK_FIELDS[i], i == 3 ? "CNRB0000452" : values[i]);
        }
        click(again, R.id.btnSave);
        assertEquals("Your session has expired. Please log in again.", awaitErrorPopup());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void matchSubmitStartsTheLoanAndOpensMain() throws Exception {
        String id = userAtStep(15, false);
        // LOAN_ID is cleared so that the value checked after submit can only come from the match
        // answer.
        putPref("LOAN_ID", "");
        MatchFormActivity match = Robolectric.buildActivity(MatchFormActivity.class).setup().get();
        click(match, R.id.btnSubmit);
        assertEquals(MainActivity.class.getName(), awaitStarted(match));
        assertEquals("16", pref("CURRENT_STATUS"));
        assertEquals("2", pref("LOAN_ID"));
        assertEquals("A lender has been matched with your loan request.", ShadowToast.getTextOfLatestToast());
        // The server now answers user_installments with status true, so the match created the
        // installments.
        assertEquals("true", post("user_installments", "user_id", id, "auth_token", pref("AUTH_TOKEN")).getString("status"));
    }

    @Test
    public void matchOfflineSendsNothingAndARefusalShowsItsMsg() throws Exception {
        // At step 14 the match is premature, so the server refuses it with its message and keeps
        // step 14.
        String id = userAtStep(14, true);
        MatchFormActivity match = Robolectric.buildActivity(MatchFormActivity.class).setup().get();
        NetworkInfo up = network(null);
        click(match, R.id.btnSubmit);
        assertEquals("No Internet Connection !!", snackbar(match));
        assertNull(ShadowDialog.getLatestDialog());

        network(up);
        click(match, R.id.btnSubmit);
        assertEquals("Please complete the earlier steps first.", awaitErrorPopup());
        assertNull(shadowOf(match).getNextStartedActivity());
        assertEquals("14", stored(id).getString("current_status"));
    }

    @Test
    public void dashboardShowsTheLoanAndItsInstallments() throws Exception {
        userAtStep(16, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the loan amount has arrived; the prefix check avoids comparing against text
        // set before the answer.
        await(() -> text(main, R.id.txtLoanAMount).startsWith("Loan Amount : 2"));
        assertEquals("My Loan", main.getSupportActionBar().getTitle());
        assertEquals("Loan Amount : 20000", text(main, R.id.txtLoanAMount));
        assertEquals("Loan Type : Salary Plus Loan", text(main, R.id.txtLoanType));
        assertEquals("Rate of interest : 14 %(Flat)", text(main, R.id.txtRateOfInterest));
        assertEquals("Tenure : 1 years , 6 months ", text(main, R.id.txtTenure));
        // The first installment is due one month from today and row i falls i months after it, so
        // the dates are computed against the real clock.
        LocalDate first = LocalDate.now().plusMonths(1);
        assertEquals("Date of beginning : " + first.format(DateTimeFormatter.ofPattern("dd ,MMMM yyyy", Locale.getDefault())),
                text(main, R.id.txtDateOfBegining));

        List<View> rows = rows(main.findViewById(R.id.recyclerViewMovieList));
        assertEquals(18, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            View row = rows.get(i);
            assertEquals(String.valueOf(i + 1), text(row, R.id.txtNumber));
            assertEquals(first.plusMonths(i).format(DateTimeFormatter.ofPattern("MMM - yyyy", Locale.getDefault())),
                    text(row, R.id.txtMonth));
            // The EMI and interest come from the server's installments and are the same in all 18
            // rows.
            assertEquals("1444", text(row, R.id.txtMonthlyEmi));
            assertEquals("155", text(row, R.id.txtMonthlyInterest));
            assertEquals("Pending", text(row, R.id.txtStatus));
            assertEquals(Color.parseColor("#D32F2F"), ((TextView) row.findViewById(R.id.txtStatus)).getCurrentTextColor());
        }

        // Opening My Loan again asks again, through the same Volley threads.
        long dispatchers = volleyThreads();
        // The popup only supplies a Menu for onCreateOptionsMenu to fill; it is never shown.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.frame_container)).getMenu();
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < 2; i++) {
            assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.my_loan)));
            // Waits until UtilContant.dialog is null again, which ends each round before the next
            // selection.
            await(() -> UtilContant.dialog == null);
        }
        // An equal count means that neither selection started new NetworkDispatcher threads.
        assertEquals(dispatchers, volleyThreads());
    }

    /**
     * Counts the live threads that are Volley NetworkDispatcher instances.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aboutAndContactLeftBeforeTheirAnswerShowNothing() throws Exception {
        userAtStep(16, true);
        // Saved so that the proxy port can be put back after each round.
        String proxyPort = System.getProperty("https.proxyPort");
        for (int item : new int[]{R.id.about_us, R.id.contact_us}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            await(() -> text(main, R.id.txtLoanAMount).startsWith("Loan Amount : 2"));
            Menu menu = new PopupMenu(main, main.findViewById(R.id.frame_container)).getMenu();
            main.onCreateOptionsMenu(menu);
            // Reset so that only dialogs from this round are checked at the end.
            ShadowDialog.reset();
            try (ServerSocket silent = new ServerSocket(0)) {   // takes the request and does not answer yet
                silent.setSoTimeout(15000);
                // Pointing the HTTPS proxy port at the silent socket sends the About or Contact
                // request to it.
                System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
                main.onOptionsItemSelected(menu.findItem(item));
                shadowOf(Looper.getMainLooper()).idle();
                // accept blocks until the request arrives; if none arrives within 15 s it throws
                // and fails the test.
                Socket request = silent.accept();
                // The activity is destroyed while its request is still open.
                controller.pause().stop().destroy();
                request.close();   // the answer fails after the user has left
            } finally {
                System.setProperty("https.proxyPort", proxyPort);
            }
            await(() -> UtilContant.dialog == null);
            // None of the dialogs shown since the reset contains error_message, so the failure
            // that came after destroy reached no screen.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.error_message) != null));
        }
    }

    @Test
    public void aboutUsAndContactUsShowTheServersTexts() throws Exception {
        userAtStep(16, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> text(main, R.id.txtLoanAMount).startsWith("Loan Amount : 2"));
        Menu menu = new PopupMenu(main, main.findViewById(R.id.frame_container)).getMenu();
        // onCreateOptionsMenu must return true and fill the menu with the About Us and Contact Us
        // items checked below.
        assertTrue(main.onCreateOptionsMenu(menu));

        assertEquals("About Us", menu.findItem(R.id.about_us).getTitle());
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.about_us)));
        // txtAbout_Us is looked up on every poll because it may not exist yet, and it stays empty
        // until the server's text arrives.
        await(() -> main.findViewById(R.id.txtAbout_Us) != null && text(main, R.id.txtAbout_Us).length() > 0);
        // Each page also sets its own action bar title.
        assertEquals("About Us", main.getSupportActionBar().getTitle());
        assertTrue(text(main, R.id.txtAbout_Us).contains(
                "We lend small amounts to salaried and self employed people, quickly and on flat interest."));

        assertEquals("Contact Us", menu.findItem(R.id.contact_us).getTitle());
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.contact_us)));
        await(() -> main.findViewById(R.id.txtContact_Us) != null && text(main, R.id.txtContact_Us).length() > 0);
        assertEquals("Contact Us", main.getSupportActionBar().getTitle());
        String contact = text(main, R.id.txtContact_Us);
        assertTrue(contact, contact.contains("Email: support@loans.example") && contact.contains("Phone: 1800 200 300"));
    }

    @Test
    public void dashboardBeforeTheLoanShowsTheMsgAndOfflineTheSnackbar() throws Exception {
        userAtStep(15, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At step 15 the loan has no installments yet, so the server's message is shown and the
        // list stays empty.
        assertEquals("Your loan has not started yet.", awaitErrorPopup());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerViewMovieList)).getChildCount());

        // Clears the earlier error popup so that the offline check sees no dialog at all.
        ShadowDialog.reset();
        network(null);
        MainActivity away = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No Internet Connection !!", snackbar(away));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void installmentStatusPendingIsRedAndDoneGreen() {
        // Only number and status are set, so the adapter is driven here without any server answer.
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        // One row per status, in order, so row 0 is Pending and row 1 is Done.
        for (String status : new String[]{"Pending", "Done"}) {
            HashMap<String, String> row = new HashMap<>();
            row.put("number", "1");
            row.put("status", status);
            data.add(row);
        }
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
        // The adapter is set straight on a new RecyclerView, so rows() lays it out without any
        // activity.
        list.setAdapter(new ViewTableAdapter(context, data));
        List<View> rows = rows(list);
        assertEquals("Pending", text(rows.get(0), R.id.txtStatus));
        assertEquals(Color.parseColor("#D32F2F"), ((TextView) rows.get(0).findViewById(R.id.txtStatus)).getCurrentTextColor());
        assertEquals("Done", text(rows.get(1), R.id.txtStatus));
        assertEquals(Color.parseColor("#32CD32"), ((TextView) rows.get(1).findViewById(R.id.txtStatus)).getCurrentTextColor());
    }

    @Test
    public void formatedDateFormatsAGoodDateAndGivesBackAnUnparsableOne() {
        // dd ,MMMM yyyy gives the full month name and MMM - yyyy the short one. Input that is not
        // a date like 2027-03-05 is returned unchanged.
        assertEquals("05 ,March 2027", LoanAmountFragment.formatedDate("2027-03-05", "dd ,MMMM yyyy"));
        assertEquals("Mar - 2027", LoanAmountFragment.formatedDate("2027-03-05", "MMM - yyyy"));
        assertEquals("next month", LoanAmountFragment.formatedDate("next month", "MMM - yyyy"));
    }
}
