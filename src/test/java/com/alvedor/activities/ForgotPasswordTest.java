/*
 * Tests the forgot-password flow. The login screen's forgot link sends an OTP for the typed
 * number, verifying it opens ChangePasswordActivity in forgot mode, and the new password then
 * signs in. choose types a password and its confirmation, submits and settles. forgotFor builds
 * the forgot-mode intent directly, skipping the OTP step, to exercise the screen's own checks and
 * the server's.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alvedor.AppTest;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTest {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static ChangePasswordActivity choose(ChangePasswordActivity screen, String password, String confirm) {
        type(screen, R.id.edit_password, password);
        type(screen, R.id.edit_confirm_password, confirm);
        screen.findViewById(R.id.change_password_button).performClick();
        settle();
        return screen;
    }

    private Intent forgotFor(String mobile) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        return intent.putExtra("byForgot", true).putExtra("mobile_no", mobile);
    }

    @Test
    public void forgotVerifiesByOtpThenTheNewPasswordSignsIn() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, "9876543210");
        login.findViewById(R.id.forgot_password).performClick();
        settle();
        OtpVerificationActivity otp = start(OtpVerificationActivity.class, nextStarted());
        assertTrue(otp.getIntent().getBooleanExtra("byForgot", false));
        type(otp, R.id.edit_otp, server.lastOtp("9876543210"));
        otp.findViewById(R.id.verify_otp_button).performClick();
        settle();
        // Verifying the code does not sign the user in, so no API token is stored yet.
        assertNull(AppHelper.getApiToken(context));

        // Saving the new password shows a toast, finishes the screen and starts login, where the
        // new password must work.
        ChangePasswordActivity change = choose(start(ChangePasswordActivity.class, nextStarted()), "newpass1", "newpass1");
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        login = start(LoginActivity.class, nextStarted());
        type(login, R.id.username, "9876543210");
        type(login, R.id.password, "newpass1");
        login.findViewById(R.id.sign_in_button).performClick();
        settle();
        assertTrue(AppHelper.isLoggedIn(context));
    }

    @Test
    public void blankOrUnmatchedPasswordIsRefusedOnTheScreen() {
        // A password of one space counts as blank, and mismatched passwords are flagged on the
        // confirm field. Both are caught on the screen, with no toast and the screen left open.
        ChangePasswordActivity change = choose(start(ChangePasswordActivity.class, forgotFor("9876543210")), " ", " ");
        assertEquals("Enter Password", ((EditText) change.findViewById(R.id.edit_password)).getError());
        choose(change, "newpass1", "newpass2");
        assertEquals("Passwords do not match", ((EditText) change.findViewById(R.id.edit_confirm_password)).getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void serverRefusesAShortPasswordOrOneWithoutTheOtp() {
        ChangePasswordActivity change = choose(start(ChangePasswordActivity.class, forgotFor("9876543210")), "abc", "abc");
        assertEquals("The password must have at least 6 characters", ShadowToast.getTextOfLatestToast());
        // The server answers with its own messages: first the 6-character minimum for "abc", then,
        // for a valid password, that the OTP for this number must be verified first, since this
        // intent skipped that step.
        choose(change, "newpass1", "newpass1");
        assertEquals("Verify the OTP sent to 9876543210 first", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }
}
