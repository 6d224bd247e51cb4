/*
 * Tests changing the signed-in customer's name and mobile number from the account tab. The sheet's
 * Update starts an OTP screen for the new number, and the change is saved only once a code is
 * verified. The sheet and verify helpers drive the two halves; verify reads the code the test
 * server recorded for the number, and saved reads the stored customer back from preferences.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alvedor.AppTest;
import com.alvedor.model.Customer;
import com.alvedor.util.PreferenceHelper;
import com.apps149.johnnypizza.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangeMobileNoTest extends AppTest {

    @Before
    public void signedIn() throws Exception {
        signIn(1);
    }

    /** Opens the sheet from the account tab's Edit and types the name and number in. */
    private MainActivity sheet(String name, String mobile) {
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_account);
        // The tab switch is settled before Edit is tapped, so the account view is in place when
        // its fields are filled.
        settle();
        main.findViewById(R.id.txt_edit).performClick();
        ((EditText) main.findViewById(R.id.txt_customer_name)).setText(name);
        ((EditText) main.findViewById(R.id.txt_customer_mobile_no)).setText(mobile);
        main.findViewById(R.id.txt_update_customer_account).performClick();
        return main;
    }

    /** Opens the OTP screen, which sends the code, and types in the code sent, or the given one. */
    private ChangeMobileNoOtpActivity verify(Intent intent, String code) {
        ChangeMobileNoOtpActivity otp = start(ChangeMobileNoOtpActivity.class, intent);
        // The server keeps the last code sent to each number, which lets the test type the real
        // one when no code is given.
        String sent = server.lastOtp(intent.getStringExtra("mobile_no"));
        ((EditText) otp.findViewById(R.id.edit_otp)).setText(code != null ? code : sent);
        otp.findViewById(R.id.verify_otp_button).performClick();
        settle();
        return otp;
    }

    private static Customer saved(android.content.Context c) {
        return PreferenceHelper.loadObject(Customer.class, c, "customer", null);
    }

    @Test
    public void newNumberVerifiedByOtpIsSaved() {
        sheet("Alex Carter", "9000000002");
        Intent intent = nextStarted();
        assertEquals(ChangeMobileNoOtpActivity.class.getName(), intent.getComponent().getClassName());
        // Typing the code actually sent saves the new number, shows a toast and finishes the OTP
        // screen.
        ChangeMobileNoOtpActivity otp = verify(intent, null);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertTrue(otp.isFinishing());
        assertEquals("9000000002", saved(context).getMobile_no());
    }

    @Test
    public void wrongCodeOrAnotherAccountsNumberIsRefused() {
        sheet("Alex Carter", "9000000002");
        // A wrong code is refused with a toast and the OTP screen stays open.
        ChangeMobileNoOtpActivity otp = verify(nextStarted(), "x");
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(otp.isFinishing());

        // An OTP intent built by hand for 9123456780, a number the server reports as belonging to
        // another account, is refused even with the right code. The saved number stays 9876543210.
        Intent other = new Intent(context, ChangeMobileNoOtpActivity.class).putExtra("name", "Alex Carter").putExtra("mobile_no", "9123456780");
        verify(other, null);
        assertEquals("9123456780 belongs to another account", ShadowToast.getTextOfLatestToast());
        assertEquals("9876543210", saved(context).getMobile_no());
    }

    @Test
    public void sheetRefusesABlankNameOrNumber() {
        // A name of a lone space counts as blank and is flagged on its field. An empty number is
        // flagged too, and neither case starts the OTP screen.
        MainActivity main = sheet(" ", "9000000002");
        assertEquals("Enter First Name", ((EditText) main.findViewById(R.id.txt_customer_name)).getError());
        ((EditText) main.findViewById(R.id.txt_customer_name)).setText("Alex Carter");
        ((EditText) main.findViewById(R.id.txt_customer_mobile_no)).setText("");
        main.findViewById(R.id.txt_update_customer_account).performClick();
        assertEquals("Enter Mobile No.", ((EditText) main.findViewById(R.id.txt_customer_mobile_no)).getError());
        assertNull(nextStarted());
    }
}
