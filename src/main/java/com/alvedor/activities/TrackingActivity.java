/*
 * Shows live tracking for one order: a map with home, store and runner markers, plus status,
 * runner and delivery-contact text. While the screen is in the foreground, a Timer polls the
 * track-order endpoint every ten seconds. Each poll hops to the main thread, stores the returned
 * runner and status in fields, then calls updateViews, which redraws the text and moves the
 * markers. The map arrives separately through onMapReady, so marker work waits until both the map
 * and poll data exist. onResume starts polling, onPause stops it, and each start builds a fresh
 * TimerTask.
 */
package com.alvedor.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alvedor.model.Order;
import com.alvedor.model.Runner;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

public class TrackingActivity extends AppCompatActivity implements OnMapReadyCallback {

    LinearLayout runnerLayout, runnerAssignLayout;
    GoogleMap map;
    Timer refreshTimer;
    TimerTask refreshTask;
    Order order;
    int runnerId;
    Marker homeMarker,runnerMarker,storeMarker;
    Runner runner;
    TextView orderStatusText,runnerNameText,storeNameText,orderSummaryText;
    LinearLayout storeCallLayout,runnerCallLayout;
    TextView contactNameText,contactAddressText;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread, where views and the map may be touched.
     */
    final Handler handler = new Handler();
    /**
     * Never reset, so it keeps every point included across polls, and the camera bounds only grow
     * to cover all past positions.
     */
    final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Status string from the last successful poll, shown as-is by updateViews.
     */
    String orderStatus = "";


    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracking);

        contactNameText = (TextView) findViewById(R.id.contact_name);
        contactAddressText = (TextView) findViewById(R.id.contact_address);
        runnerAssignLayout = (LinearLayout) findViewById(R.id.runnerAssignLayout);
        runnerLayout = (LinearLayout) findViewById(R.id.runnerLayout);
        storeCallLayout = (LinearLayout) findViewById(R.id.layoutStoreCall);
        storeCallLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Prefers the store mobile number and falls back to the landline; the toast
                // appears only when both are null.
                String mobileNo = order.getStore_mobile_no();
                if (mobileNo == null) {
                    mobileNo = order.getStore_landline_no();
                }

                if (mobileNo != null) {
                    Uri number = Uri.parse("tel:" + mobileNo);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed; if no app resolves the intent,
                    // nothing happens.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    if (callIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(callIntent);
                    }
                } else {
                    Toast.makeText(TrackingActivity.this, "Call not comleted yet", Toast.LENGTH_SHORT).show();
                }


            }
        });

        runnerCallLayout = (LinearLayout) findViewById(R.id.layoutRunnerCall);
        runnerCallLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Does nothing until a poll has supplied a runner that has a mobile number.
                if (runner != null && runner.getMobile_no() != null) {
                    Uri number = Uri.parse("tel:" + runner.getMobile_no());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    if (callIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(callIntent);
                    }
                }

            }
        });
        storeNameText = (TextView) findViewById(R.id.txt_store_name);
        orderSummaryText = (TextView) findViewById(R.id.txt_order_summary);
        orderSummaryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the summary just closes this screen.
                finish();
            }
        });
        orderStatusText = (TextView) findViewById(R.id.txt_order_status);
        runnerNameText = (TextView) findViewById(R.id.txt_runner_name);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady; a poll that finishes before that updates only
        // the text views.
        mapFragment.getMapAsync(this);

        runnerId = getIntent().getIntExtra("runner_id",0);
        // The "order" extra must be present, because the next line and every poll dereference it;
        // a missing "runner_id" reads as 0.
        order = getIntent().getParcelableExtra("order");
        storeNameText.setText(order.getStore_name());


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Only the first map delivered is kept.
        if (this.map == null) {
            this.map = googleMap;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // make a refresh task for orders
        startRefreshing();

    }

    /**
     * start polling
     */
    public void startRefreshing() {
        refreshTimer = new Timer();
        // A TimerTask cannot be scheduled again once it has been scheduled or cancelled, so each
        // start builds a new one.
        createRefreshTask();
        // First poll after 100 ms, then every 10,000 ms, on the Timer's background thread.
        refreshTimer.schedule(refreshTask, 100, 10000);

    }

    /**
     * end refresh
     */
    public void stopRefreshing() {

        if (refreshTimer != null) {
            // Cancelling discards the Timer and its task; nulling the field makes a second call,
            // such as onPause followed by onDestroy, a no-op.
            refreshTimer.cancel();
            refreshTimer = null;
        }

    }

    /**
     * create new refresh worker
     */
    public void createRefreshTask() {

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Post to handler
                handler.post(new Runnable() {
                    public void run() {

                        AppHelper.getSelectedStore(TrackingActivity.this);

                        ApiService service = RetrofitClient.createService(ApiService.class);
                        // Sends the stored API token as a Bearer header, along with the order id
                        // and device id; the response arrives asynchronously in the callback
                        // below.
                        service.trackOrder("Bearer " + AppHelper.getApiToken(TrackingActivity.this), order.getId(),AppHelper.getDeviceId(TrackingActivity.this))
                                .enqueue(new ApiCallback<JsonObject>(TrackingActivity.this, false) {

                            @Override
                            protected void onSuccess(Response<JsonObject> response) {
                                final JsonObject json = response.body();
                                if (AppHelper.isStatusOk(TrackingActivity.this, json)) {
                                    // When the response has no "runner" entry, the previously
                                    // stored runner is kept, so a runner once shown stays shown.
                                    if (AppHelper.hasValue(json, "runner")) {
                                        runner= AppHelper.fromJson(AppHelper.toJson(json.get("runner").getAsJsonObject()), Runner.class);
                                    }
                                    orderStatus = json.get("order_status").getAsString();
                                    // The status is replaced on each successful poll, and then the
                                    // whole screen is redrawn from the fields.
                                    updateViews();
                                }
                            }

                            // Errors and network failures are ignored; the next tick simply tries
                            // again.
                            @Override
                            protected void onError(Response<JsonObject> response) {
                            }

                            @Override
                            protected void onFailure(Throwable t) {
                            }
                        });

                    }
                });
            }
        };
    }

    /**
     * Redraws the status and runner panels, places or moves the markers, fits the camera and fills
     * in the delivery contact; only a successful poll calls it.
     */
    private void updateViews() {

        orderStatusText.setText(orderStatus);
        // Exactly one of the two panels is visible: runner details once a runner is assigned,
        // otherwise the waiting panel.
        if (runner != null) {
            runnerNameText.setText(runner.getName()+" is delivery boy of your order");
            runnerLayout.setVisibility(View.VISIBLE);
            runnerAssignLayout.setVisibility(View.GONE);
        } else {
            runnerLayout.setVisibility(View.GONE);
            runnerAssignLayout.setVisibility(View.VISIBLE);
        }


        // The home marker is created once, and only when both coordinates are present and the map
        // has been delivered (a poll can answer first). The coordinates are strings parsed to
        // doubles.
        if (homeMarker == null && map != null && order.getLatitude() != null && order.getLongitude() != null) {
            homeMarker = map.addMarker(new MarkerOptions().title("Order").position(new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude()))));
            homeMarker.setIcon(AppHelper.createMarkerIcon(this, "home_marker", 90, 120));
        }

        // Runs on every poll, including the one that just created the marker, so the home point is
        // in the bounds whenever homeMarker exists.
        if (homeMarker != null && order.getLatitude() != null && order.getLongitude() != null) {
            homeMarker.setPosition(new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude())));
            boundsBuilder.include(new LatLng(Double.parseDouble(order.getLatitude()), Double.parseDouble(order.getLongitude())));
        }

        if (storeMarker == null && map != null && order.getStore_latitude() != null && order.getStore_longitude() != null) {
            storeMarker = map.addMarker(new MarkerOptions().title("Order").position(new LatLng(Double.parseDouble(order.getStore_latitude()), Double.parseDouble(order.getStore_longitude()))));
            storeMarker.setIcon(AppHelper.createMarkerIcon(this, "restaurant_marker", 90, 120));
        }

        if (storeMarker != null && order.getStore_latitude() != null && order.getStore_longitude() != null) {
            storeMarker.setPosition(new LatLng(Double.parseDouble(order.getStore_latitude()), Double.parseDouble(order.getStore_longitude())));
            boundsBuilder.include(new LatLng(Double.parseDouble(order.getStore_latitude()), Double.parseDouble(order.getStore_longitude())));
        }


        // the runner marker can only be placed once a runner is assigned and the map delivered
        if (runner != null && map != null) {
            // The first poll with a runner only creates the marker; rotation and inclusion in the
            // bounds start from the next poll.
            if (runnerMarker == null) {
                runnerMarker = map.addMarker(new MarkerOptions().title("Runner").position(new LatLng(runner.getLatitude(), runner.getLongitude())));
                runnerMarker.setIcon(AppHelper.createMarkerIcon(this, "del_boy", 60, 80));
            }else {
                runnerMarker.setPosition(new LatLng(runner.getLatitude(), runner.getLongitude()));
                // getAngle is cast to float for the marker rotation in degrees.
                runnerMarker.setRotation((float)runner.getAngle());
                boundsBuilder.include(new LatLng(runner.getLatitude(), runner.getLongitude()));
            }
        }

        // Pixels kept between the fitted bounds and the map edges.
        int padding = 220;

        // The camera moves only when both the home and runner markers exist; build() needs at
        // least one included point, which the home branch above has supplied.
        if (homeMarker != null && runnerMarker != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
            map.animateCamera(cameraUpdate);
        }

        // Shows the shipping name followed by the mobile number in parentheses, as "name
        // (mobile)".
        contactNameText.setText(order.getShipping_name()+" ("+order.getShipping_mobile_no()+")");
        String address = order.getShipping_address();
        // Landmark and locality are appended only when non-null; for example, address "12 Main St"
        // with locality "Eastside" and no landmark gives "12 Main St, Eastside".
        if(order.getShipping_landmark() != null){
            address=address+", "+order.getShipping_landmark();
        }
        if(order.getShipping_locality() != null){
            address=address+", "+order.getShipping_locality();
        }

        contactAddressText.setText(address);


    }


    @Override
    public void onPause() {
        super.onPause();

        // Polling stops whenever the screen leaves the foreground, and onResume restarts it.
        stopRefreshing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopRefreshing();
    }

    /**
     * Same dial flow as the click listeners, for a given number.
     */
    public void dialPhone(String mobileNo) {

        Uri number = Uri.parse("tel:" + mobileNo);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        if (callIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // For request code 123, a granted first result dials the runner when the number is
            // non-blank after trimming; a denied or empty result shows a toast. Other codes are
            // ignored.
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (runner != null && runner.getMobile_no() != null) {
                        if (runner.getMobile_no() != null && runner.getMobile_no().trim().length() > 0) {
                            dialPhone(runner.getMobile_no());
                        }
                    }
                } else {
                    Toast.makeText(this, "Your call could not completed yet", Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
    }

}
