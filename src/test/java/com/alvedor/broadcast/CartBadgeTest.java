/*
 * Checks that the bottom-navigation cart badge counts distinct cart lines rather than quantities,
 * and hides itself when the cart empties.
 */
package com.alvedor.broadcast;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alvedor.CartTestBase;
import com.alvedor.activities.MainActivity;
import com.apps149.johnnypizza.R;

import org.junit.Test;

/** The cart badge on the bottom navigation, kept by CartTotalUpdateReceiver from the cart-updated broadcast. */
public class CartBadgeTest extends CartTestBase {

    @Test
    public void badgeCountsTheCartLinesAndFollowsAnAdd() throws Exception {
        signIn(1, 0);
        addToCart(201, 2);
        addToCart(301, 1);
        MainActivity main = startMain();
        // Product 201 with quantity 2 and product 301 with quantity 1 make two lines, so the badge
        // reads "2", not "3".
        assertEquals("2", texts(main.findViewById(R.id.notifications_badge)).trim());
        tap(main.findViewById(R.id.frameLayout), "Orange Juice", R.id.btn_addcart);
        // Adding Orange Juice from the home screen makes a third line, and the badge must update
        // without restarting the activity.
        assertEquals("3", texts(main.findViewById(R.id.notifications_badge)).trim());
    }

    @Test
    public void emptiedCartHidesTheBadge() throws Exception {
        signIn(1, 0);
        addToCart(201, 1);
        MainActivity main = startMain();
        // Garlic Bread has quantity 1 in the cart, so one minus tap removes the only line and
        // leaves the cart empty.
        tap(main.findViewById(R.id.frameLayout), "Garlic Bread", R.id.item_minus_button);
        assertEquals(View.GONE, main.findViewById(R.id.notifications_badge).getVisibility());
    }
}
