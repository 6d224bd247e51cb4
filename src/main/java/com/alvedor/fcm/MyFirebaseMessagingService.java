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

import androidx.core.app.h;

import com.apps149.johnnypizza.R;
import com.google.a.o;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.q;
import com.alvedor.activities.LoginActivity;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.StoreChooserActivity;
import com.alvedor.util.AppHelper;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    final String channelId = "com.example.delivery.ANDROID"; // The id of the channel.
    final String channelName = "com.example.delivery.ANDROID_CHANNEL"; // The user-visible name of the channel.

    @Override
    public void a(q remoteMessage) {

        // While the user is logged out, incoming messages are dropped without showing anything.
        if (AppHelper.isLoggedIn(this)) {
            // When a() yields a non-empty map, only the data path runs. Otherwise the title and
            // message are taken from b().
            if (remoteMessage.a() != null && !remoteMessage.a().isEmpty()) {
                Map<String, String> data = remoteMessage.a();
                if (data != null && data.size() > 0) {
                    showDataNotification(data);
                }
            } else {
                showNotification(remoteMessage.b().a(), remoteMessage.b().b());
            }
        }
    }

    private void showNotification(String title, String message) {

        // Tapping opens LoginActivity. CLEAR_TOP removes any activities above an existing instance
        // of it.
        Intent myIntent = new Intent(this, LoginActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is random in the range 0 to 99. FLAG_ONE_SHOT lets this intent fire
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), myIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // the CharSequence cast keeps the title off the String overload (channel id)
        h.e notificationBuilder = new h.e(this)
                .a(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .a(R.drawable.logo)
                .a(title != null ? (CharSequence) title : "Notification")
                .b(message)
                .b(true)
                .a(soundUri)
                .a(pendingIntent);

        // Priority matters only before Android O. From O on, the channel importance governs
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.d(Notification.PRIORITY_HIGH);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Re-creating an existing channel id does not change its importance, so this runs on every
        // message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(androidChannel);
        }

        // Id 0 is fixed, so each new notification replaces the one shown before it.
        notificationManager.notify(0, notificationBuilder.b());
    }

    private void showDataNotification(Map<String, String> dataMessage) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A missing title or body falls back to "Message".
        h.e notificationBuilder = new h.e(this, channelId)
                .a(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .a(R.drawable.logo)
                .a(dataMessage.get("title") != null ? (CharSequence) dataMessage.get("title") : "Message")
                .b(dataMessage.get("body") != null ? dataMessage.get("body") : "Message")
                .b(true)
                .a(channelId)
                .a(soundUri);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.d(Notification.PRIORITY_HIGH);
        }

        // Without a "data" key, no content intent is set and tapping the notification does nothing
        // in the app.
        if (dataMessage.containsKey("data")) {
            o data = AppHelper.fromJson(dataMessage.get("data"), o.class);
            notificationBuilder.a(buildPendingIntent(data));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(androidChannel);
        }

        notificationManager.notify(0, notificationBuilder.b());
    }

    /**
     * The target activity depends on the show_stores string resource being exactly "1".
     */
    public PendingIntent buildPendingIntent(o data) {

        Intent myIntent;

        if (getResources().getString(R.string.show_stores).equals("1")) {
            myIntent = new Intent(getBaseContext(), StoreChooserActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        } else {
            myIntent = new Intent(getBaseContext(), MainActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }

        // "type" is read unconditionally. The ids below are added only when AppHelper.hasValue
        // reports them.
        myIntent.putExtra("type", data.b("type").b());

        if (AppHelper.hasValue(data, "order_id")) {
            myIntent.putExtra("order_id", data.b("order_id").e());
        }

        if (AppHelper.hasValue(data, "store_id")) {
            myIntent.putExtra("store_id", data.b("store_id").e());
        }

        if (AppHelper.hasValue(data, "id")) {
            myIntent.putExtra("id", data.b("id").e());
        }

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the latest ids
        // win.
        return PendingIntent.getActivity(getBaseContext(), (int) (Math.random() * 100), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
