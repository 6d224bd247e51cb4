/*
 * Checks the order tracking screen against the stub server, where each poll moves an order to its
 * next status. The screen polls on a real Timer while resumed, so the tests sleep in real time
 * before settling and pause the controller at the end. They cover the status text, the runner
 * panel and its call button, and the home, store and runner markers. They also cover polling
 * before the map is ready, pausing and the ten second period.
 */
package com.alvedor.activities;

import static com.alvedor.fragments.OrderListTest.advance;
import static com.alvedor.fragments.OrderListTest.api;
import static com.alvedor.fragments.OrderListTest.auth;
import static com.alvedor.fragments.OrderListTest.placeOrder;
import static com.alvedor.fragments.OrderListTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alvedor.AppTest;
import com.alvedor.model.Order;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TrackingTest extends AppTest {

    /** The poll runs on a real Timer: lets that much wall time pass, then settles. */
    private static void wait(int millis) throws InterruptedException {
        Thread.sleep(millis);
        settle();
    }

    private static String shown(TrackingActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_order_status)).getText().toString();
    }

    private ActivityController<TrackingActivity> tracking(int orderId) throws Exception {
        // Fetches the order from the API and passes it as an Order extra named order. The
        // controller comes back unstarted, so each test chooses which lifecycle steps to run.
        String json = api().getOrderDetails(auth(context), orderId, AppHelper.getDeviceId(context)).execute().body().get("order").toString();
        return Robolectric.buildActivity(TrackingActivity.class,
                new Intent(context, TrackingActivity.class).putExtra("order", AppHelper.fromJson(json, Order.class)));
    }

    /** A new order tracked from its first poll, which the server answers with the next status. */
    private ActivityController<TrackingActivity> trackANewOrder() throws Exception {
        signIn(1);
        ActivityController<TrackingActivity> controller = tracking(placeOrder(context)).setup();
        // 400 ms covers the first poll, which takes a new order from pending to confirmed.
        wait(400);
        assertEquals("confirmed", shown(controller.get()));
        return controller;
    }

    @Test
    public void trackFromTheOrderShowsStatusRunnerAndMarkersAndCallsTheRunner() throws Exception {
        signIn(1);
        int id = placeOrder(context);
        // Three steps moved on the server plus the poll's own step give the delivered status
        // checked below.
        advance(context, id, 3);
        start(OrderDetailActivity.class, new Intent(context, OrderDetailActivity.class).putExtra("order_id", id))
                .findViewById(R.id.layoutTrack).performClick();
        // The dial intent is registered with a resolver so that the call click has an activity to
        // start.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:2175550111"));
        ResolveInfo dialler = new ResolveInfo();
        dialler.activityInfo = new ActivityInfo();
        dialler.activityInfo.packageName = "com.android.dialer";
        dialler.activityInfo.name = "DialtactsActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(dial, dialler);

        ActivityController<TrackingActivity> controller = Robolectric.buildActivity(TrackingActivity.class, nextStarted()).setup();
        wait(400);
        TrackingActivity activity = controller.get();

        assertEquals("delivered", shown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.runnerLayout).getVisibility());
        // With a runner, the runner panel shows and the assign panel hides, and all three markers
        // are placed.
        assertEquals(View.GONE, activity.findViewById(R.id.runnerAssignLayout).getVisibility());
        assertEquals("Mike Alvarez is delivery boy of your order", ((TextView) activity.findViewById(R.id.txt_runner_name)).getText().toString());
        assertNotNull(activity.homeMarker);
        assertNotNull(activity.storeMarker);
        assertNotNull(activity.runnerMarker);
        activity.findViewById(R.id.layoutRunnerCall).performClick();
        Intent next = nextStarted();
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        assertEquals("tel:2175550111", next.getDataString());
        // Pausing stops the Timer, so it does not go on polling after the test.
        controller.pause();
    }

    @Test
    public void withoutARunnerTheAssignPanelShowsAndCallDoesNothing() throws Exception {
        ActivityController<TrackingActivity> controller = trackANewOrder();
        TrackingActivity activity = controller.get();

        assertEquals(View.GONE, activity.findViewById(R.id.runnerLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.runnerAssignLayout).getVisibility());
        assertNotNull(activity.homeMarker);
        // No runner means no runner marker, while the home marker is still placed.
        assertNull(activity.runnerMarker);
        activity.findViewById(R.id.layoutRunnerCall).performClick();
        // Without a runner the call click starts no activity.
        assertNull(nextStarted());
        controller.pause();
    }

    @Test
    public void aPollAnsweredBeforeTheMapArrivesShowsTheStatus() throws Exception {
        signIn(1);
        // Only create and start run here, so the map can be cleared before resume begins polling.
        ActivityController<TrackingActivity> controller = tracking(placeOrder(context)).create().start();
        settle();
        controller.get().map = null; // the map is handed over asynchronously; here the poll comes first
        controller.resume();
        wait(400);
        assertEquals("confirmed", shown(controller.get()));
        // The status still updates, but markers need the map, so no home marker is placed.
        assertNull(controller.get().homeMarker);
        controller.pause();
    }

    @Test
    public void pausedItDoesNotPollAndResumedItPollsAgain() throws Exception {
        signIn(1);
        int id = placeOrder(context);
        // Resumed and then paused at once: the server status stays pending and the text stays
        // empty, so no poll ran.
        ActivityController<TrackingActivity> controller = tracking(id).create().start().resume().pause();
        wait(400);
        assertEquals("pending", status(context, id));
        assertEquals("", shown(controller.get()));

        controller.resume();
        wait(400);
        assertEquals("confirmed", shown(controller.get()));
        controller.pause();
    }

    @Test
    public void itPollsEveryTenSeconds() throws Exception {
        ActivityController<TrackingActivity> controller = trackANewOrder();

        // At 9.4 s after setup nothing new has come, and by 10.6 s the next poll has moved the
        // order to packed.
        wait(9000);
        assertEquals("confirmed", shown(controller.get()));
        wait(1200);
        assertEquals("packed", shown(controller.get()));
        controller.pause();
    }
}
