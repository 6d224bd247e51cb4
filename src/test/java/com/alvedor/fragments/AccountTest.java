/*
 * Checks the account tab of the main screen: the customer header, the card for the latest order
 * and its actions, and the links to other screens. Tests sign in, optionally place orders through
 * the shared order-list helpers, and open the account tab with openAccount. Links that start
 * activities are checked through the next started intent, and links that swap fragments are
 * checked by fragment tag after settle().
 */
package com.alvedor.fragments;

import static com.alvedor.fragments.OrderListTest.openAccount;
import static com.alvedor.fragments.OrderListTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alvedor.AppTest;
import com.alvedor.activities.AddressListActivity;
import com.alvedor.activities.ChangePasswordActivity;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.RewardPointActivity;
import com.alvedor.activities.StoreChooserActivity;
import com.alvedor.activities.TableReservationListActivity;
import com.apps149.johnnypizza.R;

import org.junit.Test;

public class AccountTest extends AppTest {

    /**
     * Clicks a link and returns the intent it started, so each assertion checks the target without
     * launching it.
     */
    private Intent opened(MainActivity main, int link) {
        main.findViewById(link).performClick();
        return nextStarted();
    }

    @Test
    public void theAccountTabShowsTheCustomerAndTheLatestOrderWhoseCardOpensItsDetail() throws Exception {
        signIn(1);
        placeOrder(context);
        // Two orders are placed so the card must show the second, most recent one and not just any
        // order.
        int latest = placeOrder(context);

        MainActivity main = openAccount(context);

        // texts joins the visible texts with newlines, so this fixes the order: name, EDIT, phone,
        // then the order number and status.
        assertTrue(texts(main).contains("Alex Carter\nEDIT\n9876543210\nOrder #" + latest + "\nPENDING\n"));
        // A pending order offers cancel and not repeat.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layOutCancelOrder).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layOutRepeatOrder).getVisibility());
        main.findViewById(R.id.layoutTrackOrder).performClick();
        settle();
        // Tracking opens the detail as a fragment inside the same activity under the tag
        // "orderdetail", not as a new activity.
        OrderDetailFragment detail = (OrderDetailFragment) main.getSupportFragmentManager().findFragmentByTag("orderdetail");
        assertTrue(texts(detail.getView()).contains("Order #" + latest + "\nPENDING"));
    }

    @Test
    public void theLinksOpenTheirScreens() throws Exception {
        signIn(1);
        MainActivity main = openAccount(context);

        Intent addresses = opened(main, R.id.linearAddresses);
        assertEquals(AddressListActivity.class.getName(), addresses.getComponent().getClassName());
        // The address list opened from the account is asked to hide the current-location option.
        assertTrue(addresses.getBooleanExtra("hide_my_location", false));
        assertEquals(RewardPointActivity.class.getName(), opened(main, R.id.linearRewardPoint).getComponent().getClassName());
        assertEquals(ChangePasswordActivity.class.getName(), opened(main, R.id.linearChangePassword).getComponent().getClassName());
        assertEquals(StoreChooserActivity.class.getName(), opened(main, R.id.linearChangeStore).getComponent().getClassName());
        // Offers opens in place as a fragment tagged "offers", so it is checked after settle()
        // rather than through a started intent.
        main.findViewById(R.id.linearOffers).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("offers") instanceof OffersFragment);
    }

    @Test
    public void reservationsShowOnlyWhereTheStoreTakesThem() throws Exception {
        signIn(1);
        // Signed in with 1 the reservation link stays hidden; signed in with 2 it shows and opens
        // the reservation list.
        assertEquals(View.GONE, openAccount(context).findViewById(R.id.linearTableReservation).getVisibility());

        signIn(2);
        MainActivity main = openAccount(context);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearTableReservation).getVisibility());
        assertEquals(TableReservationListActivity.class.getName(), opened(main, R.id.linearTableReservation).getComponent().getClassName());
    }

    @Test
    public void withoutOrdersThereIsNoOrderCard() throws Exception {
        signIn(1);

        MainActivity main = openAccount(context);

        // With no orders the whole order card is gone, not just empty.
        assertEquals(View.GONE, main.findViewById(R.id.layoutTrackOrder).getVisibility());
    }
}
