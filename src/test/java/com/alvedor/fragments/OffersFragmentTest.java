/*
 * Checks the offers screen reached from the account tab, which lists only the selected store's
 * offers. The second test saves another store while the activity is paused and expects resuming to
 * reload the list for that store. openOffers takes the ActivityController so a test can pause and
 * resume the same activity it opened.
 */
package com.alvedor.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvedor.AppTest;
import com.alvedor.activities.MainActivity;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The tall-screen qualifier lets the account tab and the offers list lay out far enough for their
 * text to be read.
 */
@Config(qualifiers = "h2000dp")
public class OffersFragmentTest extends AppTest {

    /**
     * setup() brings the activity to resumed. Each settle lets the home screen, the tab switch and
     * the offers screen finish before the next step.
     */
    private MainActivity openOffers(ActivityController<MainActivity> controller) {
        MainActivity main = controller.setup().get();
        settle();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_account);
        settle();
        main.findViewById(R.id.linearOffers).performClick();
        settle();
        return main;
    }

    @Test
    public void theAccountTabsOffersListTheSelectedStoresOffers() throws Exception {
        signIn(1);
        ComboOfferTest.useHomeAddress(context);
        String shown = texts(openOffers(Robolectric.buildActivity(MainActivity.class)).findViewById(R.id.message_list_rv));
        assertTrue(shown, shown.contains("Snack Box"));
        assertFalse(shown, shown.contains("5% off over $20"));
    }

    @Test
    public void aStoreChosenElsewhereShowsItsOffersOnResume() throws Exception {
        signIn(1);
        ComboOfferTest.useHomeAddress(context);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = openOffers(controller);
        controller.pause();
        // The store changes only while the activity is paused, so the new offers can arrive only
        // through the resume path. Index 1 is the second of the saved stores.
        AppHelper.saveStore(context, AppHelper.getStores(context)[1]);
        controller.resume();
        settle();
        String shown = texts(main.findViewById(R.id.message_list_rv));
        assertTrue(shown, shown.contains("5% off over $20"));
        assertFalse(shown, shown.contains("Snack Box"));
    }
}
