package com.beltafen.updatedcodedudemoney;

import static org.junit.Assert.assertEquals;

import com.beltafen.updatedcodedudemoney.LoginPages.EnterPasswordActivity;
import com.beltafen.updatedcodedudemoney.LoginPages.LoginPage;
import com.beltafen.updatedcodedudemoney.LoginPages.OtpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpTest extends AppTest {

    @Test
    public void newNumberOpensOtpAndKnownNumberWithPasswordOpensSignIn() throws Exception {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        String mobile = newMobile();
        type(login, R.id.edt_Mobile, mobile);
        click(login, R.id.btnContinue);
        assertEquals(OtpActivity.class.getName(), awaitStarted(login));
        assertEquals("1", pref("CURRENT_STATUS"));
        assertEquals(mobile, pref("MOBILE_NUMBER"));

        userAtStep(7, true);
        LoginPage again = Robolectric.buildActivity(LoginPage.class).setup().get();
        type(again, R.id.edt_Mobile, pref("MOBILE_NUMBER"));
        click(again, R.id.btnContinue);
        assertEquals(EnterPasswordActivity.class.getName(), awaitStarted(again));
        assertEquals("7", pref("CURRENT_STATUS"));
    }
}
