/*
 * Checks what the splash screen does at launch, using Robolectric. On a fresh install it opens
 * login after a wait. With no active network it shows a prompt that can open settings or close the
 * app. With a signed-in user it fetches the stores again before login moves on to the store
 * chooser. Each test reads the next started intent to see where control went.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.alvedor.AppTest;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartUpTest extends AppTest {

    @Test
    public void freshInstallOpensLogin() {
        start(SplashScreensActivity.class);
        // The 1000 ms wait is what lets the splash move on, so the same wait follows each resume
        // below.
        later(1000);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noNetworkPromptOpensSettingsAndTheSplashGoesOnOnceBack() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline part, because
        // Robolectric's shadow reports no connection once it is set to null.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The splash is built through a controller rather than start so that the same instance can
        // later be paused and resumed.
        ActivityController<SplashScreensActivity> splash = Robolectric.buildActivity(SplashScreensActivity.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.txt_settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        // Opening settings leaves the prompt shown, and the null after the wait shows that the
        // splash does not go on while offline.
        assertTrue(prompt.isShowing());
        later(1000);
        assertNull(nextStarted());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Pausing and resuming plays the return from settings, and with the network back the
        // splash then opens login.
        splash.pause().resume();
        later(1000);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void okClosesThePromptAndTheSplash() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreensActivity splash = start(SplashScreensActivity.class);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.txt_ok).performClick();
        assertFalse(prompt.isShowing());
        // OK both dismisses the prompt and finishes the splash, so the app closes instead of
        // waiting for a network.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tokenRefreshesStoresThenOpensStoreChooser() throws Exception {
        signIn(1);
        // Because an empty store list is saved first, the count of 3 after the wait can only come
        // from the splash fetching the stores again.
        AppHelper.saveStores(context, new Store[0]);
        start(SplashScreensActivity.class);
        later(1000);
        assertEquals(3, AppHelper.getStores(context).length);
        // The intent the splash started is handed to LoginActivity, which for this signed-in user
        // goes on to the store chooser.
        start(LoginActivity.class, nextStarted());
        assertEquals(StoreChooserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
