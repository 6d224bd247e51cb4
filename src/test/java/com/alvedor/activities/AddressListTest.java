/*
 * Exercises the signed-in address list against the local API server: choosing, deleting, editing
 * and adding addresses, and rebinding a recycled row. Each test signs in at store 1, opens the
 * screen and checks the saved current address, the server's own list or the intent the screen
 * starts. The helpers pick rows by layout index and drive popup menus through their listener.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.AppTest;
import com.alvedor.model.Address;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class AddressListTest extends AppTest {

    /**
     * Layout child index, which matches the adapter position only while the list is unscrolled.
     */
    static View row(AddressListActivity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.address_list_rv);
        return list.getChildAt(index);
    }

    /** The customer's addresses as the server has them. */
    static JsonArray serverAddresses(android.content.Context context) throws Exception {
        return RetrofitClient.createService(ApiService.class).getAddresses("Bearer " + AppHelper.getApiToken(context),
                AppHelper.getDeviceId(context)).execute().body().getAsJsonArray("addresses");
    }

    /** Taps the row's more button (shown, as a user sees it) and the popup item. */
    static void menu(View row, int item) {
        View more = row.findViewById(R.id.content_more);
        // isShown also needs every ancestor visible, so a hidden button fails the test instead of
        // being clicked.
        assertTrue(more.isShown());
        more.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item, as a tap on that menu entry would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void pickingAnAddressMakesItCurrentAndCloses() throws Exception {
        signIn(1);
        AddressListActivity activity = start(AddressListActivity.class);
        assertTrue(texts(activity).contains("1500 N 5th St, Suite 210, Riverside Mall, Enos Park"));
        row(activity, 1).performClick();
        assertEquals("1500 N 5th St, Suite 210", AppHelper.getAddress(context).getAddress());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesOnServerAndClearsCurrent() throws Exception {
        signIn(1);
        AddressListActivity activity = start(AddressListActivity.class);
        // Making the first address current closes the screen, so a new one is started; the delete
        // below must then also clear the current address.
        row(activity, 0).performClick();
        activity = start(AddressListActivity.class);
        menu(row(activity, 0), R.id.address_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling leaves both server addresses in place.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(2, serverAddresses(context).size());
        menu(row(activity, 0), R.id.address_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(AppHelper.getAddress(context));
        assertEquals(1, serverAddresses(context).size());
        assertFalse(texts(activity).contains("118 S 6th St"));
    }

    @Test
    public void editAndAddOpenTheAddressScreen() throws Exception {
        signIn(1);
        Intent intent = new Intent(context, AddressListActivity.class).putExtra("hide_my_location", true);
        AddressListActivity activity = start(AddressListActivity.class, intent);
        menu(row(activity, 1), R.id.address_edit);
        // Edit hands the row's Address to the next screen as the address extra; the second row is
        // id 2.
        Address edited = (Address) nextStarted().getSerializableExtra("address");
        assertEquals(2, edited.getId());
        activity.findViewById(R.id.add_new_addres).performClick();
        Intent add = nextStarted();
        assertEquals(NewAddressActivity.class.getName(), add.getComponent().getClassName());
        // Add opens NewAddressActivity with no address extra.
        assertNull(add.getSerializableExtra("address"));
    }

    @Test
    public void aReusedRowShowsNoTypeForAnAddressWithoutOne() throws Exception {
        // The server's record for id 2 loses its type before sign-in, so the app loads it without
        // one.
        serverRecord("addresses", 2).remove("type");
        signIn(1);
        RecyclerView list = start(AddressListActivity.class).findViewById(R.id.address_list_rv);
        // The row is bound first to position 0, which has a type, then to 1, so the type left by
        // the first bind must be cleared.
        assertEquals("", ((TextView) reused(list, 0, 1).findViewById(R.id.contact_type)).getText().toString());
    }
}
