/*
 * Coupon tests on a checkout whose figures fit four Garlic Bread from store 1, an $18.00 subtotal.
 * The coupon link opens CouponActivity, where a listed coupon or a typed code is applied. Going
 * back shows the result on checkout, and the discard icon removes it.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alvedor.CartTestBase;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A coupon from checkout through CouponActivity, and its removal. */
public class CouponTest extends CartTestBase {

    private OrderPaymentActivity pay;

    private CouponActivity openCoupons() throws Exception {
        pay = openCheckout(1, 201, 4);
        tap(pay.findViewById(R.id.couponLinerLayout));
        return next(CouponActivity.class);
    }

    @Test
    public void couponPickedFromTheStoresListIsAppliedAndCanBeRemoved() throws Exception {
        CouponActivity coupons = openCoupons();
        String listed = texts(coupons.findViewById(R.id.recyclerview));
        // The list holds WELCOME10 and FLAT5 but not SUMMER20, which the server later refuses as
        // expired.
        assertTrue(listed.contains("WELCOME10") && listed.contains("FLAT5") && !listed.contains("SUMMER20"));
        tap(row(coupons.findViewById(R.id.recyclerview), "WELCOME10").findViewById(R.id.txt_coupon_apply));
        back(coupons);
        assertEquals("WELCOME10", text(pay, R.id.txt_coupon_code));
        // WELCOME10 takes $1.80 off $18.00, leaving $16.20. 5% VAT adds $0.81 and delivery $1.50,
        // giving $18.51. Without the coupon the total goes back to 18.00 + 0.90 + 1.50, shown as
        // $20.4.
        assertEquals("-$1.80", text(pay, R.id.txt_coupon_value));
        assertEquals("$18.51", text(pay, R.id.payable_amount));
        tap(pay.findViewById(R.id.img_discard_coupon));
        assertEquals("Apply Coupon", text(pay, R.id.txt_coupon_code));
        assertEquals(View.GONE, pay.findViewById(R.id.couponLayout).getVisibility());
        assertEquals("$20.4", text(pay, R.id.payable_amount));
    }

    @Test
    public void refusedCodeShowsTheServersMessageAndABlankOneIsNotSent() throws Exception {
        CouponActivity coupons = openCoupons();
        EditText code = coupons.findViewById(R.id.txt_coupon);
        code.setText("SUMMER20");
        tap(coupons.findViewById(R.id.txt_apply));
        assertEquals("Coupon SUMMER20 has expired", ShadowToast.getTextOfLatestToast());
        // Whitespace alone counts as blank and is refused on the screen.
        code.setText("  ");
        tap(coupons.findViewById(R.id.txt_apply));
        assertEquals("Enter coupon code", ShadowToast.getTextOfLatestToast());
        AppHelper.saveLogin(context, "expired"); // the server turns the call away with 401 and a message
        code.setText("WELCOME10");
        tap(coupons.findViewById(R.id.txt_apply));
        assertEquals("Unauthenticated: sign in again", ShadowToast.getTextOfLatestToast());
        // A refused apply leaves the coupon screen open.
        assertFalse(coupons.isFinishing());
    }
}
