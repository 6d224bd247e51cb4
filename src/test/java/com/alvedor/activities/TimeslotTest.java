package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvedor.CartTestBase;
import com.apps149.johnnypizza.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;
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
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        later(100);
        View tomorrow = ((FragmentPagerAdapter) ((ViewPager) slots.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView();
        tap((View) view(tomorrow, "01:00 PM to 02:00 PM").getParent());
        back(slots);
        LocalDate date = LocalDate.now().plusDays(1);
        assertEquals(date.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault())) + " 01:00 PM To 02:00 PM",
                text(pay, R.id.txt_delivery_time));
        tap(pay.findViewById(R.id.continue_txt));
        JsonObject order = orders().get(0).getAsJsonObject();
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
        assertNull(nextStarted());
    }

    @Test
    public void storeWithoutSlotsDeliversNow() throws Exception {
        OrderPaymentActivity pay = openCheckout(2, 401, 1);
        tap(pay.findViewById(R.id.timeslotLinerLayout));
        assertNull(nextStarted());
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.checkbox_delivery_now)).isChecked());
        tap(pay.findViewById(R.id.continue_txt));
        assertEquals(LocalDate.now().toString(), orders().get(0).getAsJsonObject().get("delivery_date").getAsString());
    }
}
