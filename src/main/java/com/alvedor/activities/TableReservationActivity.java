/*
 * Runs a screen for booking a table, or for editing the reservation passed in the intent under
 * "reservation". onCreate wires the views, fills the form once and then requests the store's
 * rooms. Picking a room shows its images and requests its time slots for the current guest count
 * and date. Changing the date or the guest count requests the slots again for the selected room.
 * The fields reservationDate, guestCount, selectedRoom and selectedTime are shared by the slot
 * request and the booking request, so whatever they hold when "book" is tapped is what gets sent.
 */
package com.alvedor.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.ImageSliderAdapter;
import com.alvedor.adapter.RoomSpinnerAdapter;
import com.alvedor.adapter.TimeSlotAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.model.Customer;
import com.alvedor.model.Reservation;
import com.alvedor.model.Room;
import com.alvedor.model.Store;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;
import com.alvedor.util.RecyclerItemTouchListener;

import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TableReservationActivity extends BaseActivity2 implements View.OnClickListener{

    /**
     * The reservation being edited, or null for a new booking. It decides where fillForm takes its
     * values from, whether submitBooking updates or adds, and whether the screen closes after a
     * successful submit.
     */
    Reservation reservation;
    TextView pickDateView, dateText, guestCountText,guestsNameText, bookText,
            nameText, mobileText, emailText;
    ImageView plusButton, minusButton, editImage;
    View lineName, lineMobile, lineEmail;
    ViewPager imagesPager;
    EditText remarksEdit;
    RecyclerView slotsRecycler;
    /**
     * Holds the picked date. onCreate clears the hour, minute and second, and the date picker
     * changes only the year, month and day, so only the date part is ever formatted.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Starts at 1 and is never lowered below 1 by the minus button. The plus button has no upper
     * limit, and fillForm may replace the value with the reservation's count.
     */
    int guestCount = 1;
    /**
     * apiDateFormat gives the yyyy-MM-dd form sent to the server. displayDateFormat gives the
     * short label shown on screen, which in an English locale looks like "Mon, 05 Feb".
     */
    SimpleDateFormat apiDateFormat, displayDateFormat;
    /**
     * The date in yyyy-MM-dd form, used by both the slot request and the booking request. onCreate
     * and the date picker derive it from calendar, while fillForm copies it straight from the
     * reservation.
     */
    String reservationDate;
    /**
     * Null until a slot is tapped or fillForm copies the reservation's from_time. Reloading the
     * slots never clears it; it is only passed back to the adapter, which uses it to highlight a
     * slot.
     */
    private String selectedTime;
    Room selectedRoom;
    /**
     * Backs the room spinner in the same order, so a spinner position is also an index into this
     * array.
     */
    Room[] rooms;
    /**
     * The slot list most recently given to slotAdapter. It is replaced by both loadTimeslots and
     * the response to a booking, and a tapped position is looked up in it.
     */
    String[] timeslots;
    Spinner roomSpinner;
    TimeSlotAdapter slotAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_reservation);

        reservation = (Reservation) getIntent().getSerializableExtra("reservation");

        bookText = findViewById(R.id.txt_book);
        lineName = findViewById(R.id.line_name);
        lineMobile = findViewById(R.id.line_mobile);
        lineEmail = findViewById(R.id.line_email);
        editImage = findViewById(R.id.img_edit);
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editImage.setVisibility(View.GONE);
                lineName.setVisibility(View.VISIBLE);
                lineMobile.setVisibility(View.VISIBLE);
                lineEmail.setVisibility(View.VISIBLE);
            }
        });
        bookText.setOnClickListener(this);
        nameText = findViewById(R.id.txt_name);
        mobileText = findViewById(R.id.txt_mobile);
        emailText = findViewById(R.id.txt_email);
        // Zeroing the time of day means the formatted date depends only on the day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat("EEE, dd MMM");
        // The default reservation date is today, in API form.
        reservationDate = apiDateFormat.format(calendar.getTime());

        remarksEdit = findViewById(R.id.txt_remarks);

        pickDateView = findViewById(R.id.txt_pick_date);
        pickDateView.setOnClickListener(this);


        guestsNameText = findViewById(R.id.txt_guests_name);
        plusButton = findViewById(R.id.img_plus);
        plusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        // The plus button is always drawn as selected, because adding a guest is always possible.
        plusButton.setSelected(true);

        minusButton = findViewById(R.id.img_minus);
        minusButton.setOnClickListener(this);


        dateText = findViewById(R.id.txt_date);
        dateText.setText(displayDateFormat.format(calendar.getTime()));

        guestCountText = findViewById(R.id.txt_guest);
        // The count is turned into a String first, because passing a bare int to setText would be
        // treated as a resource id.
        guestCountText.setText(""+guestCount);

        roomSpinner = findViewById(R.id.room_spinner);
        roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight onto rooms, because the spinner's adapter was built
                // from that same array.
                selectedRoom = rooms[position];
                // A room sent without images shows an empty pager.
                showRoomImages(selectedRoom.getImages() != null ? selectedRoom.getImages() : new String[0]);
                // The slots depend on the room, guestCount and reservationDate together.
                loadTimeslots(selectedRoom.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imagesPager = findViewById(R.id.viewpagerimages);

        slotsRecycler = findViewById(R.id.recyclerViewSlot);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Slots are laid out in one horizontal row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        slotsRecycler.setLayoutManager(manager);
        slotsRecycler.setItemAnimator(new DefaultItemAnimator());
        slotAdapter = new TimeSlotAdapter(this);
        slotsRecycler.setAdapter(slotAdapter);

        slotsRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this,
                new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position indexes timeslots, which is the array the adapter is
                        // currently showing. Passing the chosen string back makes the adapter
                        // redraw with that slot highlighted.
                        selectedTime = timeslots[position];
                        slotAdapter.updateSlots(timeslots, selectedTime);
                    }
                }));

        // Filled once: the loads below must not undo what the user changes. A saved from_time is
        // highlighted as soon as its slots load.
        fillForm();
        loadRooms();
    }

    /**
     * Fetches the rooms of the selected store. The first room, if there is one, becomes selected,
     * and its images are shown and its slots requested only if it has at least one image.
     */
    public void loadRooms(){
        // The request needs the selected store's id, the API token sent as a Bearer header, and
        // the device id; loadTimeslots and submitBooking build the same three values.
        Store store = AppHelper.getSelectedStore(this);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        String token = AppHelper.getApiToken(TableReservationActivity.this);
        String deviceId = AppHelper.getDeviceId(this);
        apiService.getRooms("Bearer "+token, store.getId(), deviceId)
                .enqueue(new ApiCallback<JsonObject>(this, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        JsonObject body = response.body();
                        if(AppHelper.isStatusOk(TableReservationActivity.this, body)){

                            if(AppHelper.hasValue(body, "rooms")) {
                                // The rooms array is turned back into JSON text and then parsed
                                // into Room objects through AppHelper.
                                rooms = AppHelper.fromJson(AppHelper.toJson(body.get("rooms").getAsJsonArray()), Room[].class);
                                if (rooms != null && rooms.length > 0) {
                                    RoomSpinnerAdapter adapter = new RoomSpinnerAdapter(TableReservationActivity.this, rooms);
                                    // Once set, this adapter's positions line up with rooms, and
                                    // the spinner's selection listener relies on that.
                                    roomSpinner.setAdapter(adapter);
                                    selectedRoom = rooms[0];
                                    if(selectedRoom.getImages() != null && selectedRoom.getImages().length > 0) {
                                        showRoomImages(selectedRoom.getImages());
                                        loadTimeslots(selectedRoom.getId());
                                    }
                                }
                            }
                        }
                    }

                    // On an error response or a network failure nothing happens, so the spinner
                    // stays empty and selectedRoom stays null.
                    @Override
                    protected void onError(Response<JsonObject> response) {

                    }

                    @Override
                    protected void onFailure(Throwable t) {

                    }
                });
    }

    /**
     * Requests the slots for the given room, for the current guestCount (sent as text) and for
     * reservationDate at the selected store. On an OK response it replaces timeslots and redraws
     * the row, keeping selectedTime highlighted. It is called on a room pick, on a new date and on
     * each guest count change.
     */
    public void loadTimeslots(int roomId){
        Store store = AppHelper.getSelectedStore(this);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        String token = AppHelper.getApiToken(TableReservationActivity.this);
        String deviceId = AppHelper.getDeviceId(this);
        apiService.getTimeslots("Bearer "+token, roomId, String.valueOf(guestCount),reservationDate, store.getId(), deviceId)
                .enqueue(new ApiCallback<JsonObject>(this, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        JsonObject body = response.body();
                        if(AppHelper.isStatusOk(TableReservationActivity.this, body)){

                            if(AppHelper.hasValue(body, "timeslots")) {
                                timeslots = AppHelper.fromJson(AppHelper.toJson(body.get("timeslots").getAsJsonArray()), String[].class);
                                if (timeslots != null) {
                                    // The current selectedTime is passed even when it is not in
                                    // the new list; the adapter decides what to highlight.
                                    slotAdapter.updateSlots(timeslots, selectedTime);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onError(Response<JsonObject> response) {

                    }

                    @Override
                    protected void onFailure(Throwable t) {

                    }
                });
    }

    /**
     * Clears the pager's existing pages before giving it a new adapter for the room's images, and
     * then shows the first image.
     */
    public void showRoomImages(String[] images){
        imagesPager.removeAllViews();
        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(this, images);
        imagesPager.setAdapter(imageSliderAdapter);
        imagesPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.txt_pick_date :
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker gives a zero-based month, the same as Calendar.MONTH, so the
                        // values go straight into calendar. The time fields cleared in onCreate
                        // are left untouched.
                        calendar.set(year, month, dayOfMonth);
                        reservationDate = apiDateFormat.format(calendar.getTime());
                        dateText.setText(displayDateFormat.format(calendar.getTime()));
                        // Slots are requested again only once a room exists; before the rooms
                        // load, only the date label changes.
                        if (selectedRoom != null) loadTimeslots(selectedRoom.getId());

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // The picker opens on the date that calendar currently holds.
                datePickerDialog.show();
                break;

            case R.id.img_plus:
                guestCount++;
                guestCountText.setText(""+guestCount);
                // updateGuestLabel keeps the singular or plural label and the state of the minus
                // button in step with the new count.
                updateGuestLabel(guestCount);
                if (selectedRoom != null) loadTimeslots(selectedRoom.getId());
                break;

            case R.id.img_minus:
                // At 1 the count stays 1, yet the label is still redrawn and the slots are still
                // requested again.
                if(guestCount >1){
                    guestCount--;
                }
                guestCountText.setText(""+guestCount);
                updateGuestLabel(guestCount);
                if (selectedRoom != null) loadTimeslots(selectedRoom.getId());
                break;

            case R.id.txt_book:

                // Only name and mobile are required here. Email, remarks and the chosen slot are
                // not checked before submitting.
                boolean cancel = false;
                View focusView = null;

                // Reset errors.
                nameText.setError(null);
                mobileText.setError(null);

                String name = nameText.getText().toString().trim();
                String mobile = mobileText.getText().toString().trim();


                // Both checks always run, so two empty fields show two errors at once. When both
                // are empty, focus goes to mobile.
                if (TextUtils.isEmpty(name)) {
                    nameText.setError("Enter name");
                    focusView = nameText;
                    cancel = true;
                }

                if (TextUtils.isEmpty(mobile) ) {
                    mobileText.setError("Enter mobile no.");
                    focusView = mobileText;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't submit and focus the last
                    // form field with an error
                    focusView.requestFocus();
                } else {

                    submitBooking();
                }

                break;
        }
    }

    /**
     * Without a reservation, the fields come from the customer stored under "customer". With one,
     * every field is overwritten from it, and the saved from_time becomes the selected slot.
     */
    public void fillForm(){

        // With no reservation, the form is filled from the Customer object stored under
        // "customer", and loadObject is given null as its default.
        if(reservation == null) {
            Customer customer = PreferenceHelper
                    .loadObject(Customer.class, this, "customer", null);

            nameText.setText(customer.getName());
            emailText.setText(customer.getEmail());
            mobileText.setText(customer.getMobile_no());
        }else{

            remarksEdit.setText(reservation.getRemarks());

            // The saved count replaces the default of 1, and the label and buttons are redrawn to
            // match it.
            guestCount = reservation.getGuest_count();
            guestCountText.setText(""+guestCount);
            updateGuestLabel(guestCount);

            // The saved date is expected in yyyy-MM-dd form and is converted to the display
            // pattern for the label. calendar is not changed here, so the date picker still opens
            // on today.
            reservationDate = reservation.getReservation_date();
            dateText.setText(AppHelper.formatDate(reservation.getReservation_date(), "yyyy-MM-dd", "EEE, dd MMM"));

            // The saved from_time is highlighted once the first slot list loads.
            selectedTime = reservation.getFrom_time();

            nameText.setText(reservation.getName());
            emailText.setText(reservation.getEmail());
            mobileText.setText(reservation.getMobile_no());

        }

    }

    /**
     * Picks the singular or plural label and enables the minus button only when a guest can be
     * removed. For example, 2 gives " Guests" with minus selected, and 1 gives " Guest" with minus
     * unselected.
     */
    public void updateGuestLabel(int guestCount){
        if(guestCount > 1){
            guestsNameText.setText(" Guests");
            plusButton.setSelected(true);
            minusButton.setSelected(true);
        }else {
            guestsNameText.setText(" Guest");
            plusButton.setSelected(true);
            minusButton.setSelected(false);
        }
    }

    /**
     * Sends every form field. selectedRoom comes from the room list, and selectedTime comes from a
     * tapped slot or the reservation. Without a room (none loaded yet, or none at all) nothing is
     * sent.
     */
    public void submitBooking(){

        // selectedRoom stays null until loadRooms receives at least one room.
        if (selectedRoom == null) {
            Toast.makeText(getApplicationContext(), "No room to book", Toast.LENGTH_SHORT).show();
            return;
        }

        Store store = AppHelper.getSelectedStore(this);

        ApiService apiService = RetrofitClient.createService(ApiService.class);

        // Name, mobile, email and remarks go out as typed, without the trimming used in
        // validation. selectedTime may still be null if no slot was tapped and there is no
        // reservation.
        String token = AppHelper.getApiToken(TableReservationActivity.this);
        String deviceId = AppHelper.getDeviceId(this);

        // An existing reservation is updated, otherwise a new one is created
        (reservation != null
                ? apiService.updateReservation("Bearer "+token,
                    reservation.getId(),
                    selectedRoom.getId(),
                    guestCount,
                    reservationDate,
                    selectedTime,
                    nameText.getText().toString(),
                    mobileText.getText().toString(),
                    emailText.getText().toString(),
                    remarksEdit.getText().toString(),
                    store.getId(),
                    deviceId)
                : apiService.addReservation("Bearer "+token,
                    selectedRoom.getId(),
                    guestCount,
                    reservationDate,
                    selectedTime,
                    nameText.getText().toString(),
                    mobileText.getText().toString(),
                    emailText.getText().toString(),
                    remarksEdit.getText().toString(),
                    store.getId(),
                    deviceId)).enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                // The status check runs twice: once here for the slot refresh and once below to
                // decide on closing.
                JsonObject body = response.body();
                if(AppHelper.isStatusOk(TableReservationActivity.this, body)){

                    // The booking response may carry a fresh slot list, which is shown with the
                    // current selection kept.
                    if(AppHelper.hasValue(body, "timeslots")) {
                        timeslots = AppHelper.fromJson(AppHelper.toJson(body.get("timeslots").getAsJsonArray()), String[].class);
                        if (timeslots != null) {
                            slotAdapter.updateSlots(timeslots, selectedTime);
                        }
                    }
                }

                // A server message is shown whether or not the status was OK, so a refused booking
                // still shows its reason.
                if(AppHelper.hasValue(body, "message")) {
                    Toast.makeText(getApplicationContext(), body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }

                // A new booking closes the screen once the server takes it; a refused one stays
                // open with what was typed. An edited one stays open with its refreshed slots.
                if(reservation == null && AppHelper.isStatusOk(TableReservationActivity.this, body)) {
                    finish();
                }
            }

            // On an error response or a network failure nothing is shown and the form keeps what
            // was typed.
            @Override
            protected void onError(Response<JsonObject> response) {

            }

            @Override
            protected void onFailure(Throwable t) {

            }
        });

    }
}
