/*
 * Tests the special (courier) order screen from picking addresses and items to paying. Static
 * helpers act as the user: pick and chosen set the pickup and drop, addItem adds search results,
 * setTime works the chained date and time pickers, and payByCard opens a card gateway's screen.
 * readyOrder chains these into an order totalling $8.00: a $4.00 small parcel plus the $4.0 charge
 * for 2.4 km. Tests check the distance bands, the subtotal, the time rules, the alerts for missing
 * input and the gateway flows.
 */
package com.alvedor.activities;

import static com.alvedor.activities.NewAddressTest.text;
import static com.alvedor.activities.NewAddressTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.AppTest;
import com.alvedor.model.Address;
import com.alvedor.util.PreferenceHelper;
import com.apps149.johnnypizza.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import co.paystack.android.PaystackSdk;

public class SpecialOrderTest extends AppTest {

    /** Picks a row of the customer's addresses for the pickup or drop, as the user does. */
    static void pick(SpecialOrderActivity order, int field, int index) {
        order.findViewById(field).performClick();
        Intent request = shadowOf(order).getNextStartedActivityForResult().intent;
        SpecialAddressListActivity list = start(SpecialAddressListActivity.class, request);
        ((RecyclerView) list.findViewById(R.id.address_list_rv)).getChildAt(index).performClick();
        // Robolectric does not pass the result back by itself, so the request is replayed into
        // onActivityResult by hand.
        shadowOf(order).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** An address at a point, as NewAddressActivity hands it back in special mode. */
    static void chosen(SpecialOrderActivity order, int requestCode, double lat, double lng) {
        // Skips the address screens by calling onActivityResult directly, so a test can place the
        // point at any coordinates.
        Address address = new Address();
        address.setAddress("Point " + lat);
        address.setLatitude(lat);
        address.setLongitude(lng);
        order.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("address", address));
    }

    /** Searches the product list and taps the first result's add button. */
    static void addItem(SpecialOrderActivity order, String query) {
        type(order, R.id.search_field, query);
        settle();
        ((RecyclerView) order.findViewById(R.id.searchProductRecyclerView)).getChildAt(0).findViewById(R.id.btn_addcart).performClick();
        settle();
    }

    static String alert() {
        // Returns the message of the most recent alert dialog. The tests read the screen's
        // refusals from it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens a time row's date picker, sets the day (null keeps it), then the time picker it chains to. */
    static void setTime(SpecialOrderActivity order, int row, Calendar at) {
        order.findViewById(row).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (at != null) {
            date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        }
        // Confirming the date is what opens the time picker, so the settle after it is needed
        // before the latest dialog is the time picker.
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        if (at != null) {
            time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        }
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static Calendar day(int days, int hour, int minute) {
        // Counts from now, so seconds and milliseconds keep their current values and label leaves
        // them out. For example, day(2, 12, 0) is noon two days ahead.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        return at;
    }

    static String label(Calendar at) {
        // Uses the default locale. It must match the text the screen shows for a time.
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm a").format(at.getTime());
    }

    /** Picks both addresses (2.4 km apart) and adds a small parcel. */
    SpecialOrderActivity readyOrder() {
        SpecialOrderActivity order = start(SpecialOrderActivity.class);
        pick(order, R.id.pickUp, 0);
        pick(order, R.id.drop, 1);
        addItem(order, "parcel");
        return order;
    }

    /** Chooses a card gateway and places: its screen opens for the order's total, and a card is typed in. */
    static <T extends Activity> T payByCard(SpecialOrderActivity order, int gatewayId, Class<T> screen, String number) {
        order.findViewById(gatewayId).performClick();
        order.findViewById(R.id.txt_place).performClick();
        Intent request = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // 8.0 is the readyOrder total: the $4.00 parcel plus the $4.0 charge for 2.4 km.
        assertEquals(8.0, request.getDoubleExtra("amount", 0), 1e-9);
        T pay = start(screen, request);
        type(pay, R.id.et_number, number);
        type(pay, R.id.et_validity, "12/35");
        type(pay, R.id.et_cvv, "408");
        return pay;
    }

    @Test
    public void cashOrderFromTheStoreChooserIsConfirmed() throws Exception {
        signIn(1);
        StoreChooserActivity chooser = start(StoreChooserActivity.class);
        chooser.findViewById(R.id.btn_special_order).performClick();
        SpecialOrderActivity order = start(SpecialOrderActivity.class, nextStarted());
        pick(order, R.id.pickUp, 0);
        pick(order, R.id.drop, 1);
        addItem(order, "parcel");
        assertEquals("$8.00", text(order, R.id.txt_total_pay));
        // Continue leads to the payment step. Placing the order with no gateway chosen goes
        // through as cash.
        order.findViewById(R.id.continue_txt).performClick();
        order.findViewById(R.id.txt_place).performClick();
        settle();
        ConfirmedOrderActivity confirmed = start(ConfirmedOrderActivity.class, nextStarted());
        // The confirmed screen must show the order as pending for the same $8.00.
        assertTrue(texts(confirmed).contains("pending\n$8.00"));
        assertTrue(order.isFinishing());
    }

    @Test
    public void deliveryChargeFollowsTheDistanceBands() throws Exception {
        signIn(1);
        SpecialOrderActivity order = start(SpecialOrderActivity.class);
        addItem(order, "envelope");
        // With both points the same, the distance is 0 km and the asserted charge is $5.0.
        chosen(order, 401, 39.8013, -89.6479);
        chosen(order, 402, 39.8013, -89.6479);
        assertEquals("$5.0", text(order, R.id.txt_delivery_charge));
        // A latitude gap of 0.019° is about 2.1 km, giving $4.0. The gap of 0.045° is about 5.0 km
        // ($7.5), and 0.19° is about 21 km ($12.0).
        chosen(order, 402, 39.8203, -89.6479);
        assertEquals("$4.0", text(order, R.id.txt_delivery_charge));
        chosen(order, 402, 39.8463, -89.6479);
        assertEquals("$7.5", text(order, R.id.txt_delivery_charge));
        chosen(order, 402, 39.9913, -89.6479);
        assertEquals("$12.0", text(order, R.id.txt_delivery_charge));
        // The total follows the last band's charge.
        assertEquals("$14.00", text(order, R.id.txt_total_pay));
    }

    @Test
    public void itemsFromTheSearchListAndTheirQuantitiesMakeTheSubtotal() throws Exception {
        signIn(1);
        SpecialOrderActivity order = start(SpecialOrderActivity.class);
        // Adding the parcel twice raises one row's quantity and adds no second row. Each add also
        // closes the search list.
        addItem(order, "parcel");
        addItem(order, "parcel");
        addItem(order, "box");
        assertEquals(View.GONE, order.findViewById(R.id.ll_search_recycler).getVisibility());
        assertEquals("$17.00", text(order, R.id.txt_subtotal_value));
        RecyclerView items = order.findViewById(R.id.itemRecyclerView);
        // The plus button moves $17.00 to $21.00, so a parcel costs $4.00 and the box therefore
        // costs $9.00.
        items.getChildAt(0).findViewById(R.id.item_plus_button).performClick();
        assertEquals("$21.00", text(order, R.id.txt_subtotal_value));
        // Minus on the box, at quantity 1, removes it: 3 × $4.00 = $12.00, and one row is left.
        items.getChildAt(1).findViewById(R.id.item_minus_button).performClick();
        assertEquals("$12.00", text(order, R.id.txt_subtotal_value));
        assertEquals(1, items.getAdapter().getItemCount());
    }

    @Test
    public void reusedRowsShowTheirOwnSubtitleAndATapBeforeTheItemsAreLaidOutAgainIsDropped() throws Exception {
        // With its subtitle removed, the small parcel's row must hide the subtitle view rather
        // than keep text left over from another product.
        serverRecord("products", 602).remove("subtitle"); // the small parcel
        signIn(1);
        SpecialOrderActivity order = start(SpecialOrderActivity.class);
        type(order, R.id.search_field, "a"); // Small parcel, Large box
        settle();
        RecyclerView results = order.findViewById(R.id.searchProductRecyclerView);
        // A row bound again for a different position must show the subtitle of its own product.
        assertEquals("Up to 10 kg", texts(reused(results, 0, 1).findViewById(R.id.item_sub_title)).trim());

        addItem(order, "parcel");
        addItem(order, "box");
        RecyclerView items = order.findViewById(R.id.itemRecyclerView);
        assertEquals(View.GONE, reused(items, 1, 0).findViewById(R.id.item_sub_title).getVisibility());
        // The box's view is kept before the list changes. Removing the parcel then shifts the
        // rows, so this tap comes before the next layout and must be ignored, which leaves the box
        // alone at $9.00.
        View box = items.getChildAt(1);
        items.getChildAt(0).findViewById(R.id.item_minus_button).performClick();
        box.findViewById(R.id.item_plus_button).performClick();
        assertEquals("$9.00", text(order, R.id.txt_subtotal_value));
    }

    @Test
    public void pickersSetTheTimesAndRejectPastOrReversedOnes() throws Exception {
        signIn(1);
        SpecialOrderActivity order = start(SpecialOrderActivity.class);
        String pickup = text(order, R.id.txt_pickup_time);
        // Confirming both pickers unchanged must show no alert, only the time picker, and must
        // keep the pickup text.
        setTime(order, R.id.ll_pickup_time, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof TimePickerDialog);
        assertEquals(pickup, text(order, R.id.txt_pickup_time));
        setTime(order, R.id.ll_drop_time, day(2, 12, 0));
        assertEquals(label(day(2, 12, 0)), text(order, R.id.txt_drop_time));
        setTime(order, R.id.ll_pickup_time, day(1, 0, 5));
        assertEquals(label(day(1, 0, 5)), text(order, R.id.txt_pickup_time));
        // Midnight of day 1 falls before the 00:05 pickup, so the drop is refused and keeps its
        // earlier value.
        setTime(order, R.id.ll_drop_time, day(1, 0, 0));
        assertEquals("Drop time not less then pickup time", alert());
        assertEquals(label(day(2, 12, 0)), text(order, R.id.txt_drop_time));
        // A pickup at 23:00 yesterday is in the past and must be refused.
        setTime(order, R.id.ll_pickup_time, day(-1, 23, 0));
        assertEquals("Pickup time not less then current time", alert());
    }

    @Test
    public void aRejectedPickupTimeKeepsThePickupDate() throws Exception {
        signIn(1);
        SpecialOrderActivity order = start(SpecialOrderActivity.class);
        String pickup = text(order, R.id.txt_pickup_time);
        // Three days ahead is after the default drop time, so the pickup is refused and its text
        // kept.
        setTime(order, R.id.ll_pickup_time, day(3, 12, 0));
        assertEquals("Pickup time not greater then drop time", alert());
        assertEquals(pickup, text(order, R.id.txt_pickup_time));
        // A drop two days ahead is accepted only if the rejected pickup date was not kept.
        setTime(order, R.id.ll_drop_time, day(2, 12, 0));
        assertEquals(label(day(2, 12, 0)), text(order, R.id.txt_drop_time));
    }

    @Test
    public void withoutAStoreTheScreenOpensAndAsksForAPaymentMethod() throws Exception {
        signIn(1);
        // With an empty store list the screen must still open, and it then has no gateway to
        // offer.
        PreferenceHelper.saveObject(context, "stores", new JsonArray());
        SpecialOrderActivity order = start(SpecialOrderActivity.class);
        order.findViewById(R.id.txt_place).performClick();
        assertEquals("Please select payment method", alert());
    }

    @Test
    public void missingPickupDropOrItemAlertsAndBlocks() throws Exception {
        signIn(1);
        SpecialOrderActivity order = start(SpecialOrderActivity.class);
        View next = order.findViewById(R.id.continue_txt);
        next.performClick();
        assertEquals("Please select pickup address", alert());
        pick(order, R.id.pickUp, 0);
        next.performClick();
        assertEquals("Please select drop address", alert());
        pick(order, R.id.drop, 1);
        next.performClick();
        assertEquals("Please add at least one item for delivery", alert());
        // Each failed check must keep the bottom sheet from opening.
        assertNotEquals(BottomSheetBehavior.STATE_EXPANDED, order.bottomSheet.getState());
    }

    @Test
    public void withoutAPaymentMethodPlacingAlertsAndSendsNothing() throws Exception {
        signIn(1);
        JsonArray stores = PreferenceHelper.loadObject(JsonArray.class, context, "stores", null);
        // Every stored store loses its gateways, so no payment method can be chosen.
        for (JsonElement store : stores) {
            ((JsonObject) store).add("payment_gateways", new JsonArray());
        }
        PreferenceHelper.saveObject(context, "stores", stores);
        SpecialOrderActivity order = readyOrder();
        order.findViewById(R.id.txt_place).performClick();
        settle();
        assertEquals("Please select payment method", alert());
        assertFalse(order.isFinishing());
    }

    @Test
    public void payStackDeclinesByDefaultAndPlacesOnceApproved() throws Exception {
        signIn(1);
        SpecialOrderActivity order = readyOrder();
        PayStackActivity pay = payByCard(order, 7, PayStackActivity.class, "4084084084084081");
        pay.findViewById(R.id.btnNext).performClick();
        settle();
        assertFalse(pay.isFinishing());
        // The SDK declines by default. Approval is switched on only for this retry and restored in
        // finally, so that later tests still see declines.
        PaystackSdk.setApproveForTests(true);
        try {
            pay.findViewById(R.id.btnNext).performClick();
            settle();
        } finally {
            PaystackSdk.setApproveForTests(false);
        }
        // The payment screen's result is replayed into the order, which must then start the
        // confirmed screen.
        shadowOf(order).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        settle();
        assertEquals(ConfirmedOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void stripeOpensItsScreenWithTheTotalAndDeclinesByDefault() throws Exception {
        signIn(1);
        // The seed's special store takes no Stripe payments: it is given store 1's Stripe gateway here.
        JsonArray stores = PreferenceHelper.loadObject(JsonArray.class, context, "stores", null);
        // Store 0's second gateway is copied into store 2's list, so the gateway view with id 2
        // appears on the special order screen.
        JsonObject stripe = stores.get(0).getAsJsonObject().getAsJsonArray("payment_gateways").get(1).getAsJsonObject();
        stores.get(2).getAsJsonObject().getAsJsonArray("payment_gateways").add(stripe);
        PreferenceHelper.saveObject(context, "stores", stores);
        StripePayActivity pay = payByCard(readyOrder(), 2, StripePayActivity.class, "4242424242424242");
        // The new-card option is chosen before submitting, and the default decline must keep the
        // Stripe screen open.
        pay.findViewById(R.id.newCard).performClick();
        pay.findViewById(R.id.btnNext).performClick();
        settle();
        assertFalse(pay.isFinishing());
    }
}
