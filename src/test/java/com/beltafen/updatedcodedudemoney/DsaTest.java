/*
 * Drives the sales-agent screens with Robolectric, building each activity by hand from the class
 * or intent the previous one recorded, since Robolectric records started activities instead of
 * opening them. The first test signs in, checks the stored dsa_id, lists the agent's packages,
 * opens one package's payout schedule and logs out through the popup menu and its confirm dialog.
 * The second test checks the empty-field errors before any dialog appears, then the error popup
 * for a refused password. Both tests rely on AppTest helpers for typing, clicking, waiting and
 * reading shared preferences.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.beltafen.updatedcodedudemoney.LoginPages.LoginPage;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.DetailPackageActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.LoginDSAActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.PackageDataListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/** The sales agents' entry: sign-in, their packages, a package's payout schedule, logout. */
public class DsaTest extends AppTest {

    @Test
    public void agentSignsInSeesPackagesAndAScheduleThenLogsOut() {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        click(login, R.id.txtdsaLogin);
        assertEquals(LoginDSAActivity.class.getName(), awaitStarted(login));

        LoginDSAActivity dsa = Robolectric.buildActivity(LoginDSAActivity.class).setup().get();
        type(dsa, R.id.edt_name, "agent@example.com");
        type(dsa, R.id.edt_pass, "agent123");
        click(dsa, R.id.btnSubmit);
        assertEquals(PackageDataListActivity.class.getName(), awaitStarted(dsa));
        // The id saved under dsa_id comes from the sign-in answer; the logout step later expects
        // it to be reset to an empty string.
        assertEquals("1", pref("dsa_id"));
        assertTrue(dsa.isFinishing());
        click(login, R.id.txtdsaLogin);   // signed in: the link goes straight to the packages
        assertEquals(PackageDataListActivity.class.getName(), awaitStarted(login));

        PackageDataListActivity list = Robolectric.buildActivity(PackageDataListActivity.class).setup().get();
        RecyclerView packages = list.findViewById(R.id.recycler_view);
        // The adapter is only set once the package list has arrived, so the rows are read after
        // this wait and not before.
        await(() -> packages.getAdapter() != null);
        List<View> cards = rows(packages);
        assertEquals(2, cards.size());
        assertEquals("Package Name : Silver Savings Plan", text(cards.get(0), R.id.txtPackageName));
        assertEquals("Investment : 10000", text(cards.get(0), R.id.txtInvestment));
        // The list writes the tenure without spaces around the comma, while the detail screen
        // below adds them; both strings are compared exactly.
        assertEquals("Tenure : 1 years, 6 months", text(cards.get(0), R.id.txtTenure));
        assertEquals("Package Name : Gold Growth Plan", text(cards.get(1), R.id.txtPackageName));

        // performClick returns true only if the card has a click listener; the intent it records
        // is then passed to buildActivity, so the detail screen receives the same extras.
        assertTrue(cards.get(0).performClick());
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailPackageActivity.class.getName(), open.getComponent().getClassName());
        DetailPackageActivity detail = Robolectric.buildActivity(DetailPackageActivity.class, open).setup().get();
        // The detail texts fill in after the answer arrives; waiting on the name prefix keeps the
        // exact assertions below from reading earlier text.
        await(() -> text(detail, R.id.txtPackageName).startsWith("Package Name : S"));
        assertEquals("Package Name : Silver Savings Plan", text(detail, R.id.txtPackageName));
        assertEquals("Investment : 10000", text(detail, R.id.txtInvestment));
        assertEquals("Rate of interest :12 %", text(detail, R.id.txtRateOfInterest));
        assertEquals("Tenure : 1 years , 6 months ", text(detail, R.id.txtTenure));
        assertEquals("Share Price : 100", text(detail, R.id.txtSharePrice));
        // Worked numbers: 12 % a year on 10000 over 18 months is 1800, so the total is 11800 and
        // each of the 18 rows shows 1800 / 18 = 100.
        assertEquals("Total Amount : 11800", text(detail, R.id.txtTotalAmount));
        List<View> months = rows(detail.findViewById(R.id.recyclerView));
        assertEquals(18, months.size());
        LocalDate today = LocalDate.now();
        for (int i = 0; i < months.size(); i++) {
            // Row i falls due i + 1 months after a fixed start date, so the first of the 18 rows
            // is one month after that date.
            LocalDate due = LocalDate.of(2026, 3, 10).plusMonths(i + 1);
            View row = months.get(i);
            assertEquals(String.valueOf(i + 1), text(row, R.id.txtNo));
            assertEquals(due.format(DateTimeFormatter.ofPattern("dd , MMM yyyy", Locale.getDefault())), text(row, R.id.txtMonth));
            assertEquals("100", text(row, R.id.txtMonthly_interest));
            // The expected status depends on the real clock: a due date before today reads Paid,
            // and today or later reads Due, so it is computed the same way here.
            assertEquals(due.isBefore(today) ? "Paid" : "Due", text(row, R.id.txtPayStatus));
        }

        // The popup is built only to get a real MenuItem for R.id.logout; it is never shown, and
        // onMenuItemClick is called directly.
        PopupMenu popup = new PopupMenu(list, list.findViewById(R.id.imgMenu));
        popup.inflate(R.menu.logout_menu);
        list.onMenuItemClick(popup.getMenu().findItem(R.id.logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Logout", text(confirm, R.id.tvTitle));
        // tvOK confirms the logout; the lines after it check the return to LoginPage, the emptied
        // dsa_id and the finished list screen.
        assertTrue(confirm.findViewById(R.id.tvOK).performClick());
        assertEquals(LoginPage.class.getName(), awaitStarted(list));
        assertEquals("", pref("dsa_id"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordShowsTheMsg() {
        LoginDSAActivity dsa = Robolectric.buildActivity(LoginDSAActivity.class).setup().get();
        click(dsa, R.id.btnSubmit);
        assertEquals("Please enter username", String.valueOf(((EditText) dsa.findViewById(R.id.edt_name)).getError()));
        type(dsa, R.id.edt_name, "agent@example.com");
        click(dsa, R.id.btnSubmit);
        assertEquals("Please enter password", String.valueOf(((EditText) dsa.findViewById(R.id.edt_pass)).getError()));
        // No dialog has been shown, so neither empty-field case reached the request step.
        assertNull(ShadowDialog.getLatestDialog());

        type(dsa, R.id.edt_pass, "agent321");
        click(dsa, R.id.btnSubmit);
        // agent321 is not the password used in the sign-in test, so the server refuses it. Its
        // message appears in the error popup, no screen opens and dsa_id stays empty.
        assertEquals("Incorrect email or password.", awaitErrorPopup());
        assertNull(shadowOf(dsa).getNextStartedActivity());
        assertEquals("", pref("dsa_id"));
    }
}
