/*
 * Checks that the address picked from the store chooser's list then shows on the store chooser,
 * the home screen and checkout.
 */
package com.alvedor.activities;

import static com.alvedor.activities.AddressListTest.row;
import static com.alvedor.activities.NewAddressTest.text;
import static org.junit.Assert.assertEquals;

import com.alvedor.AppTest;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CurrentAddressTest extends AppTest {

    @Test
    public void thePickedAddressShowsOnStoreChooserHomeAndCheckout() throws Exception {
        signIn(1);
        // The chooser is built with a controller rather than start, so it can be paused and
        // resumed after the list closes. It begins with No Address.
        ActivityController<StoreChooserActivity> chooser = Robolectric.buildActivity(StoreChooserActivity.class).setup();
        settle();
        assertEquals("No Address", text(chooser.get(), R.id.txt_address_type));
        chooser.get().findViewById(R.id.linearAddress).performClick();
        row(start(AddressListActivity.class, nextStarted()), 1).performClick();
        // Resuming makes the chooser show the picked row 1, Office with its landmark.
        chooser.pause().resume();
        settle();
        assertEquals("Office", text(chooser.get(), R.id.txt_address_type));
        assertEquals("Riverside Mall", text(chooser.get(), R.id.txt_landmark));

        MainActivity home = start(MainActivity.class);
        assertEquals("Office", text(home, R.id.txt_address_type));
        assertEquals("Riverside Mall", text(home, R.id.txt_landmark));

        OrderPaymentActivity checkout = start(OrderPaymentActivity.class);
        assertEquals("Alex Carter 9876543210", text(checkout, R.id.txt_name));
        // Checkout joins name and number with a space, and the full address with commas.
        assertEquals("1500 N 5th St, Suite 210, Riverside Mall, Enos Park, Springfield, Illinois, 62702", text(checkout, R.id.txt_address));
    }
}
