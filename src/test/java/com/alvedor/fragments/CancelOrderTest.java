/*
 * Tests cancelling an order through a yes/no dialog from three places: a row of the account tab's
 * order list, the account card, and an OrderListActivity row. Each test checks the result on
 * screen and through the API's status call. Orders are placed and advanced with OrderListTest's
 * static helpers. cancelOnTheRow fills the id, main and list fields, so it must run before any
 * test that reads them.
 */
package com.alvedor.fragments;

import static com.alvedor.fragments.OrderListTest.advance;
import static com.alvedor.fragments.OrderListTest.openAccount;
import static com.alvedor.fragments.OrderListTest.openOrders;
import static com.alvedor.fragments.OrderListTest.placeOrder;
import static com.alvedor.fragments.OrderListTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.AppTest;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.OrderListActivity;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CancelOrderTest extends AppTest {

    /**
     * Order id returned by placeOrder, set by cancelOnTheRow or by the test itself, then compared
     * with the API's status for that order.
     */
    private int id;
    private MainActivity main;
    private RecyclerView list;

    /** An order on the list, and the question its cancel asks. */
    private AlertDialog cancelOnTheRow() throws Exception {
        // Signs in as user 1, places one cash order, opens My orders and taps the cancel control
        // on row 0, which holds that single order. Returns the confirmation dialog once askedFirst
        // has checked it.
        signIn(1);
        id = placeOrder(context);
        list = openOrders(main = openAccount(context));
        list.getChildAt(0).findViewById(R.id.layOutCancelOrder).performClick();
        return askedFirst();
    }

    /**
     * The newest AlertDialog must be showing and carry the cancel question, or the test fails here
     * before any button is pressed.
     */
    private static AlertDialog askedFirst() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Would you like to cancel this order?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void cancelOnARowAsksThenTheReloadedListShowsItCancelled() throws Exception {
        cancelOnTheRow().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The checks come after settle() and later(1000), so the cancel request and the list
        // reload have run before the row is read.
        settle();
        later(1000);

        assertEquals("cancelled", status(context, id));
        // The reload rebinds the adapter, and laying the root out again recreates the row views
        // that getChildAt(0) reads.
        OrderListTest.layOut(list);
        assertTrue(texts(list.getChildAt(0)).contains("CANCELLED"));
        assertTrue(texts(list.getChildAt(0)).contains("REPEAT ORDER"));
    }

    @Test
    public void backBeforeTheListReloadsLeavesTheOrdersAndTheAppRunning() throws Exception {
        cancelOnTheRow().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back is pressed right after Yes, with no settle, so the list's fragment is gone while
        // the cancel and reload are still pending. The order must still end cancelled, and the
        // "orders" fragment must stay removed.
        main.onBackPressed();
        later(1000);

        assertEquals("cancelled", status(context, id));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("orders"));
    }

    @Test
    public void cancelOnTheAccountCardAsksThenTheCardShowsItCancelled() throws Exception {
        signIn(1);
        id = placeOrder(context);
        main = openAccount(context);

        // No order list is open, so the cancel control found here is the one on the account card.
        main.findViewById(R.id.layOutCancelOrder).performClick();
        askedFirst().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        later(1000);

        assertEquals("cancelled", status(context, id));
        assertTrue(texts(main.findViewById(R.id.layoutTrackOrder)).contains("Order #" + id + "\nCANCELLED"));
    }

    @Test
    public void cancelOnAnOrderListActivityRowAsksThenCancels() throws Exception {
        signIn(1);
        id = placeOrder(context);
        list = start(OrderListActivity.class).findViewById(R.id.order_list_rv);
        // The activity's rows exist only after a layout pass, so the list is laid out before row 0
        // is tapped.
        OrderListTest.layOut(list);
        list.getChildAt(0).findViewById(R.id.layOutCancelOrder).performClick();
        askedFirst().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("cancelled", status(context, id));
    }

    @Test
    public void noKeepsTheOrder() throws Exception {
        AlertDialog dialog = cancelOnTheRow();
        // On the negative answer the dialog must close, and after later(1000) the order keeps the
        // "pending" status it was placed with.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        later(1000);

        assertFalse(dialog.isShowing());
        assertEquals("pending", status(context, id));
    }

    @Test
    public void onlyPendingPackedAndDispatchedOrdersOfferCancelOthersRepeat() throws Exception {
        signIn(1);
        // The list is newest first, so packed, placed second, is row 0 and confirmed is row 1.
        // advance sends one tracking call per step: confirmed goes pending to confirmed, and
        // packed goes pending to confirmed to packed.
        int confirmed = placeOrder(context), packed = placeOrder(context);
        advance(context, confirmed, 1);
        advance(context, packed, 2);

        list = openOrders(openAccount(context));

        assertTrue(texts(list.getChildAt(0)).contains("Order #" + packed + "\nPACKED"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layOutCancelOrder).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layOutRepeatOrder).getVisibility());
        assertTrue(texts(list.getChildAt(1)).contains("Order #" + confirmed + "\nCONFIRMED"));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.layOutCancelOrder).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.layOutRepeatOrder).getVisibility());
    }
}
