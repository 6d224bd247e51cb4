/*
 * Tests the OTP screen reached by signing in with only a mobile number. server.lastOtp returns the
 * latest code the server issued for that number, so a test can type the right code, a wrong one,
 * or a code that a resend has replaced. A good code saves the customer and signs in, while a blank
 * or wrong code leaves no API token and starts nothing.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alvedor.AppTest;
import com.alvedor.model.Customer;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OtpVerificationTest extends AppTest {

    /** Signs in with no password ("validate"), which opens OTP verification. */
    private OtpVerificationActivity openFromLogin() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("9876543210");
        login.findViewById(R.id.sign_in_button).performClick();
        settle();
        // The login has queued the OTP intent, which is started here as the activity under test.
        return start(OtpVerificationActivity.class, nextStarted());
    }

    private void verify(OtpVerificationActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.edit_otp)).setText(code);
        otp.findViewById(R.id.verify_otp_button).performClick();
        settle();
    }

    @Test
    public void validateSendsACodeAndTheCodeSignsIn() {
        OtpVerificationActivity otp = openFromLogin();
        assertEquals("9876543210", otp.getIntent().getStringExtra("mobile_no"));
        // The correct code shows a toast, saves the customer "Alex Carter", marks the user logged
        // in, and starts LoginActivity.
        verify(otp, server.lastOtp("9876543210"));
        assertEquals("Mobile number verified", ShadowToast.getTextOfLatestToast());
        assertEquals("Alex Carter", PreferenceHelper.loadObject(Customer.class, context, "customer", null).getName());
        assertTrue(AppHelper.isLoggedIn(context));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongOrBlankCodeDoesNotSignIn() {
        OtpVerificationActivity otp = openFromLogin();
        verify(otp, "");
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast());
        // Adding "x" in front of the issued code makes a code that can never match.
        verify(otp, "x" + server.lastOtp("9876543210"));
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(AppHelper.getApiToken(context));
        assertNull(nextStarted());
    }

    @Test
    public void resendSendsANewCode() {
        OtpVerificationActivity otp = openFromLogin();
        String first = server.lastOtp("9876543210");
        otp.findViewById(R.id.resend_otp_button).performClick();
        settle();
        assertEquals("OTP sent to 9876543210", ShadowToast.getTextOfLatestToast());
        // A resend issues a new code, and the earlier code is then refused.
        assertNotEquals(first, server.lastOtp("9876543210"));
        verify(otp, first);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
    }
}
