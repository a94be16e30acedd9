/*
 * Exercises the loan amount screen for a user placed at step 7. It covers the eligibility dialog
 * on open, the buttons and seek bar that move the amount in steps of 500, and the EMI and monthly
 * interest derived from the amount. It also covers the 1000 minimum on apply and a refused
 * session. The first two tests start through open(), which waits for the server's maximum before
 * anything is checked.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import com.beltafen.updatedcodedudemoney.ProjectActitivies.AmountLoanChooseActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationPersonalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A user at step 7 with income 30000 and product 2: at most 50000, 14 % flat over 1 year 6 months. */
public class LoanAmountTest extends AppTest {

    /**
     * Waits on the max-amount label because it is filled from the server's answer, and the
     * eligibility dialog and the starting amount depend on it.
     */
    private static AmountLoanChooseActivity open() throws Exception {
        userAtStep(7, true);
        AmountLoanChooseActivity amount = Robolectric.buildActivity(AmountLoanChooseActivity.class).setup().get();
        await(() -> text(amount, R.id.txtMaxLoanAmount).equals("Max Rs. 50000"));
        return amount;
    }

    /** Moves the seek bar as a finger does: the progress changes, then the touch ends. */
    private static void drag(AmountLoanChooseActivity amount, int progress) {
        SeekBar bar = amount.findViewById(R.id.seekBar);
        amount.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        amount.onStopTrackingTouch(bar);
    }

    private static void assertShows(AmountLoanChooseActivity amount, String loan, String emi, String interest) {
        assertEquals("₹ " + loan, text(amount, R.id.txtLoanAmount));
        assertEquals(emi, text(amount, R.id.txtMonthly_emi));
        assertEquals(interest, text(amount, R.id.txtMonthly_interest));
    }

    @Test
    public void maximumEligibilityStepsOf500AndApplyOpensPersonalDetails() throws Exception {
        AmountLoanChooseActivity amount = open();
        Dialog eligible = ShadowDialog.getLatestDialog();
        assertEquals("You’re eligible for a customizable loan of any amount between Rs. 1000 and Rs. 50000",
                text(eligible, R.id.txtMessage));
        click(eligible, R.id.btnOk);
        assertEquals("18 months", text(amount, R.id.txtTotalMonths));
        assertShows(amount, "50000", "3166", "388"); // (50000 + 7000) / 18 and 7000 / 18
        click(amount, R.id.imgDecreaseAmt);
        click(amount, R.id.imgDecreaseAmt);
        // Two decrements of 500 from 50000 give 49000. The interest is 14 % of that, 6860, so the
        // EMI is (49000 + 6860) / 18 = 3103.3, shown as 3103, and the interest is 6860 / 18 =
        // 381.1, shown as 381.
        assertShows(amount, "49000", "3103", "381");
        click(amount, R.id.imgIncreaseAmt);
        // One increment gives 49500, so the step is 500 in both directions.
        assertShows(amount, "49500", "3135", "385");

        click(amount, R.id.btnApply);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to get loan of ₹ 49500 ?", text(confirm, R.id.txtLoanMsg));
        click(confirm, R.id.tvOK);
        assertEquals(InformationPersonalActivity.class.getName(), awaitStarted(amount));
        // Confirming moves the stored step from 7 to 8.
        assertEquals("8", pref("CURRENT_STATUS"));
    }

    @Test
    public void amountSnapsTo500EmiFollowsItHoweverReachedAndBelow1000IsRefused() throws Exception {
        AmountLoanChooseActivity amount = open();
        // 20321 snaps down to 20000 and not to the nearer 20500, so a dragged amount is floored to
        // a multiple of 500.
        drag(amount, 20321);
        assertShows(amount, "20000", "1266", "155"); // (20000 + 2800) / 18 and 2800 / 18
        click(amount, R.id.imgIncreaseAmt);
        // A button press gives the same figures as a drag to the same amount: 20500 has interest
        // 2870, so the EMI is (20500 + 2870) / 18 = 1298.
        assertShows(amount, "20500", "1298", "159");
        click(amount, R.id.imgDecreaseAmt);
        assertShows(amount, "20000", "1266", "155");

        // 700 floors to 500, which is below the 1000 minimum.
        drag(amount, 700);
        assertEquals("₹ 500", text(amount, R.id.txtLoanAmount));
        Dialog before = ShadowDialog.getLatestDialog();
        click(amount, R.id.btnApply);
        assertEquals(View.VISIBLE, amount.findViewById(R.id.txtLoanError).getVisibility());
        assertEquals(" Please select loan amount greater than 1000", text(amount, R.id.txtLoanError));
        // The latest dialog has not changed, so the refused amount opened no confirm dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNothingSent(amount);
    }

    @Test
    public void aFalseAnswerShowsItsMessage() throws Exception {
        userAtStep(7, true);
        // A stale token makes the server refuse the screen's request when it opens, and the
        // server's message reaches the error popup.
        putPref("AUTH_TOKEN", "stale");
        Robolectric.buildActivity(AmountLoanChooseActivity.class).setup();
        assertEquals("Your session has expired. Please log in again.", awaitErrorPopup());
    }
}
