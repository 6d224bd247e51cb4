/*
 * Tests OffersActivity as reached from StoreChooserActivity. Tapping the offer entry starts
 * OffersActivity, which lists offers from every store, or only the store named by a "store_id"
 * extra. Tapping an offer selects its store and starts MainActivity, and it does nothing when no
 * stores are saved.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.AppTest;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The 2000dp screen height lets the RecyclerView lay out enough rows that the view holder at
 * position 3 exists. findViewHolderForAdapterPosition returns null for rows that were never laid
 * out.
 */
@Config(qualifiers = "h2000dp")
public class OffersTest extends AppTest {

    @Test
    public void storeChooserOffersListAllStoresAndATapSwitchesStore() throws Exception {
        signIn(1);
        StoreChooserActivity chooser = start(StoreChooserActivity.class);
        chooser.findViewById(R.id.linearOffer).performClick();
        OffersActivity offers = start(OffersActivity.class, nextStarted());
        String shown = texts(offers);
        assertTrue(shown, shown.contains("Snack Box") && shown.contains("5% off over $20"));

        RecyclerView list = offers.findViewById(R.id.message_list_rv);
        // The row at adapter position 3 belongs to store 2, so tapping it selects that store and
        // starts MainActivity.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(2, AppHelper.getSelectedStore(context).getId());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anOfferMessageWithAStoreIdListsThatStoreOnly() throws Exception {
        signIn(1);
        // A "type" of "offer" together with "store_id" 2 limits the list to store 2's offer, so
        // the other store's Snack Box is left out.
        start(StoreChooserActivity.class, new Intent(context, StoreChooserActivity.class).putExtra("type", "offer").putExtra("store_id", 2));
        String shown = texts(start(OffersActivity.class, nextStarted()));
        assertTrue(shown, shown.contains("5% off over $20"));
        assertFalse(shown, shown.contains("Snack Box"));
    }

    @Test
    public void withNoStoresSavedATapDoesNothing() throws Exception {
        signIn(1);
        start(StoreChooserActivity.class).findViewById(R.id.linearOffer).performClick();
        Intent intent = nextStarted();
        // The stores are cleared after the intent is captured but before OffersActivity starts, so
        // the tap has no store to select and starts nothing.
        AppHelper.saveStores(context, null);
        OffersActivity offers = start(OffersActivity.class, intent);
        ((RecyclerView) offers.findViewById(R.id.message_list_rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(nextStarted());
    }
}
