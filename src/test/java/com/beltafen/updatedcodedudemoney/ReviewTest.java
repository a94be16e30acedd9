/*
 * Drives the review screen shown at step 12 and the two edit screens it opens, using the AppTest
 * helpers to seed prefs, type, click and wait for the next started activity. The first test edits
 * the financial details and then the personal details. After each save it checks the record
 * returned by stored(). A fresh review screen must then show the edits, and confirm moves the step
 * from 12 to 13. The second test checks that bad input is refused without anything being sent, and
 * that confirm fails with a stale token or with no network.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.beltafen.updatedcodedudemoney.ProjectActitivies.DocumentsUploadActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.OfferDetailsEditActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.PersonalInfoEditActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.UserInfoConfirmActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ReviewTest extends AppTest {

    /**
     * Each call builds and sets up a new activity, so a second call reads whatever prefs and
     * stored data hold at that moment.
     */
    private static UserInfoConfirmActivity review() {
        return Robolectric.buildActivity(UserInfoConfirmActivity.class).setup().get();
    }

    /** A user at step 12 with what the earlier screens store: name, employment type and income. */
    private static void reviewer() throws Exception {
        userAtStep(12, true);
        // These three prefs feed the name, employment type and salary fields that the first test
        // reads back. The mobile number is compared with the MOBILE_NUMBER pref instead.
        putPref("USERNAME", "Asha Verma");
        putPref("EMPLOYMENT_TYPE", "salaried");
        putPref("MONTHLY_INCOME", "30000");
    }

    @Test
    public void reviewShowsStoredDetailsEditsSaveAndConfirmOpensDocuments() throws Exception {
        reviewer();
        UserInfoConfirmActivity review = review();
        assertEquals("Asha Verma", text(review, R.id.txtFullName));
        assertEquals(pref("MOBILE_NUMBER"), text(review, R.id.txtMobile));
        assertEquals("salaried", text(review, R.id.txtEmpType));
        assertEquals("30000", text(review, R.id.txtsalary));

        click(review, R.id.txtEditFinancInfo);
        assertEquals(OfferDetailsEditActivity.class.getName(), awaitStarted(review));
        OfferDetailsEditActivity offer = Robolectric.buildActivity(OfferDetailsEditActivity.class).setup().get();
        // Waits until the stored income of 30000 appears before checking the radio buttons or
        // typing over the field.
        await(() -> text(offer, R.id.edtIncome).equals("30000"));
        assertTrue(((RadioButton) offer.findViewById(R.id.online)).isChecked());
        type(offer, R.id.edtIncome, "45000");
        check(offer, R.id.cash);
        click(offer, R.id.btnContinue);
        assertEquals(UserInfoConfirmActivity.class.getName(), awaitStarted(offer));
        // Both edits must reach the stored record: the typed income stays a string, and the cash
        // radio button is saved as the label "Cash".
        JSONObject held = stored();
        assertEquals("45000", held.getString("income"));
        assertEquals("Cash", held.getString("salary_type"));

        click(review, R.id.txtEditPersonalInfo);
        assertEquals(PersonalInfoEditActivity.class.getName(), awaitStarted(review));
        PersonalInfoEditActivity personal = Robolectric.buildActivity(PersonalInfoEditActivity.class).setup().get();
        // Email, address and the single status are not among the prefs reviewer() puts, so these
        // asserts also prove the form fills from the stored user record.
        await(() -> text(personal, R.id.edt_Name).equals("Asha Verma"));
        assertEquals("asha@example.com", text(personal, R.id.edt_Email));
        assertEquals("12 Lake Road", text(personal, R.id.edt_presnt_address));
        assertTrue(((RadioButton) personal.findViewById(R.id.single)).isChecked());
        type(personal, R.id.edt_Name, "Asha Rao");
        type(personal, R.id.edt_Email, "asha.rao@rao-family.example");
        check(personal, R.id.married);
        click(personal, R.id.btnNext);
        assertEquals(UserInfoConfirmActivity.class.getName(), awaitStarted(personal));
        // The personal edit is kept under the keys username, email_id and marital-status, with the
        // married button saved as "Married".
        held = stored();
        assertEquals("Asha Rao", held.getString("username"));
        assertEquals("asha.rao@rao-family.example", held.getString("email_id"));
        assertEquals("Married", held.getString("marital-status"));

        // A new review screen is built so that it reads the saved edits. The step stays 12 until
        // confirm, and only then becomes 13.
        UserInfoConfirmActivity again = review();
        assertEquals("Asha Rao", text(again, R.id.txtFullName));
        assertEquals("45000", text(again, R.id.txtsalary));
        assertEquals("12", pref("CURRENT_STATUS"));
        click(again, R.id.btnConfirm);
        assertEquals(DocumentsUploadActivity.class.getName(), awaitStarted(again));
        assertEquals("13", pref("CURRENT_STATUS"));
    }

    @Test
    public void editsCheckTheirFieldsAndConfirmShowsAFalseAnswerAndNeedsANetwork() throws Exception {
        reviewer();
        OfferDetailsEditActivity offer = Robolectric.buildActivity(OfferDetailsEditActivity.class).setup().get();
        await(() -> text(offer, R.id.edtIncome).equals("30000"));
        type(offer, R.id.edtIncome, "");
        // Checks the income field with an empty value and with 1999. The click that follows must
        // show the above-2000 message, and no request may go out.
        assertFieldsInOrder(offer, R.id.btnContinue, R.id.edtIncome, "Please enter monthly income", "1999");
        click(offer, R.id.btnContinue);
        assertEquals("Income should be greater than 2000", error(offer, R.id.edtIncome));
        assertNothingSent(offer);

        PersonalInfoEditActivity personal = Robolectric.buildActivity(PersonalInfoEditActivity.class).setup().get();
        await(() -> text(personal, R.id.edt_Name).equals("Asha Verma"));
        // A landmark of one space counts as empty, and the stored landmark keeps its earlier
        // value.
        type(personal, R.id.edt_landmark, " ");
        click(personal, R.id.btnNext);
        assertEquals("Please enter landmark", error(personal, R.id.edt_landmark));
        assertNothingSent(personal);
        assertEquals("Near park", stored().getString("landmark"));

        // A stale token makes confirm show the session-expired popup. After the network is
        // removed, confirm shows a snackbar instead, nothing is sent, and the step stays 12.
        putPref("AUTH_TOKEN", "stale");
        UserInfoConfirmActivity review = review();
        click(review, R.id.btnConfirm);
        assertEquals("Your session has expired. Please log in again.", awaitErrorPopup());
        network(null);
        click(review, R.id.btnConfirm);
        assertEquals("No Internet Connection !!", snackbar(review));
        assertNothingSent(review);
        assertEquals("12", pref("CURRENT_STATUS"));
    }
}
