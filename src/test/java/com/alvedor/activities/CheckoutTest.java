/*
 * Checkout tests that fill the test server's cart through the API helpers, open
 * OrderPaymentActivity and compare the amounts shown with hand-worked figures. With two Garlic
 * Bread and one Cola, the base case is a $10.99 subtotal, 5% VAT of $0.55 and $1.50 delivery, for
 * $13.04 payable. Each other test changes one input (offer, tip, reward points, pickup,
 * quantities, address) and checks the recomputed amount. The pay field holds the checkout screen
 * under test.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.CartTestBase;
import com.alvedor.api.RequestModel;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Checkout (OrderPaymentActivity): the server's cart and totals, and each choice that changes them. */
public class CheckoutTest extends CartTestBase {

    private OrderPaymentActivity pay;

    private void openWithGarlicBreadAndCola() throws Exception {
        signIn(1, 0);
        addToCart(201, 2);
        addToCart(301, 1);
        pay = openCheckout();
    }

    @Test
    public void cartTabOpensCheckoutWithTheServersCartAndTotals() throws Exception {
        signIn(1, 0);
        addToCart(201, 2);
        addToCart(301, 1);
        MainActivity main = startMain();
        tap(main.findViewById(R.id.navigation_cart));
        pay = openCheckout(nextStarted());
        String shown = texts(pay);
        // Two Garlic Bread make the $9.00 line. 10.99 × 5% is 0.5495, shown as $0.55, and 10.99 +
        // 0.55 + 1.50 gives $13.04.
        assertTrue(shown.contains("Garlic Bread\n4 pieces\n$9.00"));
        assertTrue(shown.contains("Cola\n500 ml bottle\n$1.99"));
        assertTrue(shown.contains("VAT (5%)\n$0.55"));
        assertEquals("$10.99", text(pay, R.id.actual_order_value));
        assertEquals("$1.50", text(pay, R.id.txt_delivery_charge));
        assertEquals("$13.04", text(pay, R.id.payable_amount));
    }

    @Test
    public void offerDiscountShowsOnceTheCartEarnsIt() throws Exception {
        // The figures fit seven Garlic Bread at $4.50. $31.50 less the $3.15 offer is $28.35, 5%
        // VAT on that is $1.42, and with $1.50 delivery the total is $31.27, so VAT is taken after
        // the discount.
        pay = openCheckout(1, 201, 7);
        assertEquals("-$3.15", text(pay, R.id.txt_offer_discount));
        assertEquals("$31.27", text(pay, R.id.payable_amount));
    }

    @Test
    public void presetTipIsAddedAndCleared() throws Exception {
        openWithGarlicBreadAndCola();
        // The $5 preset lifts $13.04 to $18.04. Clearing it hides the tip row and restores the
        // base total.
        tap(view(pay.findViewById(R.id.ll_tip_options), "$5"));
        assertEquals("$5.00", text(pay, R.id.txt_dasher_tip));
        assertEquals("$18.04", text(pay, R.id.payable_amount));
        tap(pay.findViewById(R.id.txt_clear_tip));
        assertEquals(View.GONE, pay.findViewById(R.id.layoutTip).getVisibility());
        assertEquals("$13.04", text(pay, R.id.payable_amount));
    }

    @Test
    public void customTipComesFromTheTipDialog() throws Exception {
        openWithGarlicBreadAndCola();
        // A lone "." is no amount, so the total stays $13.04. Then 3.5 becomes a $3.50 tip and
        // $16.54 payable.
        customTip(".");
        assertEquals("$13.04", text(pay, R.id.payable_amount));
        customTip("3.5");
        assertEquals("$3.50", text(pay, R.id.txt_dasher_tip));
        assertEquals("$16.54", text(pay, R.id.payable_amount));
    }

    @Test
    public void aCustomEntryInTheStoresTipsAsksForTheAmountToo() throws Exception {
        signIn(1, 0);
        // The saved stores are round-tripped through JsonArray so that a tips list holding a
        // custom entry can be added to the first store before checkout reads it.
        JsonArray stores = AppHelper.fromJson(AppHelper.toJson(AppHelper.getStores(context)), JsonArray.class);
        stores.get(0).getAsJsonObject().add("tips", AppHelper.fromJson("[\"custom\"]", JsonArray.class)); // store 1
        AppHelper.saveStores(context, AppHelper.fromJson(stores.toString(), Store[].class));
        addToCart(201, 2);
        addToCart(301, 1);
        pay = openCheckout();
        customTip("3.5"); // the list's entry comes before the Custom button
        assertEquals("$3.50", text(pay, R.id.txt_dasher_tip));
    }

    /** Taps the first Custom tip and types the amount into the dialog it opens. */
    private void customTip(String amount) {
        // Taps the first view under the tip options that shows Custom, reads the latest dialog,
        // types the amount and confirms.
        tap(view(pay.findViewById(R.id.ll_tip_options), "Custom"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_tip_amount)).setText(amount);
        tap(dialog.findViewById(R.id.txt_ok));
    }

    @Test
    public void rewardPointsLowerTheTotal() throws Exception {
        openWithGarlicBreadAndCola();
        // Reward points of 115.0 are offered. Using them takes 5.75 off, and 13.04 − 5.75 = 7.29.
        assertEquals("Use Reward Points (115.0)", text(pay, R.id.check_reward));
        tap(pay.findViewById(R.id.check_reward));
        assertEquals("5.75", text(pay, R.id.txt_reward_usage));
        assertEquals("$7.29", text(pay, R.id.payable_amount));
    }

    @Test
    public void pickupDropsTheDeliveryChargeAndTheTip() throws Exception {
        openWithGarlicBreadAndCola();
        // Pickup removes both the $1.50 delivery charge and the $5 tip chosen beforehand: 18.04 −
        // 5 − 1.50 = 11.54. Going back to delivery restores the charge but not the tip, giving
        // $13.04.
        tap(view(pay.findViewById(R.id.ll_tip_options), "$5"));
        tap(pay.findViewById(R.id.img_pickup));
        assertEquals(View.GONE, pay.findViewById(R.id.layoutDeliveryCharges).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.linearAddressLayout).getVisibility());
        assertEquals("$11.54", text(pay, R.id.payable_amount));
        tap(pay.findViewById(R.id.img_delivery));
        assertEquals("$13.04", text(pay, R.id.payable_amount));
    }

    @Test
    public void pickupOnlyStoreCannotSwitchToDelivery() throws Exception {
        // For store 2, tapping delivery leaves the prompt on pickup. The delivery option is drawn
        // struck through, and no delivery charge row appears.
        pay = openCheckout(2, 401, 1);
        tap(pay.findViewById(R.id.img_delivery));
        assertEquals("Select Pickup", text(pay, R.id.txt_choose_delivery_pickup));
        assertNotEquals(0, ((android.widget.TextView) pay.findViewById(R.id.img_delivery)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.GONE, pay.findViewById(R.id.layoutDeliveryCharges).getVisibility());
    }

    @Test
    public void lineQuantityChangesAndRemovalsRecomputeTheTotals() throws Exception {
        openWithGarlicBreadAndCola();
        View lines = pay.findViewById(R.id.cart_item_list_rv);
        // The given button is tapped on the row with that title. After a change the payable amount
        // must equal the server cart's total. Minus on the single Cola takes it to zero, and
        // removing the last line shows the empty-cart layout.
        tap(lines, "Garlic Bread", R.id.item_plus_button);
        assertEquals(3, quantityInCart(201));
        assertEquals("$" + serverCart().getTotal(), text(pay, R.id.payable_amount));
        tap(lines, "Cola", R.id.item_minus_button);
        assertEquals(0, quantityInCart(301));
        tap(lines, "Garlic Bread", R.id.item_remove);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.linearEmptycart).getVisibility());
    }

    @Test
    public void addressPickedFromTheListSetsTheDeliveryCharge() throws Exception {
        openWithGarlicBreadAndCola();
        tap(pay.findViewById(R.id.txt_add_change_address));
        AddressListActivity list = next(AddressListActivity.class);
        // Choosing Office in the list and going back makes checkout use that address, with a $2.50
        // delivery charge in place of $1.50.
        tap(row(list.findViewById(R.id.address_list_rv), "Office").findViewById(R.id.addressLayout));
        back(list);
        assertEquals("Office", text(pay, R.id.txt_address_type));
        assertEquals("$2.50", text(pay, R.id.txt_delivery_charge));
    }

    @Test
    public void addressOutsideTheServiceAreaIsTurnedAway() throws Exception {
        openWithGarlicBreadAndCola();
        // An address at latitude 39.95, longitude -89.40 is created through the API. Picking it
        // shows the no-location layout and hides the cart.
        api().createAddress(bearer(), "Alex Carter", "9876543210", "9 Lake Rd", null, null, "Cabin", "39.95", "-89.40",
                AppHelper.getDeviceId(context)).execute();
        tap(pay.findViewById(R.id.txt_add_change_address));
        AddressListActivity list = next(AddressListActivity.class);
        tap(row(list.findViewById(R.id.address_list_rv), "Cabin").findViewById(R.id.addressLayout));
        back(list);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.noLocationFoundLayout).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.cartLayout).getVisibility());
    }

    @Test
    public void aReusedCartRowShowsOnlyItsOwnItem() throws Exception {
        // Product 203 first loses its subtitle on the server, so the plain row can be checked for
        // a subtitle left showing.
        serverRecord("products", 203).remove("subtitle");
        signIn(1, 0);
        RequestModel.Offer snackBox = new RequestModel.Offer();
        snackBox.setStore_id(1);
        ArrayList<RequestModel.Offer.Product> picks = new ArrayList<>();
        for (int id : new int[]{201, 202, 301}) {
            RequestModel.Offer.Product pick = new RequestModel.Offer.Product();
            pick.setId(id);
            pick.setOffer_id(3);
            picks.add(pick);
        }
        snackBox.setProducts(picks);
        // Offer 3 applied to products 201, 202 and 301 makes the Snack Box combo line. 203 is then
        // added as a plain line, so the list has positions 0 and 1.
        api().applyOffer(bearer(), snackBox).execute();
        addToCart(203, 1); // Potato Wedges, without a subtitle now
        pay = openCheckout();
        RecyclerView list = pay.findViewById(R.id.cart_item_list_rv);
        int combo = list.getChildAdapterPosition(row(list, "Snack Box"));
        // The combo row shows its three products with two dividers. Rebinding that same view to
        // the other position must clear them, show the quantity controls and hide the subtitle.
        View row = reused(list, combo, combo);
        assertEquals(5, ((ViewGroup) row.findViewById(R.id.layoutChildProducts)).getChildCount()); // 3 products, 2 dividers
        row = reused(list, combo, 1 - combo);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.layoutChildProducts)).getChildCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutModifyQty).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_sub_title).getVisibility());
    }
}
