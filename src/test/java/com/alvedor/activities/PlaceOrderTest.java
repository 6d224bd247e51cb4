/*
 * Robolectric tests for what the checkout screen's continue button refuses to do. Each test builds
 * a signed-in cart, opens OrderPaymentActivity, taps the button, then reads the latest toast and
 * the count of orders recorded by the test base. A double tap must leave exactly one order. A
 * cleared address, a replaced login token and a store with an empty gateway list must each stop
 * the order with a named message.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;

import com.alvedor.CartTestBase;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** PLACE ORDER's own checks: an order in progress is not sent again, and a missing choice is named. */
public class PlaceOrderTest extends CartTestBase {

    @Test
    public void orderInProgressIsNotSentTwice() throws Exception {
        OrderPaymentActivity pay = openCheckout(1, 201, 2);
        pay.findViewById(R.id.continue_txt).performClick();
        // The second click lands before the first order has finished, so it must be answered with
        // a toast instead of a second request.
        pay.findViewById(R.id.continue_txt).performClick();
        assertEquals("Order already in process", ShadowToast.getTextOfLatestToast());
        // The wait lets the first request complete before counting, so a count of 1 shows the
        // second click sent nothing.
        later(100);
        assertEquals(1, orders().size());
    }

    @Test
    public void deliveryWithoutAnAddressAsksForOne() throws Exception {
        signIn(1, 0);
        addToCart(201, 2);
        AppHelper.saveAddress(context, null);
        OrderPaymentActivity pay = openCheckout();
        tap(pay.findViewById(R.id.continue_txt));
        assertEquals("Please select address", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders().size());
    }

    @Test
    public void noSlotLoadedAsksForADeliveryTime() throws Exception {
        signIn(1, 0);
        addToCart(201, 2);
        // Replacing the saved login leaves no delivery slot loaded, so the time check is the one
        // that fails.
        AppHelper.saveLogin(context, "expired-token");
        OrderPaymentActivity pay = openCheckout();
        tap(pay.findViewById(R.id.continue_txt));
        assertEquals("Please select delivery date time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeWithoutGatewaysAsksForAPaymentMethod() throws Exception {
        signIn(1, 0);
        addToCart(201, 2);
        // The selected store is turned into a Gson tree so that its payment_gateways can be
        // swapped for an empty array. It is then parsed back and saved as the only store.
        JsonObject store = (JsonObject) new com.google.gson.Gson().toJsonTree(AppHelper.getSelectedStore(context));
        store.add("payment_gateways", new JsonArray());
        AppHelper.saveStores(context, new Store[]{AppHelper.fromJson(store.toString(), Store.class)});
        OrderPaymentActivity pay = openCheckout();
        tap(pay.findViewById(R.id.continue_txt));
        assertEquals("Please select payment method", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders().size());
    }
}
