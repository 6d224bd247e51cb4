/*
 * Drives the store chooser, using Robolectric and a saved address. It lists the stores whose area
 * covers that address, saves the store that is tapped and opens home. It also checks the search
 * box, which can bring back a store left out by distance. Further tests cover the special order,
 * address and offer links, and the empty state when no store serves the address. The last test
 * checks that GPS listeners are registered only while the chooser is resumed.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.ShopTest;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class StoreChooserTest extends ShopTest {

    @Test
    public void pickingANearbyStoreSavesItAndOpensHome() throws Exception {
        signIn(2);
        // These coordinates lie within reach of both the Downtown and Westside stores, so both
        // show.
        saveAddress(39.799, -89.644);
        StoreChooserActivity chooser = start(StoreChooserActivity.class);
        // The horizontal list holds three entries, while the store list below names the two nearby
        // stores but not the Pickup & Drop text.
        assertEquals(3, ((RecyclerView) chooser.findViewById(R.id.horizontal_recycler_view)).getAdapter().getItemCount());
        String stores = texts(chooser.storeListView);
        assertTrue(stores.contains("Johnny Pizza Downtown") && stores.contains("Johnny Pizza Westside Kitchen"));
        assertFalse(stores.contains("Pickup & Drop"));

        // Clicking row 0 selects the first listed store, whose id is 1, and the chooser then
        // starts MainActivity.
        chooser.storeListView.performItemClick(chooser.storeListView.getChildAt(0), 0, 0);
        assertEquals(1, AppHelper.getSelectedStore(context).getId());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSearchResultTappedIsTheStoreSaved() throws Exception {
        signIn(1);
        saveAddress(39.799, -89.644);
        StoreChooserActivity chooser = start(StoreChooserActivity.class);
        ((EditText) chooser.findViewById(R.id.edit_store_search)).setText("westside");
        // After the westside search the first row is the store with id 2, so the saved id proves
        // that the tap used the filtered list and not the unfiltered order.
        chooser.storeListView.performItemClick(chooser.storeListView.getChildAt(0), 0, 0);
        assertEquals(2, AppHelper.getSelectedStore(context).getId());
    }

    @Test
    public void specialOrderAddressAndOfferLinksOpenTheirScreens() throws Exception {
        signIn(1);
        saveAddress(39.799, -89.644);
        StoreChooserActivity chooser = start(StoreChooserActivity.class);
        View special = chooser.findViewById(R.id.btn_special_order);
        assertEquals(View.VISIBLE, special.getVisibility());
        // Each link is checked by the class name of the activity that its click starts.
        assertEquals(SpecialOrderActivity.class.getName(), opens(special));
        assertEquals(AddressListActivity.class.getName(), opens(chooser.findViewById(R.id.linearAddress)));
        assertEquals(OffersActivity.class.getName(), opens(chooser.findViewById(R.id.linearOffer)));
    }

    @Test
    public void specialOrderButtonHidesWithoutStore100() throws Exception {
        signIn(1);
        saveAddress(39.799, -89.644);
        Store[] stores = AppHelper.getStores(context);
        // Only the first two saved stores are kept, which removes the store the special order
        // button depends on, so the button is GONE.
        AppHelper.saveStores(context, Arrays.copyOf(stores, 2));
        assertEquals(View.GONE, start(StoreChooserActivity.class).findViewById(R.id.btn_special_order).getVisibility());
    }

    @Test
    public void storesThatDoNotServeTheAddressAreLeftOut() throws Exception {
        signIn(1);
        saveAddress(39.79, -89.61); // Eastgate: 3 km from Downtown, 8 km from Westside (6 km area)
        StoreChooserActivity chooser = start(StoreChooserActivity.class);
        assertTrue(texts(chooser.storeListView).contains("Johnny Pizza Downtown"));
        assertFalse(texts(chooser.storeListView).contains("Westside"));

        saveAddress(40.5, -88.5); // far out of town
        chooser = start(StoreChooserActivity.class);
        // With no store in range the list hides, and the empty layout offers CHANGE LOCATION,
        // whose edit link opens the address list.
        assertEquals(View.GONE, chooser.storeListView.getVisibility());
        assertTrue(texts(chooser.findViewById(R.id.noLocationFoundLayout)).contains("CHANGE LOCATION"));
        assertEquals(AddressListActivity.class.getName(), opens(chooser.findViewById(R.id.txt_edit_location)));

        ((EditText) chooser.findViewById(R.id.edit_store_search)).setText("westside");
        // A search still finds a store that is out of range: the list shows again, with the store
        // of id 2 first.
        assertEquals(View.VISIBLE, chooser.storeListView.getVisibility());
        assertEquals(2, ((Store) chooser.storeListView.getItemAtPosition(0)).getId());
    }

    @Test
    public void gpsUpdatesStopWhileTheChooserIsAway() throws Exception {
        signIn(1);
        // Both location permissions and an enabled GPS provider are needed before the chooser
        // registers for updates.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<StoreChooserActivity> chooser = Robolectric.buildActivity(StoreChooserActivity.class).setup();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Pausing must remove the listener and resuming must add it back, so location updates run
        // only while the chooser is in front.
        chooser.pause();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        chooser.resume();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
