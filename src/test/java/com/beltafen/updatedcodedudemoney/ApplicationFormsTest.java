/*
 * Runs the applicant's detail forms under Robolectric, from step 6 to the review screen opened at
 * step 12. Each success test puts the user at a step with userAtStep, fills the fields, presses
 * the form's button and then checks three things: the activity started next, the new
 * CURRENT_STATUS preference, and the values read back through stored(). Each matching failure test
 * sets a "stale" AUTH_TOKEN first. It then walks the empty-field messages in screen order with
 * assertFieldsInOrder, and expects the session-expired popup once everything local passes. The
 * employment and more-information tests also switch the network off and expect the snackbar with
 * nothing sent.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.beltafen.updatedcodedudemoney.ProjectActitivies.AmountLoanChooseActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.CompanyDetailsUser;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationMoreActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationPersonalActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationUser;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.SelfEmpDetailActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.UserInfoConfirmActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The detail forms between choosing a loan and the review: basic, personal, employment, more. */
public class ApplicationFormsTest extends AppTest {

    /**
     * Popup text expected each time a form is fully valid but sent with the "stale" token the
     * failure tests store.
     */
    private static final String EXPIRED = "Your session has expired. Please log in again.";

    @Test
    public void basicDetailsSaveAndOpenLoanAmount() throws Exception {
        // Step 6 is the basic form. A successful save moves CURRENT_STATUS to 7 and copies the
        // entered name into USERNAME, as the asserts below check.
        userAtStep(6, true);
        InformationUser form = Robolectric.buildActivity(InformationUser.class).setup().get();
        type(form, R.id.edt_full_name, "Meera Nair");
        type(form, R.id.edt_pan, "PQRSX9876L");
        type(form, R.id.edt_dob, "15/08/1992");
        click(form, R.id.btnNext);
        assertEquals(AmountLoanChooseActivity.class.getName(), awaitStarted(form));
        assertEquals("7", pref("CURRENT_STATUS"));
        assertEquals("Meera Nair", pref("USERNAME"));
        // PAN and date of birth are not kept in preferences, so they are checked in the JSON that
        // stored() returns.
        JSONObject held = stored();
        assertEquals("PQRSX9876L", held.getString("pan"));
        assertEquals("15/08/1992", held.getString("dob"));
    }

    @Test
    public void basicDetailsNeedNamePanAndDobInOrderAndShowAFalseAnswer() throws Exception {
        userAtStep(6, true);
        // The form still runs every local check before sending. Only the final click, with all
        // three fields valid, meets the refused token.
        putPref("AUTH_TOKEN", "stale");
        InformationUser form = Robolectric.buildActivity(InformationUser.class).setup().get();
        // After the button id, the arguments come in triples: a field, the message expected while
        // that field is wrong, and a value that satisfies it. They are listed in the order the
        // screen checks them.
        assertFieldsInOrder(form, R.id.btnNext,
                R.id.edt_full_name, "Please enter full name", "Meera Nair",
                R.id.edt_pan, "Please enter PAN number", "PQRSX9876L",
                R.id.edt_dob, "Please enter date of birth", "15/08/1992");
        click(form, R.id.btnNext);
        assertEquals(EXPIRED, awaitErrorPopup());
        // A refused save must not advance the step, so it stays at 6.
        assertEquals("6", pref("CURRENT_STATUS"));
    }

    @Test
    public void personalDetailsOpenCompanyForSalariedAndBusinessForSelfEmployed() throws Exception {
        // The same input runs once per branch. With true, the form opens the company form and sets
        // step 9. With false, it opens the business form and sets step 10.
        for (boolean salaried : new boolean[]{true, false}) {
            userAtStep(8, salaried);
            InformationPersonalActivity form = Robolectric.buildActivity(InformationPersonalActivity.class).setup().get();
            // The mobile field arrives already filled from the MOBILE_NUMBER preference.
            assertEquals(pref("MOBILE_NUMBER"), text(form, R.id.edt_Mobile));
            type(form, R.id.edt_Name, "Ravi Kumar");
            type(form, R.id.edt_Email, "ravi.kumar@example.com");
            // The radio choice is stored as the text "Married" under the hyphenated key checked
            // below.
            check(form, R.id.married);
            type(form, R.id.edt_Qualificatn, "Postgraduate");
            type(form, R.id.edt_presnt_address, "4 Hill View");
            type(form, R.id.edt_landmark, "Old temple");
            type(form, R.id.edt_father_name, "Suresh Kumar");
            click(form, R.id.btnNext);
            assertEquals((salaried ? CompanyDetailsUser.class : SelfEmpDetailActivity.class).getName(), awaitStarted(form));
            assertEquals(salaried ? "9" : "10", pref("CURRENT_STATUS"));
            assertEquals("Ravi Kumar", pref("USERNAME"));
            JSONObject held = stored();
            assertEquals("ravi.kumar@example.com", held.getString("email_id"));
            assertEquals("Married", held.getString("marital-status"));
        }
    }

    @Test
    public void personalDetailsCheckFieldsInScreenOrderAndShowAFalseAnswer() throws Exception {
        userAtStep(8, true);
        putPref("AUTH_TOKEN", "stale");
        InformationPersonalActivity form = Robolectric.buildActivity(InformationPersonalActivity.class).setup().get();
        // Email appears twice. "ravi@" clears the empty-field message but then draws the
        // invalid-email message, and the full address finally passes.
        assertFieldsInOrder(form, R.id.btnNext,
                R.id.edt_Name, "Please enter name", "Ravi Kumar",
                R.id.edt_Email, "Please enter Email address", "ravi@",
                R.id.edt_Email, "Please enter valid Email", "ravi.kumar@example.com");
        // With every text field before it valid, the missing marital choice is the next check. It
        // is reported by a toast instead of a field message, so it sits outside
        // assertFieldsInOrder.
        click(form, R.id.btnNext);
        assertEquals("Please select marital status", ShadowToast.getTextOfLatestToast());
        // That failed check must not reach the network.
        assertNothingSent(form);
        check(form, R.id.single);
        // The checks resume with the fields that follow marital status on the screen.
        assertFieldsInOrder(form, R.id.btnNext,
                R.id.edt_Qualificatn, "Please enter qualification", "Graduate",
                R.id.edt_presnt_address, "Please enter present address", "4 Hill View",
                R.id.edt_landmark, "Please enter landmark", "Old temple",
                R.id.edt_father_name, "Please enter father name", "Suresh Kumar");
        click(form, R.id.btnNext);
        assertEquals(EXPIRED, awaitErrorPopup());
    }

    @Test
    public void companyAndBusinessDetailsSaveAndOpenMoreInformation() throws Exception {
        // Both employment forms lead to step 11. The salaried user saves from step 9, the
        // self-employed one from step 10.
        userAtStep(9, true);
        CompanyDetailsUser company = Robolectric.buildActivity(CompanyDetailsUser.class).setup().get();
        type(company, R.id.edt_company_name, "Globex");
        type(company, R.id.edt_designation, "Analyst");
        type(company, R.id.edt_office_address, "9 Ring Road");
        type(company, R.id.edt_total_exp, "7");
        click(company, R.id.btnSave);
        assertEquals(InformationMoreActivity.class.getName(), awaitStarted(company));
        assertEquals("11", pref("CURRENT_STATUS"));
        assertEquals("Globex", stored().getString("company_name"));

        // The same test switches to the other branch: step 10 with the false flag is where the
        // business form sits.
        userAtStep(10, false);
        SelfEmpDetailActivity business = Robolectric.buildActivity(SelfEmpDetailActivity.class).setup().get();
        ((Spinner) business.findViewById(R.id.nature_of_business_spinner)).setSelection(1);
        type(business, R.id.edt_total_exp, "3");
        type(business, R.id.edt_organizatn_typ, "Partnership");
        type(business, R.id.edt_business_name, "Kiran Traders");
        type(business, R.id.edt_business_address, "5 Bazaar Street");
        type(business, R.id.edt_business_landmark, "Clock tower");
        type(business, R.id.edt_business_mobile, "9876501234");
        click(business, R.id.btnSave);
        assertEquals(InformationMoreActivity.class.getName(), awaitStarted(business));
        assertEquals("11", pref("CURRENT_STATUS"));
        JSONObject held = stored();
        assertEquals("Trading", held.getString("nature_of_business"));
        assertEquals("Kiran Traders", held.getString("business_name"));
    }

    @Test
    public void employmentFormsCheckFieldsInScreenOrderShowAFalseAnswerAndNeedANetwork() throws Exception {
        userAtStep(9, true);
        putPref("AUTH_TOKEN", "stale");
        CompanyDetailsUser company = Robolectric.buildActivity(CompanyDetailsUser.class).setup().get();
        assertFieldsInOrder(company, R.id.btnSave,
                R.id.edt_company_name, "Please enter company name", "Globex",
                R.id.edt_designation, "Please enter designation", "Analyst",
                R.id.edt_office_address, "Please enter office address", "9 Ring Road",
                R.id.edt_total_exp, "Please enter total exp.", "7");
        click(company, R.id.btnSave);
        assertEquals(EXPIRED, awaitErrorPopup());

        userAtStep(10, false);
        SelfEmpDetailActivity business = Robolectric.buildActivity(SelfEmpDetailActivity.class).setup().get();
        // The business form's checks start at total experience. The nature-of-business spinner is
        // not among the checked fields.
        assertFieldsInOrder(business, R.id.btnSave,
                R.id.edt_total_exp, "Please enter total exp.", "3",
                R.id.edt_organizatn_typ, "Please enter organization type", "Partnership",
                R.id.edt_business_name, "Please enter business name", "Kiran Traders",
                R.id.edt_business_address, "Please enter business address", "5 Bazaar Street",
                R.id.edt_business_landmark, "Please enter business landmark", "Clock tower",
                R.id.edt_business_mobile, "Please enter business contact", "9876501234");
        // With every field valid and no active network, the save stops at the snackbar, sends
        // nothing and leaves the step at 10.
        network(null);
        click(business, R.id.btnSave);
        assertEquals("No Internet Connection !!", snackbar(business));
        assertNothingSent(business);
        assertEquals("10", pref("CURRENT_STATUS"));
    }

    @Test
    public void moreInformationSavesAndOpensReview() throws Exception {
        // Step 11 is the last form before the review, which a successful save opens with step 12.
        userAtStep(11, true);
        InformationMoreActivity more = Robolectric.buildActivity(InformationMoreActivity.class).setup().get();
        type(more, R.id.edt_std_code, "022");
        type(more, R.id.edt_pin_code, "400001");
        ((Spinner) more.findViewById(R.id.purpose_loan_spinner)).setSelection(4);
        // The house type radio is sent as "Rent" under house_typ.
        check(more, R.id.rent);
        click(more, R.id.btnDone);
        assertEquals(UserInfoConfirmActivity.class.getName(), awaitStarted(more));
        assertEquals("12", pref("CURRENT_STATUS"));
        JSONObject held = stored();
        assertEquals("022", held.getString("std_code"));
        assertEquals("Medical Expenses", held.getString("lon_purpose"));
        assertEquals("Rent", held.getString("house_typ"));
    }

    @Test
    public void moreInformationChecksFieldsThenHouseTypeShowsAFalseAnswerAndNeedsANetwork() throws Exception {
        userAtStep(11, true);
        putPref("AUTH_TOKEN", "stale");
        InformationMoreActivity more = Robolectric.buildActivity(InformationMoreActivity.class).setup().get();
        assertFieldsInOrder(more, R.id.btnDone,
                R.id.edt_std_code, "Please enter STD code", "022",
                R.id.edt_pin_code, "Please enter pin code", "400001");
        // After the two text fields pass, the missing house type is reported by toast and nothing
        // is sent.
        click(more, R.id.btnDone);
        assertEquals("Please select house type", ShadowToast.getTextOfLatestToast());
        assertNothingSent(more);
        check(more, R.id.own);
        // Once a house type is chosen, every local check passes and only the refused token stops
        // the save.
        click(more, R.id.btnDone);
        assertEquals(EXPIRED, awaitErrorPopup());

        // The same valid form, now offline, stops before any request is made.
        network(null);
        click(more, R.id.btnDone);
        assertEquals("No Internet Connection !!", snackbar(more));
        assertNothingSent(more);
    }
}
