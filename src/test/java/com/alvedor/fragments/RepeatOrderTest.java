/*
 * Checks the repeat control on a cancelled order's row. For the store the order was placed at, it
 * must refill the server cart with the order's items and open checkout. With another store
 * selected, it must start nothing. cancelledOrder places a cash order, then calls removeCartItem
 * with that order's id, and the tests treat the result as a row offering repeat.
 */
package com.alvedor.fragments;

import static com.alvedor.fragments.OrderListTest.api;
import static com.alvedor.fragments.OrderListTest.auth;
import static com.alvedor.fragments.OrderListTest.openAccount;
import static com.alvedor.fragments.OrderListTest.openOrders;
import static com.alvedor.fragments.OrderListTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.AppTest;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;

import org.junit.Test;

public class RepeatOrderTest extends AppTest {

    private int cancelledOrder() throws Exception {
        int id = placeOrder(context);
        api().removeCartItem(auth(context), id, 1, AppHelper.getDeviceId(context)).execute();
        return id;
    }

    @Test
    public void repeatPutsTheItemsBackInTheCartAndOpensCheckout() throws Exception {
        signIn(1);
        cancelledOrder();
        RecyclerView list = openOrders(openAccount(context));

        list.getChildAt(0).findViewById(R.id.layOutRepeatOrder).performClick();
        settle();

        assertEquals(OrderPaymentActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Reads the cart back from the server for store 1; its first line must be the order's two
        // Margheritas.
        JsonObject cart = api().getCart(auth(context), 1, 0, null, null, null, AppHelper.getDeviceId(context)).execute().body().getAsJsonObject("cart");
        JsonObject line = cart.getAsJsonObject("items").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("Margherita", line.get("name").getAsString());
        assertEquals(2, line.get("quantity").getAsInt());
    }

    @Test
    public void anOrderOfAnotherStoreIsNotRepeated() throws Exception {
        signIn(1);
        cancelledOrder();
        // Selects the saved store whose id is 2; if none has that id, the selection stays as it
        // was.
        for (Store store : AppHelper.getStores(context)) {
            if (store.getId() == 2) AppHelper.saveStore(context, store);
        }
        RecyclerView list = openOrders(openAccount(context));

        list.getChildAt(0).findViewById(R.id.layOutRepeatOrder).performClick();
        settle();

        // No activity is started, so checkout does not open for an order of another store.
        assertNull(nextStarted());
    }
}
