/*
 * Drives the app's Firebase messaging service with built messages and checks the notification it
 * posts and where a tap on it leads. deliver() calls onMessageReceived on a Robolectric-created
 * service, the notification manager shadow lists what was posted, and tap() fires the content
 * intent and returns the activity it started. Data messages carry a JSON "data" target that the
 * store chooser reads to forward on to an order detail or offers screen. Notification-type
 * messages, messages without a target and signed-out delivery are each checked separately.
 */
package com.alvedor.fcm;

import static com.alvedor.fragments.OrderListTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.alvedor.AppTest;
import com.alvedor.activities.LoginActivity;
import com.alvedor.activities.OffersActivity;
import com.alvedor.activities.OrderDetailActivity;
import com.alvedor.activities.StoreChooserActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushMessageTest extends AppTest {

    /** Hands the message to the app's messaging service as the push service does. */
    private static void deliver(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    /**
     * Builds a data message with a fixed title and body; a null target leaves out the "data" key
     * entirely rather than sending an empty one.
     */
    private static RemoteMessage data(String target) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("1234@gcm.googleapis.com").addData("title", "Your order").addData("body", "It is on its way");
        return (target == null ? message : message.addData("data", target)).build();
    }

    private List<Notification> shown() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Requires exactly one notification and an existing channel for its channel id, since on
     * Android 8 and later a notification is posted to a channel that must exist.
     */
    private Notification theOneShown() {
        Notification notification = shown().get(0);
        assertEquals(1, shown().size());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        return notification;
    }

    /** Taps the notification: nothing has opened before, then its pending intent opens its screen. */
    private Intent tap(Notification notification) throws Exception {
        // Checking that nothing started first proves that delivery alone opened no screen and that
        // the tap is what starts the activity.
        assertNull(nextStarted());
        notification.contentIntent.send();
        return nextStarted();
    }

    private static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void anOrderMessageShowsAndOpensTheStoreChooserWhichOpensThatOrder() throws Exception {
        signIn(1);
        int id = placeOrder(context);

        // The order id is the one just placed, so the detail screen opened at the end can be
        // matched against that real order.
        deliver(data("{\"type\":\"order_detail\",\"order_id\":" + id + ",\"store_id\":1,\"id\":7}"));

        Notification notification = theOneShown();
        assertEquals("Your order", text(notification, Notification.EXTRA_TITLE));
        assertEquals("It is on its way", text(notification, Notification.EXTRA_TEXT));
        Intent chooser = tap(notification);
        assertEquals(StoreChooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("order_detail", chooser.getStringExtra("type"));
        assertEquals(1, chooser.getIntExtra("store_id", 0));
        assertEquals(7, chooser.getIntExtra("id", 0));
        // filterEquals compares action, data, type, component and categories but not extras, so
        // this ties the started intent to the one saved in the pending intent.
        assertTrue(chooser.filterEquals(shadowOf(notification.contentIntent).getSavedIntent()));
        // Starting the chooser with the tapped intent makes it forward to the order detail, which
        // is then started so its text can be checked.
        start(StoreChooserActivity.class, chooser);
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(texts(start(OrderDetailActivity.class, detail)).contains("Order #" + id + "\nPENDING"));
    }

    @Test
    public void anOfferMessageGoesOnToTheOffersOfItsStore() throws Exception {
        signIn(1);
        deliver(data("{\"type\":\"offer\",\"store_id\":2}"));

        // The offer target has no order id, so the chooser must go on to the offers screen for
        // store 2.
        start(StoreChooserActivity.class, tap(theOneShown()));

        Intent offers = nextStarted();
        assertEquals(OffersActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals(2, offers.getIntExtra("store_id", 0));
    }

    @Test
    public void aNotificationMessageShowsItsTitleAndBodyAndItsTapOpensLogin() throws Exception {
        signIn(1);
        Bundle push = new Bundle();
        // These gcm.n keys give the RemoteMessage a notification payload, so getNotification()
        // returns this title and body instead of data fields.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Weekend deal");
        push.putString("gcm.n.body", "Two pizzas for one");

        deliver(new RemoteMessage(push));

        Notification notification = theOneShown();
        assertEquals("Weekend deal", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Two pizzas for one", text(notification, Notification.EXTRA_TEXT));
        // The saved intent is read from the shadow instead of firing it, so the login screen is
        // checked without being started.
        assertEquals(LoginActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDataMessageWithoutTextOrTargetShowsMessageAndOpensNothing() throws Exception {
        signIn(1);

        // With no title, body or "data" key the service falls back to the title "Message" and
        // attaches no content intent.
        deliver(new RemoteMessage.Builder("1234@gcm.googleapis.com").addData("note", "x").build());

        Notification notification = theOneShown();
        assertEquals("Message", text(notification, Notification.EXTRA_TITLE));
        assertNull(notification.contentIntent);
        assertNull(nextStarted());
    }

    @Test
    public void signedOutNothingShows() {
        // Without signIn the service must post nothing and start nothing, even for a valid target.
        deliver(data("{\"type\":\"offer\"}"));

        assertTrue(shown().isEmpty());
        assertNull(nextStarted());
    }
}
