/*
 * Covers the order list on the account tab and in OrderListActivity, and holds static helpers that
 * the other order and account tests use. The helpers call the stub server through the app's
 * ApiService with the saved token and device id. placeOrder fills the cart and places an order,
 * advance moves its status, status reads it back, and openAccount and openOrders drive the screens
 * to a laid-out list. firstOrderOnTheServer edits the server's stored order so a test can shape
 * what the list later shows.
 */
package com.alvedor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.AppTest;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.OrderDetailActivity;
import com.alvedor.activities.OrderListActivity;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;

/** The order list; its static helpers (orders through the API, the account tab) serve the other order and account tests. */
public class OrderListTest extends AppTest {

    public static ApiService api() {
        return RetrofitClient.createService(ApiService.class);
    }

    /**
     * Bearer header built from the saved API token; a cleared token gives the string "Bearer null"
     * by string concatenation.
     */
    public static String auth(Context context) {
        return "Bearer " + AppHelper.getApiToken(context);
    }

    /** Two Margheritas with extra cheese at store 1, to the first address, paid by cod or by a card token; the order JSON. */
    public static JsonObject placeOrder(Context context, String payment) throws Exception {
        // Adds a cart line with one addon under the form key the API takes, then places the order
        // for today in the 10:00 to 11:00 delivery slot. A card token is sent only when the
        // payment is not "cod". A failed call leaves body() null, and the chained getAsJsonObject
        // throws.
        Map<String, Object> addons = new HashMap<>();
        addons.put("addons[0][id]", 4);
        String device = AppHelper.getDeviceId(context);
        api().addToCart(auth(context), "Margherita", 101, 9.5, 2, 9.5, null, addons, 1, device).execute();
        return api().placeOrder(auth(context), 1, "1", device, payment, LocalDate.now().toString(), "10:00:00", "11:00:00",
                "delivery", 1, null, "cod".equals(payment) ? null : "tok_test", "new", null).execute().body().getAsJsonObject("order");
    }

    /**
     * Pays cash on delivery and returns only the new order's id.
     */
    public static int placeOrder(Context context) throws Exception {
        return placeOrder(context, "cod").get("id").getAsInt();
    }

    /** The server moves an order one status on per tracking call. */
    public static void advance(Context context, int orderId, int steps) throws Exception {
        // Each step is a separate tracking call, so steps = 2 takes a new order from pending
        // through confirmed to packed, which CancelOrderTest relies on.
        for (int i = 0; i < steps; i++) {
            api().trackOrder(auth(context), orderId, AppHelper.getDeviceId(context)).execute();
        }
    }

    /**
     * Reads the status string from the order's details through the API, independent of what the
     * screens show.
     */
    public static String status(Context context, int orderId) throws Exception {
        return api().getOrderDetails(auth(context), orderId, AppHelper.getDeviceId(context)).execute().body()
                .getAsJsonObject("order").get("status").getAsString();
    }

    /** The home screen on the account tab. */
    public static MainActivity openAccount(Context context) {
        // Taps the account tab and settles after starting, so the tab's views exist before a
        // caller looks them up.
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        main.findViewById(R.id.navigation_account).performClick();
        settle();
        return main;
    }

    /** The account tab's "My orders", laid out. */
    public static RecyclerView openOrders(MainActivity main) {
        // Tapping My orders adds the orders screen, and the layout afterwards creates the rows
        // that callers read with getChildAt.
        main.findViewById(R.id.linearMyOrders).performClick();
        settle();
        RecyclerView list = main.findViewById(R.id.order_list_rv);
        layOut(list);
        return list;
    }

    /**
     * Measures the whole view tree at exactly 1080 × 4000 pixels and lays it out, so an attached
     * RecyclerView creates its visible rows. The tall height leaves room for several order rows.
     */
    public static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    @Test
    public void accountTabListsOrdersNewestFirstAndARowOpensItsDetail() throws Exception {
        signIn(1);
        // first is placed before second, so the newest-first list puts second in row 0 and first
        // in row 1.
        int first = placeOrder(context), second = placeOrder(context);
        MainActivity main = openAccount(context);

        RecyclerView list = openOrders(main);

        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains("Order #" + second + "\nPENDING"));
        assertTrue(texts(list.getChildAt(0)).contains("2 x Margherita\n$24.60"));
        assertTrue(texts(list.getChildAt(1)).contains("Order #" + first));
        list.getChildAt(1).performClick();
        settle();
        OrderDetailFragment detail = (OrderDetailFragment) main.getSupportFragmentManager().findFragmentByTag("orderdetail");
        assertTrue(texts(detail.getView()).contains("Order #" + first));
    }

    @Test
    public void orderListActivityShowsTheOrdersAndARowOpensItsDetail() throws Exception {
        signIn(1);
        int id = placeOrder(context);

        OrderListActivity activity = start(OrderListActivity.class);

        RecyclerView list = activity.findViewById(R.id.order_list_rv);
        layOut(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(texts(list).contains("Order #" + id + "\nPENDING"));
        list.getChildAt(0).performClick();
        // In the activity a row starts OrderDetailActivity with the id as "order_id" instead of
        // adding a fragment; the default 0 would reveal a missing extra.
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getIntExtra("order_id", 0));
    }

    /** The server's record of its first order, to change as a test needs. */
    private JsonObject firstOrderOnTheServer() throws Exception {
        // Reads by reflection the stub server's private order list and the json field of the first
        // order. Field.get returns that same object, so edits made before the list opens show up
        // in what it serves. get(0) throws if no order was placed.
        Field orders = ApiServer.class.getDeclaredField("orders");
        orders.setAccessible(true);
        Object order = ((List<?>) orders.get(server)).get(0);
        Field json = order.getClass().getDeclaredField("json");
        json.setAccessible(true);
        return (JsonObject) json.get(order);
    }

    @Test
    public void rowsShowTheTimeOnATwelveHourClock() throws Exception {
        signIn(1);
        placeOrder(context);
        // Hour 21 of the stored timestamp must show as 09 PM in the row's date text.
        firstOrderOnTheServer().addProperty("order_placed_at", "2026-12-16 21:19:00");
        RecyclerView list = openOrders(openAccount(context));
        assertEquals("16-Dec-2026 09:19 PM", ((TextView) list.getChildAt(0).findViewById(R.id.order_date)).getText().toString());
    }

    @Test
    public void anOrderWithoutADeliveryTypeOpensItsDetail() throws Exception {
        signIn(1);
        int id = placeOrder(context);
        // The field is removed from the stored order, so the detail must open with it absent.
        firstOrderOnTheServer().remove("delivery_type");
        MainActivity main = openAccount(context);
        openOrders(main).getChildAt(0).performClick();
        settle();
        OrderDetailFragment detail = (OrderDetailFragment) main.getSupportFragmentManager().findFragmentByTag("orderdetail");
        assertTrue(texts(detail.getView()).contains("Order #" + id));
    }

    @Test
    public void aRefusedTokenShowsTheCodeAndNoServerSaysNoConnection() throws Exception {
        signIn(1);
        MainActivity main = openAccount(context);
        // The token is replaced while the account tab is already open, so only the orders request
        // carries it, and the server's refusal shows as "ErrorCode:401".
        AppHelper.saveLogin(context, "expired");
        openOrders(main);
        assertEquals("ErrorCode:401", ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        settle();
        // With the server stopped, the same request gets no response, which shows the
        // no-connection toast instead of an error code.
        server.stop();
        openOrders(main);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
