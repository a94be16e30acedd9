/*
 * Covers password sign-in, forgot-password, reset, change-password and logout, each run as a chain
 * of Robolectric-built activities. Each screen's outcome is read as the class name of the next
 * started activity, a popup message, a toast, or the stored prefs. Where the screens cannot show
 * it, the test posts straight to the server with post() to confirm that a password was accepted or
 * rejected. The screens are built one after another, and each starts from the prefs the previous
 * one left behind. The last test only checks input: every error is shown on the screen, and no
 * dialog of any kind appears.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.LoginPages.CreatePasswordNewActivity;
import com.beltafen.updatedcodedudemoney.LoginPages.EnterPasswordActivity;
import com.beltafen.updatedcodedudemoney.LoginPages.ForgotPassword;
import com.beltafen.updatedcodedudemoney.LoginPages.LoginNewPage;
import com.beltafen.updatedcodedudemoney.LoginPages.LoginPage;
import com.beltafen.updatedcodedudemoney.LoginPages.OtpResendActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.AmountLoanChooseActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationMoreActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.IntroScreen;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.UserInfoConfirmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    @Test
    public void rightPasswordOpensTheUsersStepAndAWrongOneShowsTheMessage() throws Exception {
        userAtStep(7, true);
        EnterPasswordActivity signIn = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();
        // The wrong password is tried first on the same activity. The popup must appear and no
        // screen may start, and then the right password is typed into the same field.
        type(signIn, R.id.edtEnterPassword, "secret124");
        click(signIn, R.id.btnContinue);
        assertEquals("Incorrect password. Please try again.", awaitErrorPopup());
        assertNull(shadowOf(signIn).getNextStartedActivity());

        type(signIn, R.id.edtEnterPassword, "secret123");
        click(signIn, R.id.btnContinue);
        assertEquals(AmountLoanChooseActivity.class.getName(), awaitStarted(signIn));
        // A successful sign-in stores the user's name and income in prefs but leaves USER_PASSWORD
        // empty.
        assertEquals("Asha Verma", pref("USERNAME"));
        assertEquals("30000", pref("MONTHLY_INCOME"));
        assertEquals("", pref("USER_PASSWORD"));
    }

    @Test
    public void forgotPasswordVerifiesTheNumberAndEndsOnTheUsersStep() throws Exception {
        String id = userAtStep(12, true);
        String mobile = pref("MOBILE_NUMBER");
        // The user id, token and stored step are blanked, so the forgot-password flow must find
        // the user again from the mobile number alone.
        putPref("user_id", "");
        putPref("AUTH_TOKEN", "");
        putPref("CURRENT_STATUS", "");
        EnterPasswordActivity signIn = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();
        click(signIn, R.id.txtForget);
        assertEquals(LoginNewPage.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

        LoginNewPage forgot = Robolectric.buildActivity(LoginNewPage.class).setup().get();
        type(forgot, R.id.edt_Mobile, mobile);
        click(forgot, R.id.btnContinue);
        assertEquals(OtpResendActivity.class.getName(), awaitStarted(forgot));
        // Submitting the number puts back the id returned by userAtStep, while the OTP pref stays
        // empty. The test therefore asks otpSentTo() for the code.
        assertEquals(id, pref("user_id"));
        assertEquals("", pref("OTP"));

        OtpResendActivity verify = Robolectric.buildActivity(OtpResendActivity.class).setup().get();
        type(verify, R.id.et_otp, otpSentTo(mobile));
        click(verify, R.id.confirm_code);
        assertEquals(CreatePasswordNewActivity.class.getName(), awaitStarted(verify));

        CreatePasswordNewActivity reset = Robolectric.buildActivity(CreatePasswordNewActivity.class).setup().get();
        type(reset, R.id.edtCreatePassword, "moonlight77");
        type(reset, R.id.edtConfirmPassword, "moonlight77");
        click(reset, R.id.btnNext);
        // The reset ends on the review screen for a step-12 user and restores the step to 12. The
        // direct password_chk call then confirms that the server holds the new password.
        assertEquals(UserInfoConfirmActivity.class.getName(), awaitStarted(reset));
        assertEquals("12", pref("CURRENT_STATUS"));
        assertEquals("", pref("USER_PASSWORD"));
        assertEquals("true", post("password_chk", "user_id", id, "password", "moonlight77").getString("status"));
    }

    @Test
    public void unknownNumberOnForgotPasswordShowsTheMessageAndNoSpinner() {
        LoginNewPage forgot = Robolectric.buildActivity(LoginNewPage.class).setup().get();
        type(forgot, R.id.edt_Mobile, newMobile());
        click(forgot, R.id.btnContinue);
        assertEquals("This mobile number is not registered.", awaitErrorPopup());
        // The shared UtilContant dialog must be gone or hidden after the failed lookup.
        assertTrue(UtilContant.dialog == null || !UtilContant.dialog.isShowing());
        int spinners = 0;
        // Exactly one progress spinner was shown during the lookup, and every spinner found must
        // be hidden when the error popup is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                spinners++;
                assertFalse(dialog.isShowing());
            }
        }
        assertEquals(1, spinners);
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    @Test
    public void resetFromStepTenOnOpensTheScreenTheSplashOpens() throws Exception {
        // Runs the reset once for each step from 10 to 16. userAtStep gets false only for step 10.
        for (int status = 10; status <= 16; status++) {
            userAtStep(status, status != 10);
            // The step is blanked before each reset. The screen the reset opens must match what
            // splashOpens() reports for the same user, and the message names the failing step.
            putPref("CURRENT_STATUS", "");
            CreatePasswordNewActivity reset = Robolectric.buildActivity(CreatePasswordNewActivity.class).setup().get();
            type(reset, R.id.edtCreatePassword, "moonlight77");
            type(reset, R.id.edtConfirmPassword, "moonlight77");
            click(reset, R.id.btnNext);
            String screen = awaitStarted(reset);
            assertEquals("reset at " + status, splashOpens(), screen);
        }
    }

    @Test
    public void changePasswordFromTheMenuThenTheNewOneSignsIn() throws Exception {
        String id = userAtStep(11, true);
        InformationMoreActivity more = Robolectric.buildActivity(InformationMoreActivity.class).setup().get();
        click(more, R.id.imgOption);
        // The menu item comes from menuItem() and is passed straight to onMenuItemClick, in place
        // of tapping the shown popup.
        more.onMenuItemClick(menuItem(more, R.id.chnage_pwd));
        assertEquals(ForgotPassword.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        ForgotPassword change = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(change, R.id.edtNewPassword, "brandnew99");
        type(change, R.id.edtConfirmPassword, "brandnew99");
        click(change, R.id.btnChangePassword);
        assertEquals(EnterPasswordActivity.class.getName(), awaitStarted(change));
        // After the change, the toast text is checked, USER_PASSWORD stays empty, and a new
        // change-password screen starts with a blank old-password field.
        assertEquals("Password change successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("USER_PASSWORD"));
        assertEquals("", text(Robolectric.buildActivity(ForgotPassword.class).setup().get(), R.id.edtOldPassword));

        EnterPasswordActivity signIn = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();
        type(signIn, R.id.edtEnterPassword, "brandnew99");
        click(signIn, R.id.btnContinue);
        // The new password signs the step-11 user back into the more-information screen. The
        // server also rejects the old password.
        assertEquals(InformationMoreActivity.class.getName(), awaitStarted(signIn));
        assertEquals("false", post("password_chk", "user_id", id, "password", "secret123").getString("status"));
    }

    @Test
    public void logoutFromTheMenuForgetsTheUserAndTheNextLaunchShowsIntro() throws Exception {
        userAtStep(11, true);
        InformationMoreActivity more = Robolectric.buildActivity(InformationMoreActivity.class).setup().get();
        click(more, R.id.imgOption);
        assertTrue(more.onMenuItemClick(menuItem(more, R.id.logout)));
        // Logout asks first: cancel closes the dialog and keeps the step at 11. The second logout
        // is then confirmed with OK.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Logout", text(confirm, R.id.tvTitle));
        assertEquals("Are you sure to logout ?", text(confirm, R.id.txtLoanMsg));
        confirm.findViewById(R.id.tvCancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("11", pref("CURRENT_STATUS"));

        more.onMenuItemClick(menuItem(more, R.id.logout));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), next.getComponent().getClassName());
        // Only the new-task and clear-task bits are compared, so any other flags on the intent do
        // not affect the assert.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(more.isFinishing());
        // Each key is passed as the assert message, so a failure names the pref that was not
        // cleared. After logout, the splash goes to the intro screen.
        for (String key : new String[]{"user_id", "MOBILE_NUMBER", "CURRENT_STATUS", "AUTH_TOKEN", "LOAN_ID"}) {
            assertEquals(key, "", pref(key));
        }
        assertEquals(IntroScreen.class.getName(), splashOpens());
    }

    @Test
    public void passwordsAreCheckedBeforeTheyAreSent() {
        EnterPasswordActivity signIn = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();
        click(signIn, R.id.btnContinue);
        assertError(signIn, R.id.edtEnterPassword, "Please enter password");
        type(signIn, R.id.edtEnterPassword, "secret1");
        click(signIn, R.id.btnContinue);
        // Seven characters fail the length check with the 8-digit message, before any request is
        // made.
        assertError(signIn, R.id.edtEnterPassword, "Please enter 8 digit password");

        CreatePasswordNewActivity reset = Robolectric.buildActivity(CreatePasswordNewActivity.class).setup().get();
        type(reset, R.id.edtCreatePassword, "moonlight77");
        click(reset, R.id.btnNext);
        assertError(reset, R.id.edtConfirmPassword, "Please enter password");
        type(reset, R.id.edtConfirmPassword, "moonlight78");
        click(reset, R.id.btnNext);
        // A confirmation that differs is reported with a toast, not a field error.
        assertEquals("Password not match", ShadowToast.getTextOfLatestToast());

        ForgotPassword change = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(change, R.id.edtNewPassword, "brand9");
        click(change, R.id.btnChangePassword);
        assertError(change, R.id.edtNewPassword, "Please enter minimum 8 digit password");
        type(change, R.id.edtNewPassword, "brandnew99");
        type(change, R.id.edtConfirmPassword, "brandnew98");
        click(change, R.id.btnChangePassword);
        assertError(change, R.id.edtConfirmPassword, "Password does not match");
        // No dialog was shown in any of the checks above.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    /** The item of the screen's popup_menu that the user taps. */
    private static MenuItem menuItem(Activity activity, int id) {
        // Builds a separate popup anchored to the option image and inflates the same menu
        // resource, only to get a MenuItem with the wanted id.
        PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.imgOption));
        popup.inflate(R.menu.popup_menu);
        return popup.getMenu().findItem(id);
    }
}
