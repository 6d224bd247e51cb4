/*
 * Sign-up tests that begin on the login screen's sign-up link. Each test fills SignUpActivity
 * through fill, then presses the button through submit. A valid form must show the OTP notice and
 * lead to OtpVerificationActivity, where the OTP issued by the server saves the customer. Blank
 * fields must be reported one at a time in form order, and a bad email must show the server's
 * message. The legal text's two links must open LegalActivity with the terms and privacy URLs.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvedor.AppTest;
import com.alvedor.model.Customer;
import com.alvedor.util.PreferenceHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

    /** Opens sign-up from the login screen and fills the form. */
    private SignUpActivity fill(String name, String mobile, String email, String password) {
        start(LoginActivity.class).findViewById(R.id.layoutSignUp).performClick();
        // nextStarted holds the intent made by the sign-up link, so the form is opened the way the
        // app opens it.
        SignUpActivity signUp = start(SignUpActivity.class, nextStarted());
        ((EditText) signUp.findViewById(R.id.edit_name)).setText(name);
        ((EditText) signUp.findViewById(R.id.edit_mobile_no)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.edit_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.edit_password)).setText(password);
        return signUp;
    }

    /**
     * Presses sign up, settles, and returns the error text of the given field, or null. The field
     * only chooses which error to read.
     */
    private static String submit(SignUpActivity signUp, int field) {
        signUp.findViewById(R.id.sign_up_button).performClick();
        settle();
        CharSequence error = ((EditText) signUp.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void validFormRegistersThenTheOtpVerifiesTheNumber() {
        SignUpActivity signUp = fill("Pat Kim", "9000000001", "pat@example.com", "secret99");
        submit(signUp, R.id.edit_name);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A OTP has been sent to registered mobile number", shadowOf(notice).getMessage());
        // The notice's positive button is what starts the OTP screen.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        OtpVerificationActivity otp = start(OtpVerificationActivity.class, nextStarted());
        ((EditText) otp.findViewById(R.id.edit_otp)).setText(server.lastOtp("9000000001"));
        otp.findViewById(R.id.verify_otp_button).performClick();
        settle();
        Customer customer = PreferenceHelper.loadObject(Customer.class, context, "customer", null);
        assertEquals("Pat Kim", customer.getName());
        assertEquals("9000000001", customer.getMobile_no());
    }

    @Test
    public void blankFieldsShowTheirErrorsInTurn() {
        // Only the first blank field is reported per press, so each field is filled before the
        // next press exposes the following error.
        SignUpActivity signUp = fill(" ", "", "", "");
        assertEquals("Enter First Name", submit(signUp, R.id.edit_name));
        ((EditText) signUp.findViewById(R.id.edit_name)).setText("Pat Kim");
        assertEquals("Enter Mobile No.", submit(signUp, R.id.edit_mobile_no));
        ((EditText) signUp.findViewById(R.id.edit_mobile_no)).setText("9000000001");
        assertEquals("Enter Email", submit(signUp, R.id.edit_email));
        ((EditText) signUp.findViewById(R.id.edit_email)).setText("pat@example.com");
        assertEquals("Enter Password", submit(signUp, R.id.edit_password));
        // Since the form never passed, no OTP was issued for the number.
        assertNull(server.lastOtp("9000000001"));
    }

    @Test
    public void malformedEmailShowsTheServersMessage() {
        submit(fill("Pat Kim", "9000000001", "pat.example.com", "secret99"), R.id.edit_email);
        assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndPrivacyOpenLegalActivityWithTheirUrls() {
        TextView legal = fill("", "", "", "").findViewById(R.id.txt_legal);
        Spanned text = (Spanned) legal.getText();
        // Offset 40 is taken to fall inside the terms link, and the last character inside the
        // privacy link. The terms intent is kept so that it can be opened in a LegalActivity
        // afterwards.
        text.getSpans(40, 41, ClickableSpan.class)[0].onClick(legal);
        Intent terms = nextStarted();
        text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(legal);
        assertEquals(context.getString(R.string.url_legal_privacy), nextStarted().getStringExtra("url"));

        LegalActivity page = start(LegalActivity.class, terms);
        // The WebView's last loaded URL shows which page the intent asked for.
        assertEquals(context.getString(R.string.url_legal_terms), shadowOf((WebView) page.findViewById(R.id.help_webview)).getLastLoadedUrl());
    }
}
