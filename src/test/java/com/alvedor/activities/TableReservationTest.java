/*
 * Exercises table booking against the stub API server. It covers the reservations link in the
 * account tab, a store's list of bookings with their status, and cancelling with a confirmation.
 * It also covers the booking form: room spinner, image pager, guest count, date picker and time
 * slots. The private helpers reach into RecyclerView holders and dialogs so that each test taps
 * the same views a user would. The API helpers query the server directly to check what a form sent
 * or did not send. In the stub data the Westside store has rooms and two reservations, while store
 * 1 shows no link and no rooms.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvedor.AppTest;
import com.alvedor.fragments.ComboOfferTest;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import stubserver.ApiServer;

/**
 * A tall, wide screen gives the RecyclerViews room to lay out the rows the helpers need, because
 * findViewHolderForAdapterPosition gives null for a row that is not laid out.
 */
@Config(qualifiers = "w1200dp-h2000dp")
public class TableReservationTest extends AppTest {
    static final int WESTSIDE = 2;
    /**
     * Three days ahead keeps the picked date in the future on any run, and the same date fills the
     * toast text checked after booking.
     */
    static final LocalDate DAY = LocalDate.now().plusDays(3);

    private ApiService api() {
        // A fresh Retrofit service lets a test read or change the server's reservations without
        // going through the screens.
        return RetrofitClient.createService(ApiService.class);
    }

    private String auth() {
        // The saved API token in Bearer form, as the direct API calls below pass it.
        return "Bearer " + AppHelper.getApiToken(context);
    }

    private View accountTab(int storeId) throws Exception {
        // Signs in, sets the home address, opens MainActivity on the account tab and returns the
        // table reservation link, so that callers can click it or check its visibility.
        signIn(storeId);
        ComboOfferTest.useHomeAddress(context);
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_account);
        settle();
        return main.findViewById(R.id.linearTableReservation);
    }

    private static View row(TableReservationListActivity list, int position) {
        // This throws if no holder is laid out at that position, so callers only use positions on
        // screen.
        return ((RecyclerView) list.findViewById(R.id.recyclerBooking)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView slot(TableReservationActivity form, int position) {
        return (TextView) ((RecyclerView) form.findViewById(R.id.recyclerViewSlot)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapSlot(TableReservationActivity form, int position) {
        // Sends a down and then an up 10 ms later to the list itself, 2 px inside the item's
        // top-left corner. The slot is therefore picked through the list's own touch handling
        // rather than by a click on the item.
        RecyclerView slots = form.findViewById(R.id.recyclerViewSlot);
        View item = slots.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        float x = item.getLeft() + 2, y = item.getTop() + 2;
        slots.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slots.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void pickDate(TableReservationActivity form, LocalDate day) {
        form.findViewById(R.id.txt_pick_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker counts months from 0, so LocalDate's month is lowered by one: a March
        // day passes 3 - 1 = 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button applies the date, and the settle after it lets the slots for that
        // date load.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private int slotCount(TableReservationActivity form) {
        return ((RecyclerView) form.findViewById(R.id.recyclerViewSlot)).getAdapter().getItemCount();
    }

    @Test
    public void theAccountTabOpensTheStoresReservationsWithTheirStatus() throws Exception {
        accountTab(WESTSIDE).performClick();
        String shown = texts(start(TableReservationListActivity.class, nextStarted()));
        // The list text puts each booking's number and status on separate lines, so #1 must read
        // Confirmed and #2 Cancelled.
        assertTrue(shown, shown.contains("#1\nConfirmed") && shown.contains("4 People"));
        assertTrue(shown, shown.contains("#2\nCancelled"));
    }

    @Test
    public void aStoreWithoutReservationsHidesTheLink() throws Exception {
        // Store 1 has no reservations, so the account tab hides the link.
        assertEquals(View.GONE, accountTab(1).getVisibility());
    }

    @Test
    public void bookingATableFromTheListShowsItThere() throws Exception {
        signIn(WESTSIDE);
        // The floating add button starts the form, and its intent is passed on so the form starts
        // as the list started it.
        start(TableReservationListActivity.class).findViewById(R.id.flot_add_reservation).performClick();
        TableReservationActivity form = start(TableReservationActivity.class, nextStarted());
        assertTrue(texts(form.findViewById(R.id.room_spinner)).contains("Main Hall"));
        // The first room in the spinner brings two images into the pager.
        assertEquals(2, ((ViewPager) form.findViewById(R.id.viewpagerimages)).getAdapter().getCount());

        // One plus raises the guest count to 2, as the toast and the list text below confirm, so
        // the form starts at 1.
        form.findViewById(R.id.img_plus).performClick();
        settle();
        pickDate(form, DAY);
        // Slot 4 is 07:00 PM. The picked slot turns its text white while slot 3 keeps another
        // colour, which is how the selection shows.
        tapSlot(form, 4);
        assertEquals("07:00 PM", slot(form, 4).getText().toString());
        assertEquals(Color.WHITE, slot(form, 4).getCurrentTextColor());
        assertFalse(Color.WHITE == slot(form, 3).getCurrentTextColor());
        ((EditText) form.findViewById(R.id.txt_remarks)).setText("Near the window");
        form.findViewById(R.id.txt_book).performClick();
        settle();

        // The toast repeats the guest count and DAY in ISO form. The form finishes, and the new
        // booking appears as Pending with its time and guests.
        assertEquals("Table reserved for 2 on " + DAY, ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        String shown = texts(start(TableReservationListActivity.class));
        assertTrue(shown, shown.contains("Pending") && shown.contains("07:00 PM") && shown.contains("2 People"));
    }

    @Test
    public void theSlotsAreTheServersForTheRoomTheDateAndTheGuests() throws Exception {
        signIn(WESTSIDE);
        TableReservationActivity form = start(TableReservationActivity.class);
        ((Spinner) form.findViewById(R.id.room_spinner)).setSelection(1);
        // Choosing the second room reloads the pager with that room's single image, and the slot
        // counts that follow are the ones the server gives for this room.
        settle();
        assertEquals(1, ((ViewPager) form.findViewById(R.id.viewpagerimages)).getAdapter().getCount());
        pickDate(form, LocalDate.now().plusDays(2));
        // Two days ahead with one guest gives three slots. Four plus taps raise the guests to 5,
        // which leaves two slots, the second at 08:00 PM.
        assertEquals(3, slotCount(form));
        for (int i = 0; i < 4; i++) {
            form.findViewById(R.id.img_plus).performClick();
            settle();
        }
        assertEquals(2, slotCount(form));
        assertEquals("08:00 PM", slot(form, 1).getText().toString());
    }

    /** Opens a new booking form in the store and taps book without picking a slot. */
    private TableReservationActivity bookWithoutASlot(int storeId) throws Exception {
        signIn(storeId);
        TableReservationActivity form = start(TableReservationActivity.class);
        form.findViewById(R.id.txt_book).performClick();
        settle();
        return form;
    }

    @Test
    public void aRefusedBookingKeepsTheFormOpen() throws Exception {
        // Westside has rooms, so booking with no slot picked stops at Pick a time and the form
        // stays open.
        assertFalse(bookWithoutASlot(WESTSIDE).isFinishing());
        assertEquals("Pick a time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoreWithoutRoomsOpensTheFormAndBooksNothing() throws Exception {
        // Store 1 has no rooms: the form still opens, and booking stops at No room to book.
        assertFalse(bookWithoutASlot(1).isFinishing());
        assertEquals("No room to book", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRoomSentWithoutImagesOpensWithAnEmptyPager() throws Exception {
        // Reflection reaches the stub server's room list so that the first room loses its images
        // key before the form loads it.
        Field rooms = ApiServer.class.getDeclaredField("rooms");
        rooms.setAccessible(true);
        ((List<JsonObject>) rooms.get(server)).get(0).remove("images");
        signIn(WESTSIDE);
        TableReservationActivity form = start(TableReservationActivity.class);
        assertTrue(texts(form.findViewById(R.id.room_spinner)).contains("Main Hall"));
        // The room still shows in the spinner, and the missing images key gives an empty pager
        // rather than a failure.
        assertEquals(0, ((ViewPager) form.findViewById(R.id.viewpagerimages)).getAdapter().getCount());
    }

    @Test
    public void aBlankNameAndMobileAreRefusedWithTheirMessages() throws Exception {
        signIn(WESTSIDE);
        TableReservationActivity form = start(TableReservationActivity.class);
        // A lone space still draws Enter name, so whitespace counts as blank.
        form.nameText.setText(" ");
        form.mobileText.setText("");
        form.findViewById(R.id.txt_book).performClick();
        settle();
        assertEquals("Enter name", form.nameText.getError().toString());
        assertEquals("Enter mobile no.", form.mobileText.getError().toString());
        assertFalse(form.isFinishing());
        // The server still holds only its two seeded reservations, which proves that nothing was
        // sent.
        assertEquals(2, api().getReservations(auth(), WESTSIDE, AppHelper.getDeviceId(context)).execute().body()
                .getAsJsonArray("reservations").size());
    }

    @Test
    public void aPendingReservationOpensFilledAndSavesThroughTheUpdate() throws Exception {
        signIn(WESTSIDE);
        // A pending booking is added straight through the API for this device, with 2 guests at
        // 19:00 on DAY and a window seat remark.
        JsonObject added = api().addReservation(auth(), 1, 2, DAY.toString(), "19:00:00", "Alex Carter", "9876543210",
                "alex.carter@example.com", "Window seat", WESTSIDE, AppHelper.getDeviceId(context)).execute().body();
        TableReservationListActivity list = start(TableReservationListActivity.class);
        // The new booking is row 0 of the list, and because it is pending its click starts the
        // form filled in.
        row(list, 0).performClick();
        TableReservationActivity form = start(TableReservationActivity.class, nextStarted());
        assertEquals("Window seat", ((EditText) form.findViewById(R.id.txt_remarks)).getText().toString());
        assertEquals("2", ((TextView) form.findViewById(R.id.txt_guest)).getText().toString());
        // The saved 19:00 matches slot 4, 07:00 PM, so that slot comes up selected.
        assertEquals(Color.WHITE, slot(form, 4).getCurrentTextColor());

        // One plus takes the guests from 2 to 3. Booking then goes through the update, and the
        // list shows the same id with 3 People.
        form.findViewById(R.id.img_plus).performClick();
        settle();
        form.findViewById(R.id.txt_book).performClick();
        settle();
        assertEquals("Reservation updated", ShadowToast.getTextOfLatestToast());
        String shown = texts(start(TableReservationListActivity.class));
        assertTrue(shown, shown.contains("#" + added.getAsJsonObject("reservation").get("id").getAsInt()) && shown.contains("3 People"));
    }

    @Test
    public void onlyAPendingReservationOpensTheForm() throws Exception {
        signIn(WESTSIDE);
        // Row 0 of the seeded list is the confirmed #1, so its click starts nothing.
        row(start(TableReservationListActivity.class), 0).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void cancelAsksFirstThenTheListShowsItCancelled() throws Exception {
        signIn(WESTSIDE);
        TableReservationListActivity list = start(TableReservationListActivity.class);
        // Cancel first asks in an AlertDialog, and only the positive answer cancels.
        row(list, 0).findViewById(R.id.img_cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to cancel this reservation?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(ask.isShowing());
        // After cancelling, row 0 reads Cancelled and its cancel icon is GONE, so the booking
        // cannot be cancelled twice.
        assertTrue(texts(list), texts(row(list, 0)).contains("#1\nCancelled"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_cancel).getVisibility());
    }

    @Test
    public void pastReservationsComeUnderTheirHeader() throws Exception {
        signIn(WESTSIDE);
        // Row 1 begins with the Recent header before #2, so the header is drawn inside the row of
        // the first past booking.
        assertTrue(texts(row(start(TableReservationListActivity.class), 1)).startsWith("Recent\n#2"));
    }

    @Test
    public void answeringNoKeepsTheReservation() throws Exception {
        signIn(WESTSIDE);
        TableReservationListActivity list = start(TableReservationListActivity.class);
        row(list, 0).findViewById(R.id.img_cancel).performClick();
        // The negative answer keeps #1 Confirmed, which is checked on a freshly started list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(texts(start(TableReservationListActivity.class)).contains("#1\nConfirmed"));
    }
}
