/*
 * Tests what the home screen does when it starts: it registers the device with the server for the
 * signed-in customer and, when the server reports an update, shows a prompt. The server's update
 * setting is changed before start. updatePrompt returns the latest dialog only if it has the
 * prompt's yes button, so other dialogs do not count.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alvedor.AppTest;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DeviceRegistrationTest extends AppTest {

    @Before
    public void signedIn() throws Exception {
        // A phone always has an ANDROID_ID; Robolectric's is unset.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        signIn(1);
    }

    /** The update prompt shown when the home screen resumed, or null. */
    private Dialog updatePrompt() {
        start(MainActivity.class);
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.findViewById(R.id.yes_action) != null ? latest : null;
    }

    @Test
    public void homeScreenResumeRegistersTheDevice() {
        // With no update set there is no prompt. The server holds the device under the app's
        // device id, typed fcm, platform ANDROID, customer 1.
        assertNull(updatePrompt());
        JsonObject device = server.device(AppHelper.getDeviceId(context));
        assertEquals("fcm", device.get("type").getAsString());
        assertEquals("ANDROID", device.get("platform").getAsString());
        assertEquals(1, device.get("customer_id").getAsInt());
    }

    @Test
    public void forcedUpdateShowsOnlyYesWhichOpensTheLink() {
        // With this setting the update is forced: No is hidden, and Yes starts a view intent for
        // the app's store page and closes the prompt.
        server.setAppUpdate(4, 4);
        Dialog prompt = updatePrompt();
        assertEquals("A new version of Johnny Pizza is available", ((TextView) prompt.findViewById(R.id.txt_message)).getText().toString());
        assertEquals(View.GONE, prompt.findViewById(R.id.no_action).getVisibility());
        prompt.findViewById(R.id.yes_action).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.apps149.johnnypizza"), link.getData());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void optionalUpdateShowsNoWhichCloses() {
        // With this setting No is shown, and tapping it simply closes the prompt.
        server.setAppUpdate(1, 4);
        Dialog prompt = updatePrompt();
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.no_action).getVisibility());
        prompt.findViewById(R.id.no_action).performClick();
        assertFalse(prompt.isShowing());
    }
}
