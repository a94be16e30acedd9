/*
 * Checks start-up routing: the splash delay, which screen each stored CURRENT_STATUS resumes, the
 * intro and permission screens, and that every activity in the manifest can be created. Time is
 * driven by idling Robolectric's main looper for fixed durations instead of waiting. Started
 * activities are read back from each activity's shadow. Preferences are set through AppTest
 * helpers before the splash runs, so each routing case depends only on what was stored.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.beltafen.updatedcodedudemoney.LoginPages.CreatePasswordActivity;
import com.beltafen.updatedcodedudemoney.LoginPages.EnterPasswordActivity;
import com.beltafen.updatedcodedudemoney.LoginPages.LoginPage;
import com.beltafen.updatedcodedudemoney.LoginPages.OtpActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.AmountLoanChooseActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.BankDetailsUserActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.CompanyDetailsUser;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.DocumentsUploadActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationMoreActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationPersonalActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationUser;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.IntroScreen;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.LoanOfferActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.MainActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.MatchFormActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.OffersLoanView;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.OpenPermissionsActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.SelfEmpDetailActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.SplashScreenActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.UserInfoConfirmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;

public class LaunchTest extends AppTest {

    /**
     * These are compared with assertArrayEquals, so this order must match the order in which the
     * permissions screen requests them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

    @Test
    public void firstStartOpensIntroAfterTheDelay() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Idling 3.9 s and then 0.2 s more pins the splash delay between 3900 and 4100 ms. Nothing
        // has started at the first point, and IntroScreen has started by the second; peek does not
        // consume the recorded intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(IntroScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedStatusResumesOnItsScreen() {
        // Index status - 1 gives the screen expected for each stored CURRENT_STATUS from 1 to 16,
        // so the order of this array is the routing table under test.
        Class<?>[] screens = {OtpActivity.class, CreatePasswordActivity.class, EnterPasswordActivity.class,
                LoanOfferActivity.class, OffersLoanView.class, InformationUser.class, AmountLoanChooseActivity.class,
                InformationPersonalActivity.class, CompanyDetailsUser.class, SelfEmpDetailActivity.class,
                InformationMoreActivity.class, UserInfoConfirmActivity.class, DocumentsUploadActivity.class,
                BankDetailsUserActivity.class, MatchFormActivity.class, MainActivity.class};
        // With a mobile number stored, every status from 1 to 16 must resume its own screen.
        putPref("MOBILE_NUMBER", "9876543210");
        for (int status = 1; status <= 16; status++) {
            putPref("CURRENT_STATUS", String.valueOf(status));
            assertEquals("status " + status, screens[status - 1].getName(), splashOpens());
        }
        // A stored user_id alone routes by the status too; an unknown or empty one signs in again.
        putPref("MOBILE_NUMBER", "");
        putPref("user_id", "7");
        // Status 17 lies one past the table above.
        putPref("CURRENT_STATUS", "17");
        assertEquals(LoginPage.class.getName(), splashOpens());
        putPref("CURRENT_STATUS", "");
        assertEquals(LoginPage.class.getName(), splashOpens());
    }

    @Test
    public void introLeadsToPermissionsWhichAskThenContinueToLogin() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        click(intro, R.id.btnGetStarted);
        assertEquals(OpenPermissionsActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        OpenPermissionsActivity permissions = Robolectric.buildActivity(OpenPermissionsActivity.class).setup().get();
        // The request recorded during setup holds the permission array and the request code passed
        // with it.
        PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(101, request.requestCode);
        click(permissions, R.id.btnContinue);
        assertEquals(LoginPage.class.getName(), shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
        assertTrue(permissions.isFinishing());

        // Once all are granted, the screen asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A fresh instance is needed because the request is made while the activity is being set
        // up.
        OpenPermissionsActivity again = Robolectric.buildActivity(OpenPermissionsActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void everyDeclaredActivityStarts() throws Exception {
        // Reads the activities declared in the app's manifest, so an activity added there is
        // covered without changing this test.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // asSubclass throws ClassCastException if a declared name is not an Activity, which
            // fails the test.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // An empty Intent carries no extras, so each screen has to cope with missing input
            // when it starts.
            Activity activity = Robolectric.buildActivity(type, new Intent()).setup().get();
            // Runs the work posted during creation, so a failure from delayed code surfaces inside
            // this loop and not in a later test.
            shadowOf(Looper.getMainLooper()).idle();
            // Each screen draws its own header; MainActivity alone has the action bar.
            if (activity instanceof AppCompatActivity) {
                // The message names the failing activity; the expected flag is true only for
                // MainActivity.
                assertEquals(info.name, type == MainActivity.class, ((AppCompatActivity) activity).getSupportActionBar() != null);
            }
        }
    }
}
