/*
 * Robolectric tests of MainActivity's home screen, run against the local ApiServer through the
 * inherited `server` and `context`. They cover which fragment is shown, the texts and pager counts
 * on the home, the redraw from cache when the server is stopped, bottom navigation, the location
 * prompt followed by a GPS fix, and the no-delivery message. Several tests first change shared
 * state and only then start a fresh MainActivity: the cached "main_data" preference, the server's
 * private offer list, the saved address or the saved stores. A test that stops the server restarts
 * it before returning, so the tests after it can still reach it.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.alvedor.ShopTest;
import com.alvedor.fragments.AccountFragment;
import com.alvedor.fragments.CategorySearchFragment;
import com.alvedor.fragments.HomeFragment;
import com.alvedor.fragments.PopularSearchFragment;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.ApiServer;

public class HomeTest extends ShopTest {

    @Test
    public void homeShowsHeaderPagersCategoriesAndSections() throws Exception {
        // The home is only opened here; every later check reads the views this one activity has
        // drawn.
        MainActivity main = home(1);
        assertTrue(shown(main) instanceof HomeFragment);
        String home = texts(main.findViewById(R.id.frameLayout));
        for (String text : new String[]{"Johnny Pizza Downtown", "Springfield", "Home", "Central Library",
                "Pizza", "Sides", "Drinks", "Bestsellers", "Margherita", "Drinks to go with it", "Orange Juice"}) {
            // Passing the expected text as the assertion message makes a failure name the string
            // that is missing from the frame layout.
            assertTrue(text, home.contains(text));
        }
        // The banner pager has one page and the dots row has one dot, so the dot count follows the
        // number of banner pages; the combo pager holds two pages.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpagercombo)).getAdapter().getCount());
    }

    @Test
    public void homeHeaderShowsTheStoreLogo() throws Exception {
        MainActivity main = home(1);
        // The logo drawable is checked only after the 500 ms wait, so an image set after the first
        // draw has time to arrive.
        later(500);
        assertNotNull(((ImageView) main.findViewById(R.id.img_store_logo)).getDrawable());
    }

    @Test
    public void homeIsRedrawnFromTheCacheWhenTheServerIsDown() throws Exception {
        home(1);
        // The first home(1) has already filled the cache, so this second MainActivity can only
        // draw its sections from there.
        server.stop();
        try {
            MainActivity again = start(MainActivity.class);
            assertTrue(texts(again.findViewById(R.id.frameLayout)).contains("Bestsellers"));
        } finally {
            // The restart sits in finally and reuses the port parsed from base_url, so a failed
            // assertion does not leave the server down for the tests that follow.
            server = ApiServer.start(Uri.parse(context.getString(R.string.base_url)).getPort());
        }
    }

    @Test
    public void bottomNavigationOpensEachTabAndCartOpensCheckout() throws Exception {
        MainActivity main = home(1);
        assertTrue(main.findViewById(R.id.navigation_home).isSelected());
        assertFalse(main.findViewById(R.id.navigation_account).isSelected());
        assertTrue(tab(main, R.id.navigation_browse) instanceof CategorySearchFragment);
        assertTrue(tab(main, R.id.navigation_search) instanceof PopularSearchFragment);
        assertTrue(tab(main, R.id.navigation_account) instanceof AccountFragment);
        assertTrue(tab(main, R.id.navigation_home) instanceof HomeFragment);
        // Drains every intent queued by the tab switches, so the intent checked next can only come
        // from the cart button.
        while (nextStarted() != null) {
        }
        assertEquals(OrderPaymentActivity.class.getName(), opens(main.findViewById(R.id.navigation_cart)));
    }

    @Test
    public void withoutAnAddressTheLocationPromptComesThenHomeLoadsFromGps() throws Exception {
        signIn(1);
        // buildActivity is used instead of start so the controller stays available for the pause
        // and resume at the end of the test.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = home.get();
        // With no saved address, the latest dialog is the location prompt the home shows on its
        // own.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Permissions, the enabled GPS provider and a last known fix at 39.80, -89.64 are all set
        // up before "turn on" is tapped, so the location request finds a fix at once.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.80);
        fix.setLongitude(-89.64);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        prompt.findViewById(R.id.txt_turn_on).performClick();
        // The permission result is delivered by hand with request code 123, the code the prompt
        // requests with, and both grants set to 0, which is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0, 0});
        settle();
        assertTrue(texts(main.findViewById(R.id.frameLayout)).contains("Bestsellers"));
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.noLocationFoundLayout).getVisibility());
        // Location updates stay registered while the activity is resumed. The pause removes every
        // listener, and the resume registers them again.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        home.pause();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        home.resume();
        settle();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeWithoutOffersOrACategoriesEntryShowsAndItsPromotionsSwipe() throws Exception {
        home(1);
        // Rewrites the cached "main_data" without its offers and categories, so the next start
        // draws from a cache that lacks both.
        JsonObject cached = PreferenceHelper.loadObject(JsonObject.class, context, "main_data", null);
        cached.remove("offers");
        cached.remove("categories");
        PreferenceHelper.saveObject(context, "main_data", cached);
        Field offers = ApiServer.class.getDeclaredField("offers");
        offers.setAccessible(true);
        ((List<JsonObject>) offers.get(server)).removeIf(offer -> !"combo".equals(offer.get("type").getAsString()));

        MainActivity main = start(MainActivity.class);
        ViewPager promotions = main.findViewById(R.id.viewpagercombo);
        // Moving to page 1 succeeds only if the promotions pager still holds at least two pages.
        promotions.setCurrentItem(1);
        assertEquals(1, promotions.getCurrentItem());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertTrue(texts(main.findViewById(R.id.frameLayout)).contains("Bestsellers"));
    }

    @Test
    public void declinedLocationAFarAddressOrNoStoreShowsNoLocation() throws Exception {
        MainActivity main = homeWithoutAddress();
        // Cancelling the prompt leaves the home with no location, so the no-location layout
        // becomes visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
        settle();
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.noLocationFoundLayout).getVisibility());

        // A saved address at 40.5, -88.5 is expected to fall outside delivery, so the home shows
        // the refusal message instead of the Bestsellers section.
        saveAddress(40.5, -88.5);
        main = start(MainActivity.class);
        String home = texts(main.findViewById(R.id.frameLayout));
        assertTrue(home.contains("We do not deliver to this location yet"));
        assertTrue(!home.contains("Bestsellers"));

        AppHelper.saveStores(context, new Store[0]); // no store to select
        main = start(MainActivity.class);
        assertTrue(texts(main.findViewById(R.id.frameLayout)).contains("We do not deliver to this location yet"));
    }

    /**
     * Signs in without saving an address, so the home opens with the location prompt showing.
     */
    private MainActivity homeWithoutAddress() throws Exception {
        signIn(1);
        return openHome();
    }
}
