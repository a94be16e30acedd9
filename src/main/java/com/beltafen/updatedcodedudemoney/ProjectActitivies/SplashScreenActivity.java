/*
 * Shows a full-screen splash and, after a 4000 ms delay, opens the screen that matches the user's
 * saved progress and closes itself. When both user_id and MOBILE_NUMBER are empty, the intro
 * screen opens. Otherwise each CURRENT_STATUS value from "1" to "16" maps to its own screen, and
 * any other value sends the user to the login page. Every branch finishes the splash and uses the
 * same slide-in and fade-out transition. The delayed runnable is posted on a Handler held in a
 * field so that onDestroy can cancel it.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.beltafen.updatedcodedudemoney.Constants.UserPref;
import com.beltafen.updatedcodedudemoney.LoginPages.CreatePasswordActivity;
import com.beltafen.updatedcodedudemoney.LoginPages.EnterPasswordActivity;
import com.beltafen.updatedcodedudemoney.LoginPages.LoginPage;
import com.beltafen.updatedcodedudemoney.LoginPages.OtpActivity;
import com.beltafen.updatedcodedudemoney.R;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds; 4000 keeps the splash up for 4 seconds before routing.
     */
    private static int SCREEN_TIME_OUT = 4000;
    /**
     * Kept as a field so that the runnable posted in callIntent can be removed in onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        callIntent();
    }

    private void callIntent() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only when both values are empty does the intro open; a stored mobile number with
                // no user id still falls through to the status checks, for example "1" opens
                // OtpActivity.
                if (UserPref.getInstance(SplashScreenActivity.this).getData("user_id").equals("")
                        && UserPref.getInstance(SplashScreenActivity.this).getData("MOBILE_NUMBER").equals("")) {
                    startActivity(new Intent(SplashScreenActivity.this, IntroScreen.class));
                    // finish removes the splash so that Back from the next screen does not return
                    // here, and overridePendingTransition right after sets the animation for this
                    // switch.
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("2")) {
                    startActivity(new Intent(SplashScreenActivity.this, CreatePasswordActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("1")) {
                    startActivity(new Intent(SplashScreenActivity.this, OtpActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("3")) {
                    startActivity(new Intent(SplashScreenActivity.this, EnterPasswordActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("4")) {
                    startActivity(new Intent(SplashScreenActivity.this, LoanOfferActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("5")) {
                    startActivity(new Intent(SplashScreenActivity.this, OffersLoanView.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("6")) {
                    startActivity(new Intent(SplashScreenActivity.this, InformationUser.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("7")) {
                    startActivity(new Intent(SplashScreenActivity.this, AmountLoanChooseActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("8")) {
                    startActivity(new Intent(SplashScreenActivity.this, InformationPersonalActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("9")) {
                    startActivity(new Intent(SplashScreenActivity.this, CompanyDetailsUser.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("10")) {
                    // "10" reopens the business details form, which replaces CURRENT_STATUS with
                    // the server's value after a successful save.
                    startActivity(new Intent(SplashScreenActivity.this, SelfEmpDetailActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("11")) {
                    startActivity(new Intent(SplashScreenActivity.this, InformationMoreActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("12")) {
                    startActivity(new Intent(SplashScreenActivity.this, UserInfoConfirmActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("13")) {
                    startActivity(new Intent(SplashScreenActivity.this, DocumentsUploadActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("14")) {
                    startActivity(new Intent(SplashScreenActivity.this, BankDetailsUserActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("15")) {
                    startActivity(new Intent(SplashScreenActivity.this, MatchFormActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else if (UserPref.getInstance(SplashScreenActivity.this).getData("CURRENT_STATUS").equals("16")) {
                    // "16", the highest mapped value, opens MainActivity; "17" or any non-numeric
                    // text falls to the final branch.
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                } else {
                    // Any other CURRENT_STATUS, including "", signs in again to learn the step.
                    startActivity(new Intent(SplashScreenActivity.this, LoginPage.class));
                    finish();
                    overridePendingTransition(R.anim.abc_slide_in_bottom, android.R.anim.fade_out);
                }

            }
        }, SCREEN_TIME_OUT);

    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay opens nothing.
        handler.removeCallbacksAndMessages(null);
        // The callbacks are removed before the superclass call, so a delayed run cannot start a
        // screen from an activity that is being destroyed.
        super.onDestroy();
    }
}
