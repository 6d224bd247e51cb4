/*
 * Tests SpecialAddressListActivity in special-order mode, opened with is_special_order and a
 * pickup or drop type. An address made through NewAddressActivity must be handed back to the
 * caller as the result and not added to the server's list, which stays at its two seeded entries.
 * Delete must go through a confirm dialog: cancel keeps both addresses, and confirm removes one
 * and its row.
 */
package com.alvedor.activities;

import static com.alvedor.activities.AddressListTest.menu;
import static com.alvedor.activities.AddressListTest.serverAddresses;
import static com.alvedor.activities.NewAddressTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.AppTest;
import com.alvedor.model.Address;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SpecialAddressListTest extends AppTest {

    @Test
    public void aNewAddressGoesBackToTheOrderUnsaved() throws Exception {
        signIn(1);
        SpecialAddressListActivity list = start(SpecialAddressListActivity.class, new Intent(context, SpecialAddressListActivity.class)
                .putExtra("is_special_order", true).putExtra("type", "drop"));
        list.findViewById(R.id.layoutCurrentLocation).performClick();
        // The current-location row starts NewAddressActivity for a result, and that request is
        // replayed into a real form here.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        NewAddressActivity form = start(NewAddressActivity.class, request);
        type(form, R.id.txt_name, "Jo Park");
        type(form, R.id.txt_mobile_no, "2175550123");
        type(form, R.id.txt_address, "9 Elm St");
        form.findViewById(R.id.add_address_button).performClick();
        // Robolectric does not pass the form's result back on its own, so it is handed to the list
        // by hand.
        shadowOf(list).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("9 Elm St", ((Address) shadowOf(list).getResultIntent().getSerializableExtra("address")).getAddress());
        // After settling, the server must still hold only the two seeded addresses, which shows
        // that the new one went back to the order unsaved.
        settle();
        assertEquals(2, serverAddresses(context).size());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        signIn(1);
        SpecialAddressListActivity list = start(SpecialAddressListActivity.class, new Intent(context, SpecialAddressListActivity.class)
                .putExtra("is_special_order", true).putExtra("type", "pickup"));
        View row = ((RecyclerView) list.findViewById(R.id.address_list_rv)).getChildAt(0);
        menu(row, R.id.address_delete);
        // The negative button cancels, so both addresses must remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(2, serverAddresses(context).size());
        // The same row is used for the second delete, because cancelling left the list unchanged.
        menu(row, R.id.address_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, serverAddresses(context).size());
        assertFalse(texts(list).contains("118 S 6th St"));
    }
}
