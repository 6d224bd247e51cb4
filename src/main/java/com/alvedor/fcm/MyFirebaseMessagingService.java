/*
 * Turns incoming push messages into system notifications, but only while the user is logged in. A
 * message with a non-empty data map goes to showDataNotification. That method reads "title" and
 * "body" from the map and, when a "data" JSON string is present, attaches a tap action built by
 * buildPendingIntent. Any other message uses its notification payload in showNotification, whose
 * tap opens the login screen. Both paths post under id 0, so a new notification replaces the one
 * shown before, and on Android O and later both create the channel before posting.
 */
package com.alvedor.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvedor.activities.LoginActivity;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.StoreChooserActivity;
import com.alvedor.util.AppHelper;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used both as the builder's channel and as the id of the channel created on Android O and
     * later; the two must match, or on those versions the notification has no channel to be shown
     * in.
     */
    final String channelId = "com.example.delivery.ANDROID"; // The id of the channel.
    final String channelName = "com.example.delivery.ANDROID_CHANNEL"; // The user-visible name of the channel.

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages that arrive while logged out are dropped without any notification.
        if (AppHelper.isLoggedIn(this)) {
            // When getData() yields a non-empty map, only the data path runs. Otherwise the title
            // and message are taken from getNotification().
            if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
                Map<String, String> data = remoteMessage.getData();
                if (data != null && data.size() > 0) {
                    showDataNotification(data);
                }
            } else {
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }
        }
    }

    private void showNotification(String title, String message) {

        Intent myIntent = new Intent(this, LoginActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is a random number from 0 to 99; a Math.random() result of 0.537 gives
        // 53. FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), myIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title != null ? title : "Notification")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        // Priority decides heads-up display on devices before Android O; from O on, the channel's
        // importance is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not reset settings the user changed, so
        // this can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(androidChannel);
        }

        notificationManager.notify(0, notificationBuilder.build());
    }

    private void showDataNotification(Map<String, String> dataMessage) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(dataMessage.get("title") != null ? dataMessage.get("title") : "Message")
                .setContentText(dataMessage.get("body") != null ? dataMessage.get("body") : "Message")
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setSound(soundUri);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        // Without a "data" entry no content intent is set, so tapping the notification starts no
        // activity.
        if (dataMessage.containsKey("data")) {
            // The "data" value is itself a JSON string, parsed here into a tree for
            // buildPendingIntent.
            JsonObject data = AppHelper.fromJson(dataMessage.get("data"), JsonObject.class);
            notificationBuilder.setContentIntent(buildPendingIntent(data));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(androidChannel);
        }

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Chooses the activity to open from the show_stores string resource: "1" opens
     * StoreChooserActivity, any other value opens MainActivity. It copies "type", and also
     * "order_id", "store_id" and "id" as int extras wherever AppHelper.hasValue finds them. For
     * {"type":"order","order_id":"42"} the intent gets type "order" and order_id 42. The request
     * code is again random from 0 to 99, and FLAG_UPDATE_CURRENT puts these extras into a matching
     * pending intent that already exists.
     */
    public PendingIntent buildPendingIntent(JsonObject data) {

        Intent myIntent;

        if (getResources().getString(R.string.show_stores).equals("1")) {
            myIntent = new Intent(getBaseContext(), StoreChooserActivity.class);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP removes
            // activities above an existing instance of the target.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            myIntent = new Intent(getBaseContext(), MainActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // "type" is copied without a check, so every payload routed here is expected to carry it.
        myIntent.putExtra("type", data.get("type").getAsString());

        if (AppHelper.hasValue(data, "order_id")) {
            myIntent.putExtra("order_id", data.get("order_id").getAsInt());
        }

        if (AppHelper.hasValue(data, "store_id")) {
            myIntent.putExtra("store_id", data.get("store_id").getAsInt());
        }

        if (AppHelper.hasValue(data, "id")) {
            myIntent.putExtra("id", data.get("id").getAsInt());
        }

        return PendingIntent.getActivity(getBaseContext(), (int) (Math.random() * 100), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
