/*
 * Sign-in tests for LoginActivity, each run against the test server through the signIn helper. A
 * correct password must save the customer, the token and three stores, then lead to the store
 * chooser. A wrong password must show the server's message and save nothing. An unverified number
 * must go to OTP verification, and a blank number must be stopped both by sign-in and by
 * forgot-password.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alvedor.AppTest;
import com.alvedor.model.Customer;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /**
     * Fills a fresh login screen and presses sign in. It then settles so the reply has been
     * handled before the test reads any state.
     */
    private LoginActivity signIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        settle();
        return login;
    }

    @Test
    public void passwordSavesCustomerAndTokenThenOpensStoreChooser() {
        signIn("9876543210", "secret123");
        assertEquals("Alex Carter", PreferenceHelper.loadObject(Customer.class, context, "customer", null).getName());
        assertTrue(AppHelper.isLoggedIn(context));
        assertEquals(3, AppHelper.getStores(context).length);
        // The intent started after sign-in is run as a LoginActivity, which must go straight on to
        // the store chooser.
        start(LoginActivity.class, nextStarted());
        assertEquals(StoreChooserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        signIn("9876543210", "secret124");
        assertEquals("Incorrect mobile number or password", ShadowToast.getTextOfLatestToast());
        // A refused login must leave no token and start no screen.
        assertNull(AppHelper.getApiToken(context));
        assertNull(nextStarted());
    }

    @Test
    public void unverifiedNumberGoesToOtpVerification() {
        signIn("9123456780", "welcome1");
        Intent otp = nextStarted();
        assertEquals(OtpVerificationActivity.class.getName(), otp.getComponent().getClassName());
        // The OTP screen needs the number and the byLogin flag to know where the request came
        // from.
        assertEquals("9123456780", otp.getStringExtra("mobile_no"));
        assertTrue(otp.getBooleanExtra("byLogin", false));
        assertNull(AppHelper.getApiToken(context));
    }

    @Test
    public void blankNumberIsRefusedBySignInAndForgot() {
        // A number made only of a space must count as blank.
        LoginActivity login = signIn(" ", "secret123");
        EditText mobile = login.findViewById(R.id.username);
        assertEquals("Enter mobile no.", mobile.getError());
        // The error is cleared so that the next assertion proves forgot-password sets it again on
        // its own.
        mobile.setError(null);
        login.findViewById(R.id.forgot_password).performClick();
        settle();
        assertEquals("Enter mobile no.", mobile.getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
