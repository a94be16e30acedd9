/*
 * Starts the real launcher activity and advances the main looper by five seconds so its delayed
 * routing runs. It then builds whatever activity was started, using the recorded intent, and
 * prints the visible texts of that screen to standard output.
 */
package com.beltafen.updatedcodedudemoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltafen.updatedcodedudemoney.ProjectActitivies.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The host's part of starting the app: launches SplashScreenActivity, the launcher, lets its delay
 * run, opens the screen it routes to and prints that screen and its texts. No assertions; not part
 * of the default test run (see README).
 */
public class LaunchApp extends AppTest {

    @Test
    public void launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Five seconds covers the splash delay, which LaunchTest pins between 3.9 and 4.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("The app stays on SplashScreenActivity");
            return;
        }
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        // Runs the work the new screen posted during setup, so the printed texts include it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The app lands on " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Loads the class named by the intent's component with an unchecked cast. A name that cannot
     * be loaded is rethrown as an IllegalStateException, which fails the run.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the view tree depth first in child order, and a hidden view skips its whole subtree.
     * An empty EditText prints its hint in brackets. A non-empty EditText falls through to the
     * TextView branch, since EditText extends TextView. Empty TextViews print nothing but are
     * still walked if they are groups.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
