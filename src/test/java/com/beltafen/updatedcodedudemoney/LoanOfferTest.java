/*
 * Tests the salaried path of the loan request: the income and salary-type form at step 4, the
 * offers list at step 5, and applying for one offer. Validation is checked in the order the screen
 * applies it: amount, then salary type, then the server's answer, then the network.
 * assertNothingSent confirms that each refused tap sent no request. Saved preferences and the
 * server's copy of the user from stored() show what a successful step kept.
 */
package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltafen.updatedcodedudemoney.ProjectActitivies.InformationUser;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.LoanOfferActivity;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.OffersLoanView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LoanOfferTest extends AppTest {

    @Test
    public void salariedWithSalaryTypeOpensOffers() throws Exception {
        userAtStep(4, true);
        LoanOfferActivity offer = Robolectric.buildActivity(LoanOfferActivity.class).setup().get();
        click(offer, R.id.linear_salaried);
        type(offer, R.id.edtIncome, "42000");
        check(offer, R.id.cheque);
        click(offer, R.id.btnContinue);
        assertEquals(OffersLoanView.class.getName(), awaitStarted(offer));
        // Success moves CURRENT_STATUS from 4 to 5 and records salaried as EMPLOYMENT_TYPE.
        assertEquals("5", pref("CURRENT_STATUS"));
        assertEquals("salaried", pref("EMPLOYMENT_TYPE"));
        // This is read back from the server, so it shows that the typed income and the checked
        // Cheque option were sent.
        JSONObject held = stored();
        assertEquals("42000", held.getString("income"));
        assertEquals("Cheque", held.getString("salary_type"));
    }

    @Test
    public void loanOfferChecksAmountThenSalaryTypeThenNetworkAndShowsAFalseAnswer() throws Exception {
        userAtStep(4, true);
        putPref("AUTH_TOKEN", "stale");
        LoanOfferActivity offer = Robolectric.buildActivity(LoanOfferActivity.class).setup().get();
        click(offer, R.id.linear_salaried);
        // assertFieldsInOrder gets the empty-field message and the value 9999, which is one below
        // the 10000 minimum that is refused next.
        assertFieldsInOrder(offer, R.id.btnContinue, R.id.edtIncome, "Please enter loan amount", "9999");
        click(offer, R.id.btnContinue);
        assertEquals("Please enter loan amount greater than 10000", error(offer, R.id.edtIncome));
        assertNothingSent(offer);
        // 15000 passes the amount check, so the salary type is refused next, by a toast and not by
        // a field error.
        type(offer, R.id.edtIncome, "15000");
        click(offer, R.id.btnContinue);
        assertEquals("Please select salary type", ShadowToast.getTextOfLatestToast());
        assertNothingSent(offer);
        check(offer, R.id.online);
        click(offer, R.id.btnContinue);
        // With every field valid the request is sent and the stale token is refused; the stored
        // step stays at 4.
        assertEquals("Your session has expired. Please log in again.", awaitErrorPopup());
        assertEquals("4", pref("CURRENT_STATUS"));

        // With no active network the same valid form only shows a snackbar and sends nothing.
        network(null);
        click(offer, R.id.btnContinue);
        assertEquals("No Internet Connection !!", snackbar(offer));
        assertNothingSent(offer);
    }

    @Test
    public void offersListOnlyEligibleLoansShowFeaturesAndApplyOpensBasicDetails() throws Exception {
        userAtStep(5, true); // income 30000: products 1 and 2 (minimum 10000, 25000) but not 3 (60000)
        OffersLoanView offers = Robolectric.buildActivity(OffersLoanView.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.recycler_view);
        // Polls in 20 ms looper steps until at least two rows have been laid out.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame, so the list lays out
            return list.getAdapter() != null && list.getChildCount() >= 2;
        });
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(List.of("Personal Starter Loan", "Salary Plus Loan"), names);

        // Features opens only the tapped card: the second card's panel becomes visible, while the
        // first card's panel stays GONE.
        assertTrue(list.getChildAt(1).findViewById(R.id.txtFeatures).performClick());
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildAt(1).findViewById(R.id.featureLinear).getVisibility() == View.VISIBLE;
        });
        assertEquals("For salaried people: a larger amount over a year and a half.",
                ((TextView) list.getChildAt(1).findViewById(R.id.txtLoanDescription)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.featureLinear).getVisibility());

        // Applying on the second card picks product 2. Once confirmed, that id is saved as LOAN_ID
        // and the step moves to 6.
        assertTrue(list.getChildAt(1).findViewById(R.id.apply_now).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm, R.id.tvOK);
        assertEquals(InformationUser.class.getName(), awaitStarted(offers));
        assertEquals("2", pref("LOAN_ID"));
        assertEquals("6", pref("CURRENT_STATUS"));
    }
}
