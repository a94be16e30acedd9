/*
 * Covers sign-up: entering a mobile number, the OTP step and creating the first password. Each
 * screen is built with Robolectric and driven through the AppTest helpers. The result is read from
 * the next started activity, popups, toasts, field errors and the prefs the screen writes. A new
 * number moves the user to step 1 and a verified OTP to step 2. Creating a password moves the user
 * to step 4. The server is also called directly to check the push token and the saved password.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.beltafen.updatedcodedudemoney.LoginPages.CreatePasswordActivity;
import com.beltafen.updatedcodedudemoney.LoginPages.EnterPasswordActivity;
import com.beltafen.updatedcodedudemoney.LoginPages.LoginPage;
import com.beltafen.updatedcodedudemoney.LoginPages.OtpActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.LoanOfferActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

    @Test
    public void newNumberOpensOtpAndKnownNumberWithPasswordOpensSignIn() throws Exception {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        String mobile = newMobile();
        type(login, R.id.edt_Mobile, mobile);
        click(login, R.id.btnContinue);
        // A new number is stored with step 1, while the OTP pref stays empty, so the OTP is
        // fetched with otpSentTo().
        assertEquals(OtpActivity.class.getName(), awaitStarted(login));
        assertEquals("1", pref("CURRENT_STATUS"));
        assertEquals(mobile, pref("MOBILE_NUMBER"));
        assertEquals("", pref("OTP"));
        // The push token goes out even without the phone state permission.
        String token = post("verifyOTP", "user_id", pref("user_id"), "otp", otpSentTo(mobile)).getString("auth_token");
        // The OTP is verified directly against the server to get a token. With it, the fetched
        // user record must have a non-empty dev_token.
        assertFalse(post("fetch_user_detail", "user_id", pref("user_id"), "auth_token", token)
                .getJSONObject("result").getString("dev_token").isEmpty());

        // Switches to a registered user at step 7. Entering that number must open sign-in and
        // leave the step at 7.
        userAtStep(7, true);
        LoginPage again = Robolectric.buildActivity(LoginPage.class).setup().get();
        type(again, R.id.edt_Mobile, pref("MOBILE_NUMBER"));
        click(again, R.id.btnContinue);
        assertEquals(EnterPasswordActivity.class.getName(), awaitStarted(again));
        assertEquals("7", pref("CURRENT_STATUS"));
    }

    @Test
    public void mobileNumberIsCheckedBeforeItIsSent() {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        click(login, R.id.btnContinue);
        assertError(login, R.id.edt_Mobile, "Please enter mobile number");
        type(login, R.id.edt_Mobile, "98765");
        click(login, R.id.btnContinue);
        assertError(login, R.id.edt_Mobile, "Please enter 10 digit mobile number");
        // Both local checks fail before any dialog is shown.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // network(null) removes the connection and returns the previous network info, which is
        // kept in online and restored later.
        NetworkInfo online = network(null);
        type(login, R.id.edt_Mobile, newMobile());
        click(login, R.id.btnContinue);
        assertEquals("No Internet Connection !!", snackbar(login));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // With no network, a snackbar is shown and no user id is stored.
        assertEquals("", pref("user_id"));

        // Ten characters that are not ten digits pass the screen; the server refuses them.
        network(online);
        LoginPage again = Robolectric.buildActivity(LoginPage.class).setup().get();
        type(again, R.id.edt_Mobile, "98765-4321");
        click(again, R.id.btnContinue);
        assertEquals("Please enter a valid 10 digit mobile number.", awaitErrorPopup());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void wrongOtpIsRefusedResendGivesANewOneAndTheRightOneOpensCreatePassword() throws Exception {
        userAtStep(1, true);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class).setup().get();
        // The number is shown with one leading space.
        assertEquals(" " + pref("MOBILE_NUMBER"), text(otp, R.id.phone_no));
        type(otp, R.id.et_otp, "0000");
        click(otp, R.id.confirm_code);
        assertEquals("The OTP you entered is incorrect. Please try again.", awaitErrorPopup());

        // Resend reports the number in a popup but still does not put the OTP in prefs.
        click(otp, R.id.resend_otp);
        assertEquals("A new OTP has been sent to " + pref("MOBILE_NUMBER") + ".", awaitErrorPopup());
        assertEquals("", pref("OTP"));

        type(otp, R.id.et_otp, otpSentTo(pref("MOBILE_NUMBER")));
        click(otp, R.id.confirm_code);
        // The right OTP moves the step to 2 and stores a non-empty auth token.
        assertEquals(CreatePasswordActivity.class.getName(), awaitStarted(otp));
        assertEquals("2", pref("CURRENT_STATUS"));
        assertTrue(!pref("AUTH_TOKEN").isEmpty());
    }

    @Test
    public void passwordOfEightOrMoreOpensLoanOffer() throws Exception {
        String id = userAtStep(2, true);
        CreatePasswordActivity create = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
        type(create, R.id.edtCreatePassword, "sunrise2024");
        click(create, R.id.btnNext);
        assertEquals(LoanOfferActivity.class.getName(), awaitStarted(create));
        // Creating a password moves the step from 2 to 4 and keeps USER_PASSWORD empty. The server
        // confirms the new password through password_chk.
        assertEquals("4", pref("CURRENT_STATUS"));
        assertEquals("", pref("USER_PASSWORD"));
        assertEquals("true", post("password_chk", "user_id", id, "password", "sunrise2024").getString("status"));
    }

    @Test
    public void otpAndPasswordAreCheckedBeforeTheyAreSent() throws Exception {
        userAtStep(2, true);
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class).setup().get();
        click(otp, R.id.confirm_code);
        // An empty OTP is reported with a toast, not a field error.
        assertEquals("Please enter Otp", ShadowToast.getTextOfLatestToast());

        CreatePasswordActivity create = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
        click(create, R.id.btnNext);
        assertError(create, R.id.edtCreatePassword, "Please enter password");
        type(create, R.id.edtCreatePassword, "sun2024");
        click(create, R.id.btnNext);
        // Seven characters fail the minimum-8 check. No dialog is shown, and the step stays 2.
        assertError(create, R.id.edtCreatePassword, "Please enter minimum 8 digit password");
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals("2", pref("CURRENT_STATUS"));
    }
}
