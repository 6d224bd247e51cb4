/*
 * Tests for OrderDetailActivity, which opens on the "order_id" extra. Orders are placed and
 * advanced through helpers shared with OrderListTest. The tests check the shown text, the five
 * progress step circles, the payment icon, the track button, an order with no delivery type, and
 * the toast for an unknown id. Drawables are compared by the resource id each background was
 * inflated from.
 */
package com.alvedor.activities;

import static com.alvedor.fragments.OrderListTest.advance;
import static com.alvedor.fragments.OrderListTest.api;
import static com.alvedor.fragments.OrderListTest.auth;
import static com.alvedor.fragments.OrderListTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alvedor.AppTest;
import com.alvedor.model.Order;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailTest extends AppTest {

    private OrderDetailActivity open(int orderId) {
        return start(OrderDetailActivity.class, new Intent(context, OrderDetailActivity.class).putExtra("order_id", orderId));
    }

    private static int drawn(View view) {
        // Returns the resource id the view's background was inflated from, so it can be compared
        // with R.drawable constants.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int[] progress(OrderDetailActivity a) {
        int[] ids = {R.id.img_pending, R.id.img_confirmed, R.id.img_packed, R.id.img_dispatched, R.id.img_delivered};
        int[] lit = new int[5];
        // Each of the five step images scores 1 when its background is circle_track_highlighted. A
        // new order gives [1, 0, 0, 0, 0], and advancing it 3 steps lights four.
        for (int i = 0; i < 5; i++) lit[i] = drawn(a.findViewById(ids[i])) == R.drawable.circle_track_highlighted ? 1 : 0;
        return lit;
    }

    private static View paymentIcon(OrderDetailActivity a) {
        // The payment icon is the first child of the first row inside linearPaymentMethod.
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.linearPaymentMethod)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void theOrderOfOrderIdWithItsItemsAddressTimeProgressTotalsAndPayment() throws Exception {
        signIn(1);
        int id = placeOrder(context);

        OrderDetailActivity activity = open(id);

        String shown = texts(activity);
        assertTrue(shown.contains("Order #" + id + "\nPENDING\n"));
        assertTrue(shown.contains(" 10:00 AM to 11:00 AM\n2 Item\n$24.60"));
        assertTrue(shown.contains("Qty:2\nMargherita\n$22.0"));
        assertTrue(shown.contains("Customize : Extra cheese"));
        assertTrue(shown.contains("Alex Carter\n9876543210\nHome\n118 S 6th St, Apt 4B, Central Library, Downtown"));
        // The amount payable adds up the three lines above it: item total 22.00, plus VAT at 5% of
        // 22.00 (1.10), plus delivery 1.50, gives 24.60.
        assertTrue(shown.contains("Item total\n$22.00\nVAT (5%)\n$1.10\nDelivery charge\n$1.50\nAmount payable\n$24.60"));
        assertTrue(shown.contains("Payment\nCash on Delivery"));
        assertEquals(R.drawable.cash, drawn(paymentIcon(activity)));
        assertEquals("[1, 0, 0, 0, 0]", java.util.Arrays.toString(progress(activity)));
        // The track button stays hidden while the order is only pending.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutTrack).getVisibility());
    }

    @Test
    public void aDispatchedOrderLightsFourStepsAndTrackOpensTracking() throws Exception {
        signIn(1);
        int id = placeOrder(context);
        advance(context, id, 3);
        OrderDetailActivity activity = open(id);

        assertEquals("[1, 1, 1, 1, 0]", java.util.Arrays.toString(progress(activity)));
        activity.findViewById(R.id.layoutTrack).performClick();

        Intent next = nextStarted();
        assertEquals(TrackingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, ((Order) next.getParcelableExtra("order")).getId());
    }

    @Test
    public void aCardPaymentShowsTheGatewayLogo() throws Exception {
        signIn(1);
        // This form of placeOrder returns the order JSON, and the id is read from its "id" field.
        int id = placeOrder(context, "stripe").get("id").getAsInt();

        OrderDetailActivity activity = open(id);

        assertEquals(R.drawable.stripe, drawn(paymentIcon(activity)));
        assertFalse(texts(activity).contains("Cash on Delivery"));
    }

    @Test
    public void anOrderWithoutADeliveryTypeShowsItsShippingAddress() throws Exception {
        signIn(1);
        int id = placeOrder(context);
        OrderDetailActivity activity = open(id);
        // Fetches the order's JSON from the API, removes "delivery_type", and binds the result
        // into the open activity. The shipping address must still be shown.
        JsonObject json = api().getOrderDetails(auth(context), id, AppHelper.getDeviceId(context)).execute().body().getAsJsonObject("order");
        json.remove("delivery_type");

        activity.order = AppHelper.fromJson(json.toString(), Order.class);
        activity.bindOrderViews();

        assertTrue(texts(activity).contains("Alex Carter\n9876543210\nHome\n118 S 6th St, Apt 4B, Central Library, Downtown"));
    }

    @Test
    public void anOrderTheServerDoesNotKnowShowsTheCode() throws Exception {
        signIn(1);

        open(999);

        // An id the server does not know gives an error toast, whose exact text is checked.
        assertEquals("ErrorCode:200", ShadowToast.getTextOfLatestToast());
    }
}
