/*
 * Checks the delivery slot at checkout. The slot row on the payment screen opens a screen of dated
 * tabs, and a slot picked there is shown back on the payment screen and sent in the order. A store
 * offering no slots delivers now. The tests also cover taps made before the slots are known, and a
 * recycled slot row that must bind its own slot's state.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvedor.CartTestBase;
import com.apps149.johnnypizza.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** The delivery slot: picked in TimeslotActivity (a tab per date), or now where the store shows no slots. */
public class TimeslotTest extends CartTestBase {

    @Test
    public void slotPickedOnADatesTabIsShownAndSentWithTheOrder() throws Exception {
        OrderPaymentActivity pay = openCheckout(1, 201, 2);
        tap(pay.findViewById(R.id.timeslotLinerLayout));
        TimeslotActivity slots = next(TimeslotActivity.class);
        TabLayout tabs = slots.findViewById(R.id.tabs);
        // Three tabs, one per date, and tab 1 is tomorrow, as the date checks below assume.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // The short wait lets the selected tab's fragment build its view before it is read.
        later(100);
        View tomorrow = ((FragmentPagerAdapter) ((ViewPager) slots.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView();
        // The slot text sits inside its row, so its parent is tapped to pick the slot.
        tap((View) view(tomorrow, "01:00 PM to 02:00 PM").getParent());
        back(slots);
        LocalDate date = LocalDate.now().plusDays(1);
        // The payment screen shows the date as dd-MMM-yyyy in the default locale, then the slot
        // with a capital To, where the slot list writes to.
        assertEquals(date.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault())) + " 01:00 PM To 02:00 PM",
                text(pay, R.id.txt_delivery_time));
        tap(pay.findViewById(R.id.continue_txt));
        JsonObject order = orders().get(0).getAsJsonObject();
        // The order carries the ISO date and the start time in 24-hour form, so 01:00 PM becomes
        // 13:00:00.
        assertEquals(date.toString(), order.get("delivery_date").getAsString());
        assertEquals("13:00:00", order.get("delivery_start_time").getAsString());
    }

    @Test
    public void beforeTheSlotsHaveLoadedTheDateTimeAndSlotTapsDoNothing() throws Exception {
        OrderPaymentActivity pay = openCheckout(1, 201, 2);
        pay.timeslots = null; // as when their request failed
        tap(pay.findViewById(R.id.txt_advanced_delivery_date));
        tap(pay.findViewById(R.id.txt_advanced_delivery_time));
        tap(pay.findViewById(R.id.timeslotLinerLayout));
        // With no slots, none of the three taps starts an activity.
        assertNull(nextStarted());
    }

    @Test
    public void storeWithoutSlotsDeliversNow() throws Exception {
        // Store 2 offers no slots, so the slot row starts nothing, delivery now is ticked and the
        // order carries today's date.
        OrderPaymentActivity pay = openCheckout(2, 401, 1);
        tap(pay.findViewById(R.id.timeslotLinerLayout));
        assertNull(nextStarted());
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.checkbox_delivery_now)).isChecked());
        tap(pay.findViewById(R.id.continue_txt));
        assertEquals(LocalDate.now().toString(), orders().get(0).getAsJsonObject().get("delivery_date").getAsString());
    }

    @Test
    public void aReusedSlotRowShowsItsOwnSlot() throws Exception {
        // Tomorrow's 10 and 11 AM slots come too soon for the delivery time, so noon is the first open one, picked by default.
        LocalDateTime at = LocalDate.now().plusDays(1).atTime(11, 30);
        // The delivery time is the minutes from now until 11:30 tomorrow. A run at 15:00 gives 20
        // h 30 m, which is 1230 minutes.
        serverRecord("stores", 1).getAsJsonObject("config").addProperty("delivery_time", Duration.between(LocalDateTime.now(), at).toMinutes());
        OrderPaymentActivity pay = openCheckout(1, 201, 2);
        tap(pay.findViewById(R.id.timeslotLinerLayout));
        ViewPager pager = next(TimeslotActivity.class).findViewById(R.id.viewpager);
        // The current page is the tab that opens by default, tomorrow here, as the pre-picked noon
        // slot shows.
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.recyclerview);
        // The row first bound for position 0 is shown again for position 2, the noon slot, so
        // anything left over from the 10 AM row would show here.
        View row = reused(list, 0, 2);
        TextView noon = row.findViewById(R.id.txt_slot_name);
        assertEquals("12:00 PM to 01:00 PM", noon.getText().toString());
        // Noon is open, so it carries no strike-through, and as the default pick its radio button
        // is checked.
        assertEquals(0, noon.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertTrue(((RadioButton) row.findViewById(R.id.radioSelectTime)).isChecked());
        // Shown again for position 3, the row must drop the check it had for noon.
        assertFalse(((RadioButton) reused(list, 2, 3).findViewById(R.id.radioSelectTime)).isChecked());
    }
}
