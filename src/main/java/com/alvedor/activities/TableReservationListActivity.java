/*
 * Lists the reservations made at the selected store and reloads them every time the activity
 * resumes its fragments, so the list is fresh on first launch and after returning from the booking
 * screen. Reservations are grouped so that pending and confirmed ones come before all others, and
 * each is tagged "new" or "recent" for the adapter. The floating button opens the booking screen
 * with no reservation extra, which means a new booking. When the adapter reports a cancel request,
 * a confirmation dialog sends the cancel call and reloads the list if the server returns an OK
 * status.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alert.dialog.Dialog;
import com.alert.dialog.AlertBuilder;
import com.alert.dialog.ButtonListener;
import com.google.gson.JsonObject;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alvedor.adapter.ReservationAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.model.Reservation;
import com.alvedor.model.Store;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

import java.util.ArrayList;

public class TableReservationListActivity extends BaseActivity2 implements ReservationAdapter.ReservationListener{

    FloatingActionButton addButton;
    RecyclerView reservationsRecycler;
    ReservationAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_reservation_list);

        addButton = findViewById(R.id.flot_add_reservation);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "reservation" extra is added, so TableReservationActivity creates a new
                // booking instead of editing one.
                Intent intent = new Intent(TableReservationListActivity.this, TableReservationActivity.class);
                startActivity(intent);
            }
        });

        reservationsRecycler = findViewById(R.id.recyclerBooking);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        reservationsRecycler.setLayoutManager(manager);
        // The activity is passed twice: once as the context and once as the listener that receives
        // cancel requests.
        adapter = new ReservationAdapter(this, this);
        reservationsRecycler.setAdapter(adapter);
    }

    /**
     * onResumeFragments runs after every resume, including the first one after onCreate, so this
     * single call covers both the first load and each refresh.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        loadReservations();
    }

    /**
     * Fetches the store's reservations with the Bearer token and the device id. On an OK response
     * with a "reservations" array, it orders them and hands the whole list to the adapter. An
     * error or a failure leaves the current list on screen.
     */
    public void loadReservations(){
        Store store = AppHelper.getSelectedStore(this);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        String token = AppHelper.getApiToken(TableReservationListActivity.this);
        String deviceId = AppHelper.getDeviceId(this);
        apiService.getReservations("Bearer "+token,store.getId(), deviceId)
                .enqueue(new ApiCallback<JsonObject>(this, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        JsonObject body = response.body();
                        if(AppHelper.isStatusOk(TableReservationListActivity.this, body)){

                            if(AppHelper.hasValue(body, "reservations")) {
                                // The array is turned back into JSON text and then parsed into
                                // Reservation objects.
                                Reservation[] reservations = AppHelper.fromJson(AppHelper.toJson(body.get("reservations").getAsJsonArray()), Reservation[].class);
                                if (reservations != null) {
                                    // Two buckets keep the server's order within each group. For
                                    // example, completed A, pending B, confirmed C, cancelled D
                                    // becomes B, C, A, D.
                                    ArrayList<Reservation> newReservations = new ArrayList<>();
                                    ArrayList<Reservation> oldReservations = new ArrayList<>();
                                    ArrayList<Reservation> allReservations = new ArrayList<>();
                                    // Pending and confirmed reservations are listed before the others
                                    for(Reservation reservation : reservations){
                                        // Statuses are compared without regard to case, so
                                        // "Pending" and "PENDING" both count as new.
                                        if(reservation.getStatus().equalsIgnoreCase("pending") || reservation.getStatus().equalsIgnoreCase("confirmed")){
                                            reservation.setList_status("new");
                                            newReservations.add(reservation);
                                        }else {
                                            reservation.setList_status("recent");
                                            oldReservations.add(reservation);
                                        }
                                    }
                                    allReservations.addAll(newReservations);
                                    allReservations.addAll(oldReservations);
                                    // The adapter's list is replaced as a whole on every load.
                                    adapter.setReservations(allReservations);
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

    @Override
    public void onCancelRequested(Reservation reservation) {
        new AlertBuilder(this)
                .setTitle("Cancel Reservation!")
                .setMessage("Would you like to cancel this reservation?")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("Yes", new ButtonListener() {

                    @Override
                    public void onClick(Dialog dialog) {

                        ApiService apiService = RetrofitClient.createService(ApiService.class);

                        String token = AppHelper.getApiToken(TableReservationListActivity.this);
                        String deviceId = AppHelper.getDeviceId(TableReservationListActivity.this);

                        // The reservation's id identifies which booking to cancel; the third
                        // argument is sent as null.
                        apiService.cancelReservation("Bearer "+token, reservation.getId(), null, deviceId)
                                .enqueue(new ApiCallback<JsonObject>(TableReservationListActivity.this, false) {
                                    @Override
                                    protected void onSuccess(Response<JsonObject> response) {
                                        JsonObject body = response.body();
                                        if(AppHelper.isStatusOk(TableReservationListActivity.this, body)){
                                            // The list is reloaded only on an OK status, so the
                                            // cancelled entry moves to its new group; on an error
                                            // or a failure the list stays as it was.
                                            loadReservations();
                                        }
                                    }

                                    @Override
                                    protected void onError(Response<JsonObject> response) {

                                    }

                                    @Override
                                    protected void onFailure(Throwable t) {

                                    }
                                });

                        // The dialog closes as soon as the request is queued, without waiting for
                        // the response.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new ButtonListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
