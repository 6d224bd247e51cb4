/*
 * Checkout tests for OrderPaymentActivity. Each test fills the cart with two of item 201 and one
 * of item 301, opens checkout, picks a payment option by its label, and taps continue. Cash places
 * the order at once. The card screens decline by default and approve only while a static test flag
 * is on, and each flag is switched back off in finally. orders() and serverCart() read the
 * server's state after each step.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alvedor.CartTestBase;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.stripe.android.Stripe;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import co.paystack.android.PaystackSdk;

/** Paying: cash at once, or a card through StripePayActivity or PayStackActivity, whose stand-ins decline unless a test approves. */
public class PaymentTest extends CartTestBase {

    /**
     * The checkout screen opened by openCheckoutWith, kept so later assertions can check whether
     * it is finishing.
     */
    private OrderPaymentActivity pay;

    private void openCheckoutWith(String gateway) throws Exception {
        signIn(1, 0);
        addToCart(201, 2);
        addToCart(301, 1);
        pay = openCheckout();
        // Finds the payment option whose label matches `gateway`, then continues with that choice.
        tap(view(pay.findViewById(R.id.payment_options), gateway));
        tap(pay.findViewById(R.id.continue_txt));
    }

    private static void typeCard(android.app.Activity screen, String number, String expiry, String cvv) {
        ((EditText) screen.findViewById(R.id.et_number)).setText(number);
        ((EditText) screen.findViewById(R.id.et_validity)).setText(expiry);
        ((EditText) screen.findViewById(R.id.et_cvv)).setText(cvv);
        // The form is submitted only after all three fields are set, so each call is one complete
        // attempt.
        tap(screen.findViewById(R.id.btnNext));
    }

    private String paidBy() throws Exception {
        JsonObject order = orders().get(0).getAsJsonObject();
        // Reads gateway_name from the first payment of the first order the server holds.
        return order.getAsJsonArray("order_payment").get(0).getAsJsonObject().get("gateway_name").getAsString();
    }

    @Test
    public void cashPlacesTheOrderAtOnceAndItIsShownConfirmed() throws Exception {
        openCheckoutWith("Cash on Delivery");
        assertTrue(texts(pay.findViewById(R.id.payment_options)).contains("Credit / Debit Card\nPaystack"));
        ConfirmedOrderActivity confirmed = start(ConfirmedOrderActivity.class, nextStarted());
        assertEquals("Order #" + orders().get(0).getAsJsonObject().get("order_id").getAsInt(), text(confirmed, R.id.txt_order_id));
        assertEquals("$13.04", text(confirmed, R.id.txt_order_total));
        assertEquals("cod", paidBy());
        // Placing the order empties the server-side cart.
        assertTrue(serverCart().getItems().isEmpty());
    }

    @Test
    public void stripeDeclinesTheNewCardAndNoOrderIsPlaced() throws Exception {
        openCheckoutWith("Credit / Debit Card");
        StripePayActivity stripe = next(StripePayActivity.class);
        assertEquals("$13.04", text(stripe, R.id.txt_pay_amount));
        tap(stripe.findViewById(R.id.newCard));
        typeCard(stripe, "4242 4242 4242 4242", "12/30", "123");
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertFalse(stripe.isFinishing());
        assertEquals(0, orders().size());
    }

    @Test
    public void stripeTokenOfAnApprovedCardPlacesTheOrder() throws Exception {
        openCheckoutWith("Credit / Debit Card");
        StripePayActivity stripe = next(StripePayActivity.class);
        tap(stripe.findViewById(R.id.newCard));
        // The approval is switched on only around the submit, and finally turns it off so a
        // failure cannot leave it on for other tests.
        Stripe.setApproveForTests(true);
        try {
            typeCard(stripe, "4242 4242 4242 4242", "12/30", "123");
        } finally {
            Stripe.setApproveForTests(false);
        }
        // After the card screen is left, checkout is expected to start ConfirmedOrderActivity.
        back(stripe);
        assertEquals(ConfirmedOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("stripe", paidBy());
    }

    @Test
    public void savedCardsAreListedAndDeleted() throws Exception {
        openCheckoutWith("Credit / Debit Card");
        StripePayActivity stripe = next(StripePayActivity.class);
        String cards = texts(stripe.findViewById(R.id.linearCards));
        // Each saved card shows its brand, a masked number with the last four digits, and its
        // expiry month and year.
        assertTrue(cards.contains("Visa\n**** **** **** 4242   Exp.12/2030") && cards.contains("Mastercard\n**** **** **** 4444   Exp.6/2029"));
        tap(view(stripe.findViewById(R.id.linearCards), "Delete"));
        assertFalse(texts(stripe).contains("Visa"));
        assertTrue(texts(stripe).contains("Mastercard"));
    }

    @Test
    public void savedCardPaysWithoutAStripeCall() throws Exception {
        openCheckoutWith("Credit / Debit Card");
        StripePayActivity stripe = next(StripePayActivity.class);
        // Tapping next without choosing a new card pays with a saved card; the server's saved-card
        // approval decides the outcome.
        tap(stripe.findViewById(R.id.btnNext));
        server.setApproveSavedCardsForTests(true);
        try {
            back(stripe);
        } finally {
            server.setApproveSavedCardsForTests(false);
        }
        assertEquals("stripe", paidBy());
        // A saved-card payment records token_type "saved".
        assertEquals("saved", orders().get(0).getAsJsonObject().getAsJsonArray("order_payment").get(0).getAsJsonObject().get("token_type").getAsString());
    }

    @Test
    public void savedCardChargeIsDeclinedByDefaultAndNoOrderIsPlaced() throws Exception {
        openCheckoutWith("Credit / Debit Card");
        StripePayActivity stripe = next(StripePayActivity.class);
        tap(stripe.findViewById(R.id.btnNext));
        // With approval left at its default, the charge is declined. Checkout stays open, no order
        // is created, and the cart is kept.
        back(stripe);
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(0, orders().size());
        assertFalse(serverCart().getItems().isEmpty());
    }

    @Test
    public void cardChecksRefuseABadNumberExpiryOrSecurityCode() throws Exception {
        openCheckoutWith("Credit / Debit Card");
        StripePayActivity stripe = next(StripePayActivity.class);
        tap(stripe.findViewById(R.id.newCard));
        // The three calls each change one field from a valid card, so the errors arrive in turn:
        // number, then expiry, then security code.
        typeCard(stripe, "4242 4242 4242 4241", "12/30", "123");
        assertEquals("Enter Valid card number", ShadowToast.getTextOfLatestToast());
        typeCard(stripe, "4242 4242 4242 4242", "01/20", "123");
        assertEquals("Enter correct validity", ShadowToast.getTextOfLatestToast());
        typeCard(stripe, "4242 4242 4242 4242", "12/30", "12");
        assertEquals("Enter valid security number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payStackDeclinesAndNoOrderIsPlaced() throws Exception {
        openCheckoutWith("Paystack");
        PayStackActivity payStack = next(PayStackActivity.class);
        // The 19-digit number is accepted by the form, and the decline comes from the charge.
        typeCard(payStack, "5060 6666 6666 6666 666", "12/30", "123");
        assertEquals("Declined", ShadowToast.getTextOfLatestToast());
        assertFalse(payStack.isFinishing());
        assertEquals(0, orders().size());
    }

    @Test
    public void payStackChargeApprovedPlacesTheOrder() throws Exception {
        openCheckoutWith("Paystack");
        PayStackActivity payStack = next(PayStackActivity.class);
        // The Paystack approval flag is reset in finally, the same way as the Stripe one.
        PaystackSdk.setApproveForTests(true);
        try {
            typeCard(payStack, "5060 6666 6666 6666 666", "12/30", "123");
        } finally {
            PaystackSdk.setApproveForTests(false);
        }
        back(payStack);
        assertEquals("paystack", paidBy());
    }
}
