/*
 * Checks the favourite toggle on product rows against the stub server's stored flag. The
 * bestseller tests tap the heart on a row of the home list, let pending work run with settle(),
 * and then compare the view's selected state with the is_favourite value fetched from the server.
 * One test cuts the network to show that the toggle then changes nothing. The menu-list test sets
 * a favourite through the API before opening the browse tab, so the list loads the flag from the
 * server rather than from a tap.
 */
package com.alvedor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.ShopTest;
import com.alvedor.activities.MainActivity;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FavouriteTest extends ShopTest {

    @Test
    public void theToggleSendsTheChangeAndTheRowShowsIt() throws Exception {
        // Row 2 of the home bestsellers is the one the assertions tie to product 201, which starts
        // as not a favourite.
        View favourite = bestseller(home(1), 2).findViewById(R.id.img_favourites);
        favourite.performClick();
        settle();
        assertTrue(favourite.isSelected());
        // The server flag is read back, not the view, so this passes only if the toggle actually
        // reached the API.
        assertEquals(1, isFavourite(201));
        favourite.performClick();
        settle();
        assertFalse(favourite.isSelected());
        assertEquals(0, isFavourite(201));
    }

    @Test
    public void offlineTheToggleShowsTheNoInternetPromptAndSendsNothing() throws Exception {
        View favourite = bestseller(home(1), 2).findViewById(R.id.img_favourites);
        // With no active network info the connectivity check sees the device as offline, so the
        // tap must be refused before any request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        favourite.performClick();
        settle();
        assertFalse(favourite.isSelected());
        // The latest dialog is the no-internet prompt; the flag staying 0 shows no update was
        // sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, isFavourite(201));
    }

    @Test
    public void aSavedFavouriteShowsOnTheHomeListAndATapClearsIt() throws Exception {
        // Row 0 starts selected because the seeded data already marks product 101 as a favourite.
        View favourite = bestseller(home(1), 0).findViewById(R.id.img_favourites); // Margherita, a favourite of the seed
        assertTrue(favourite.isSelected());
        favourite.performClick();
        settle();
        assertEquals(0, isFavourite(101));
    }

    @Test
    public void aSavedFavouriteShowsOnTheMenuListAndATapClearsIt() throws Exception {
        MainActivity main = home(2);
        // Flag 1 sets product 401 as a favourite directly on the server before the browse tab
        // loads, so the list must pick it up from the fetched data.
        RetrofitClient.createService(ApiService.class).updateFavourite("Bearer " + AppHelper.getApiToken(context), 401, 1,
                AppHelper.getDeviceId(context)).execute();
        tab(main, R.id.navigation_browse);
        RecyclerView list = main.findViewById(R.id.productRecycler);
        View favourite = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_favourites); // Paneer Butter Masala
        assertTrue(favourite.isSelected());
        favourite.performClick();
        settle();
        assertEquals(0, isFavourite(401));
        // A row rebound for position 0 must also show it cleared, so the cleared state lives in
        // the list's data and not only in the tapped view.
        assertFalse(reused(list, 0).findViewById(R.id.img_favourites).isSelected());
    }

    /**
     * Fetches the product with the same bearer token and device id the app uses, and reads
     * is_favourite as 1 or 0, giving the server's view independent of any screen.
     */
    private int isFavourite(int productId) throws Exception {
        return RetrofitClient.createService(ApiService.class).getProduct("Bearer " + AppHelper.getApiToken(context), productId,
                AppHelper.getDeviceId(context)).execute().body().get("is_favourite").getAsInt();
    }
}
