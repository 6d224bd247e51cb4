/*
 * Lets the user pick a spot on a map, fill in contact and address details, and then either hand
 * the address back to the calling screen or send it to the server as a new or updated address. The
 * map camera drives the form. Moving it marks the address as "Locating...". When it stops, the
 * centre point is stored and a reverse-geocode request is scheduled for two seconds later. The
 * addressFetched flag lets an address passed in through the intent survive the first camera stop,
 * after which dragging geocodes again. Place search and, once permission is granted, the last GPS
 * fix move the camera.
 */
package com.alvedor.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.alvedor.base.BaseActivity2;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.model.Address;
import com.alvedor.util.LocationPermissionDialog;
import com.alvedor.util.AppHelper;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity passes itself as the listener to both the map and the LocationManager, so every map
 * and location callback below lands in this one object.
 */
public class NewAddressActivity extends BaseActivity2 implements LocationListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback {


    EditText nameInput, mobileInput, addressInput, landmarkInput, localityInput, otherTypeInput;
    TextView addAddressButton, addressTypeLabel;
    RadioGroup addressTypeGroup;
    RadioButton otherRadioButton;
    PlacesClient placesClient;
    GoogleMap googleMap;
    /**
     * True only while an address passed in through the intent still has to be shown. It makes
     * onMapReady centre on that address instead of asking for location, and the first camera idle
     * clears it.
     */
    boolean addressFetched = false;
    /**
     * Read from the "is_special_order" extra. It decides whether submitAddress returns the address
     * in the result intent or saves it on the server.
     */
    boolean isSpecialOrder;
    /**
     * The address being edited, taken from the intent. When it is non-null, saveAddress sends an
     * update with its id instead of a create.
     */
    Address address;
    /**
     * Set by both camera move callbacks and cleared in onCameraIdle. The delayed geocode task
     * checks it when it fires, so a drag that starts within the two seconds cancels that lookup.
     */
    boolean cameraMoving = false;
    LinearLayout otherTypeLayout;
    ImageView searchAddressButton;
    ImageView discardOtherButton;
    /**
     * Coordinates are kept as strings and sent to the server as they are. They stay "0.0" until a
     * camera idle, a place pick or an edited address sets them, and submitAddress parses them with
     * Double.parseDouble for special orders.
     */
    String latitude = "0.0", longitude = "0.0";
    /**
     * Matched in onActivityResult to pick out the place-search result.
     */
    int autocompleteRequestCode = 1;
    /**
     * Read from the "type" extra and used only to choose the heading text.
     */
    String addressType = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        isSpecialOrder = getIntent().getBooleanExtra("is_special_order", false);
        addressType = getIntent().getStringExtra("type");
        // Places has to be initialized with the key before a client is created and before an
        // autocomplete intent is built.
        Places.initialize(getApplicationContext(),getResources().getString(R.string.google_api_key));
        placesClient = Places.createClient(this);

        addressTypeLabel = findViewById(R.id.lbl_address_type);

        // The match ignores case, so "PICKUP" and "pickup" give the same heading. Any other value,
        // or none, keeps the heading from the layout.
        if(addressType != null && addressType.equalsIgnoreCase("pickup")){
            addressTypeLabel.setText("Set Pickup Location");
        }else if(addressType != null && addressType.equalsIgnoreCase("drop")){
            addressTypeLabel.setText("Set Drop Location");
        }

        otherTypeInput = findViewById(R.id.txt_other);
        otherTypeLayout = findViewById(R.id.layoutOther);
        searchAddressButton =  findViewById(R.id.imgSearchAddress);
        searchAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.LAT_LNG, Place.Field.ADDRESS);

// Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields)
                        .build(NewAddressActivity.this);
                // The chosen place comes back through onActivityResult under
                // autocompleteRequestCode.
                startActivityForResult(intent, autocompleteRequestCode);
            }
        });

        addressTypeGroup = findViewById(R.id.rd_address_type);

        nameInput = findViewById(R.id.txt_name);
        mobileInput = findViewById(R.id.txt_mobile_no);
        addressInput = findViewById(R.id.txt_address);
        localityInput = findViewById(R.id.txt_locality);
        landmarkInput = findViewById(R.id.txt_landmark);
        addAddressButton = findViewById(R.id.add_address_button);
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAddress();
            }
        });

        // googleMap stays null until onMapReady runs, which happens after getMapAsync delivers the
        // map.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // This looks up the same view as addressTypeGroup. Choosing Other hides the radio group
        // and shows the free-text type field in its place.
        RadioGroup rd_address_type = findViewById(R.id.rd_address_type);
        rd_address_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rd_other) {
                    otherTypeLayout.setVisibility(View.VISIBLE);
                    rd_address_type.setVisibility(View.GONE);
                }
            }
        });
        // Home is checked by default. The listener is already attached, but it only reacts to
        // rd_other, so nothing else changes.
        rd_address_type.check(R.id.rd_home);

        otherRadioButton = findViewById(R.id.rd_other);
        // A click listener is needed as well, because tapping Other when it is already checked
        // fires no checked-change event. Without it the text field would not reappear after being
        // discarded.
        otherRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherTypeLayout.setVisibility(View.VISIBLE);
                rd_address_type.setVisibility(View.GONE);
            }
        });


        address = (Address) getIntent().getSerializableExtra("address");
        if(address != null) {
            // Setting the flag here, before the map is ready, makes onMapReady zoom to the stored
            // coordinates and makes the first idle restore the stored address text.
            addressFetched = true;
            setLatLng(String.valueOf(address.getLatitude()), String.valueOf(address.getLongitude()));
            fillAddressFields(address);
            // Calling this after fillAddressFields means name, mobile and type are set from the
            // stored address too. Checking rd_other in there fires the listener above.
            fillFormFields(address);
        }

        discardOtherButton = findViewById(R.id.img_discard_other);
        discardOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the views are swapped back. rd_other stays checked, so submitAddress still
                // reads the text field unless another type is picked.
                otherTypeLayout.setVisibility(View.GONE);
                addressTypeGroup.setVisibility(View.VISIBLE);
            }
        });


    }

    // Map is ready: register camera listeners and center on the known address or the device location.
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The listeners are attached only the first time a map is delivered.
        if(this.googleMap == null) {
            this.googleMap = googleMap;
            this.googleMap.getUiSettings().setZoomControlsEnabled(true);
            this.googleMap.setOnCameraIdleListener(this);
            this.googleMap.setOnCameraMoveStartedListener(this);
            this.googleMap.setOnCameraMoveListener(this);
        }

        // Without an address from the intent, centring depends on location permission. With one,
        // the camera jumps to its coordinates at zoom 17.
        if(!addressFetched) {
            checkLocationPermission();
        }else{
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 17f));
        }
    }


    /**
     * Each call makes a new Timer whose task runs after 2000 ms on the timer's thread and sends
     * the request from there. Earlier tasks are not cancelled. Each one only checks cameraMoving
     * when it fires and geocodes the point it was given.
     */
    public void fetchAddress(final LatLng latLng){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If the user dragged and stopped again within the two seconds, both tasks find
                // cameraMoving false and both send requests.
                if(!cameraMoving) {
                    Log.i("camera>>>", "fetching address");
                    Log.i("camera>>>", (latLng.latitude + "," + latLng.longitude));
                    ApiService service = RetrofitClient.createService(ApiService.class);
                    Call<JsonObject> call = service.reverseGeocode(
                            "Bearer " + AppHelper.getApiToken(NewAddressActivity.this),
                            latLng.latitude,
                            latLng.longitude,
                            AppHelper.getDeviceId(NewAddressActivity.this)
                    );
                    call.enqueue(new ApiCallback<JsonObject>(NewAddressActivity.this, false){

                        @Override
                        protected void onSuccess(Response<JsonObject> response) {
                            Log.i("camera>>>", "fetched address");
                            JsonObject json = response.body();
                            // Fields are filled only when no intent address is pending, the status
                            // is OK and the body has an "address" object. Only address, landmark
                            // and locality change, so name and mobile typed by the user are kept.
                            if(!addressFetched && AppHelper.isStatusOk(NewAddressActivity.this, json) && AppHelper.hasValue(json, "address")){
                                Address address = AppHelper.fromJson(AppHelper.toJson(json.get("address").getAsJsonObject()), Address.class);
                                fillAddressFields(address);

                                // The flag is left false, so every later camera stop geocodes
                                // again.
                                addressFetched = false;
                            }
                        }

                        // Errors and failures are ignored here, so the address field keeps the
                        // "Locating..." text set while the camera moved.
                        @Override
                        protected void onError(Response<JsonObject> response) {

                        }

                        @Override
                        protected void onFailure(Throwable t) {

                        }
                    });
                }
            }
        }, 2000);



    }

    // Camera stopped moving: take the map center as the new position.
    @Override
    public void onCameraIdle()    {
        // The camera target is turned into a screen point and back into a LatLng, which gives the
        // coordinate under the centre of the map.
        Point centerPoint = googleMap.getProjection().toScreenLocation(googleMap.getCameraPosition().target);
        LatLng centerLatLng = googleMap.getProjection().fromScreenLocation(centerPoint);
        cameraMoving = false;
        Log.i("camera>>>", "idle");
        // After onMapReady's move to an intent address, the move callbacks have already written
        // "Locating...". This branch puts the stored address text back and clears the flag, so the
        // next drag geocodes normally.
        if(!addressFetched) {
            latitude = String.valueOf(centerLatLng.latitude);
            longitude = String.valueOf(centerLatLng.longitude);
            setLatLng(latitude,longitude);
            fetchAddress(centerLatLng);
        }else{
            addressFetched = false;
            addressInput.setText(address.getAddress());
        }
    }

    /**
     * It is only reached from checkLocationPermission when both permissions are held, or after the
     * system grants the request.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, nothing happens and the map keeps its default camera.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Updates are asked for every 1 ms and 1 m with this activity as listener.
            // onLocationChanged does nothing, so only the last known fix below ever moves the
            // camera.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, this);
            Log.d("GPS Enabled", "GPS Enabled");
            if (locationManager != null) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // getLastKnownLocation returns null when the device has no earlier GPS fix, and
                // then the camera stays where it is.
                if (location != null) {
                    LatLng latLng  = new LatLng(location.getLatitude(), location.getLongitude());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
                }
            }
        }
    }

    // Camera started moving.
    @Override
    public void onCameraMoveStarted(int i) {
        // Moves made in code also trigger this. For example, after a place pick, the chosen
        // address text is replaced by "Locating..." and then by the reverse-geocoded address at
        // the new centre.
        cameraMoving = true;
        addressInput.setText("Locating...");
        Log.i("camera>>>", "started");
    }

    // Camera is moving.
    @Override
    public void onCameraMove() {
        cameraMoving = true;
        addressInput.setText("Locating...");
        Log.i("camera>>>", "move");
    }

    /**
     * Location updates are received but ignored. These four methods exist only to satisfy
     * LocationListener.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GPS updates startLocationUpdates asked for end with the screen.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Used for both geocode results and intent addresses, and it touches only the three address
     * fields.
     */
    public void fillAddressFields(Address address) {
        addressInput.setText(address.getFormatted_address());
        landmarkInput.setText(address.getLandmark());
        localityInput.setText(address.getLocality());
    }

    public void setLatLng(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * "Home" matches in any case, but "Office" must match exactly. For example, "office" falls to
     * the last branch: rd_other is checked and "office" goes into the text field. A custom type
     * puts the text in the field and then swaps back to the radio group. A null type or "Other"
     * leaves the text field shown with no text.
     */
    public void fillFormFields(Address address) {
        nameInput.setText(address.getName());
        mobileInput.setText(address.getMobile_no());
        String type = address.getType();
        if(type != null && type.equalsIgnoreCase("Home")){
            addressTypeGroup.check(R.id.rd_home);
        }else if(type != null && type.equals("Office")){
            addressTypeGroup.check(R.id.rd_office);
        }else{
            addressTypeGroup.check(R.id.rd_other);
            if(type != null && !type.equalsIgnoreCase("Other")){
                otherTypeInput.setText(address.getType());
                otherTypeLayout.setVisibility(View.GONE);
                addressTypeGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    public void submitAddress() {
        // Reset errors.
        nameInput.setError(null);
        mobileInput.setError(null);
        addressInput.setError(null);

        // Store values at the time of the submit attempt.
        String name = nameInput.getText().toString().trim();
        String mobileNo = mobileInput.getText().toString().trim();
        String streetAddress = addressInput.getText().toString().trim();
        String landmark = landmarkInput.getText().toString().trim();
        String locality = localityInput.getText().toString().trim();
        String type;
        // getCheckedRadioButtonId returns -1 when nothing is checked, which lands in the last
        // branch as "Other".
        int selectedId = addressTypeGroup.getCheckedRadioButtonId();
        if(selectedId == R.id.rd_other) {
            // Text that is only spaces counts as empty and becomes "Other". Non-empty text is sent
            // untrimmed, so " Gym " stays " Gym ".
            if(otherTypeInput.getText().toString().trim().length() > 0) {
                type = otherTypeInput.getText().toString();
            }else {
                type = "Other";
            }
        }else if(selectedId == R.id.rd_home){
            type = "Home";
        }else if(selectedId == R.id.rd_office){
            type = "Office";
        }else{
            type = "Other";
        }

        boolean cancel = false;
        View focusView = null;
        // Only the first empty field among name, mobile and address is flagged. If both name and
        // mobile are empty, only name gets an error. Landmark and locality may be empty.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError("Enter Name");
            focusView = nameInput;
            cancel = true;
        }else if(TextUtils.isEmpty(mobileNo)) {
            mobileInput.setError("Enter Mobile No.");
            focusView = mobileInput;
            cancel = true;
        }else if (TextUtils.isEmpty(streetAddress)) {
            addressInput.setError("Enter Address.");
            focusView = addressInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // A special order builds the Address locally and returns it under "address" with
            // RESULT_OK, so the server is not called. The coordinates are parsed from the stored
            // strings.
            if(isSpecialOrder ) {
                Address address = new Address();
                address.setName(name);
                address.setAddress(streetAddress);
                address.setMobile_no(mobileNo);
                address.setLandmark(landmark);
                address.setLocality(locality);
                address.setType(type);
                address.setLatitude(Double.parseDouble(latitude));
                address.setLongitude(Double.parseDouble(longitude));
                Intent resultIntent = new Intent();
                resultIntent.putExtra("address", address);
                setResult(RESULT_OK, resultIntent);
                finish();
            }else{
                // Any other order goes to the server as a create or an update.
                saveAddress(name, mobileNo,streetAddress,landmark, locality,type, latitude, longitude);
            }

        }
    }



    /**
     * A create call is built every time but only enqueued when there is no address to edit. A
     * Retrofit Call that is never executed sends no request. An edit passes "PUT" and the stored
     * id to updateAddress.
     */
    public void saveAddress(String name, String mobileNo, String address, String landmark, String locality, String type, String latitude, String longitude) {
        ApiService service = RetrofitClient.createService(ApiService.class);
        Call<JsonObject> createcall = service.createAddress(
                "Bearer " + AppHelper.getApiToken(NewAddressActivity.this),
                name,
                mobileNo,
                address,
                landmark,
                locality,
                type,
                latitude,
                longitude,
                AppHelper.getDeviceId(NewAddressActivity.this)
        );
        Call<JsonObject> call;
        if(this.address != null) {
            call = service.updateAddress(
                    "Bearer " + AppHelper.getApiToken(NewAddressActivity.this),
                    "PUT",
                    this.address.getId(),
                    name,
                    mobileNo,
                    address,
                    landmark,
                    locality,
                    type,
                    latitude,
                    longitude,
                    AppHelper.getDeviceId(NewAddressActivity.this)
            );
        }else{
            call = createcall;
        }
        // Both failure and error close the screen with nothing saved locally.
        call.enqueue(new ApiCallback<JsonObject>(this, true) {

            @Override
            protected void onFailure(Throwable t) {
                finish();
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                finish();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject json = response.body();

                // A saved address is also stored through AppHelper.saveAddress before the screen
                // closes. If the status is not OK, the screen stays open.
                if(AppHelper.isStatusOk(NewAddressActivity.this, json) && AppHelper.hasValue(json, "address")){
                    Address address = AppHelper.fromJson(AppHelper.toJson(json.get("address").getAsJsonObject()), Address.class);
                    AppHelper.saveAddress(NewAddressActivity.this, address);
                    finish();
                }
                // Any "message" is shown whether or not the save worked. The application context
                // keeps the toast working after finish.
                if(AppHelper.hasValue(json, "message")){
                    Toast.makeText(getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only place-search results are handled. The address text, coordinates and camera at zoom
        // 17 come from the chosen place, though the camera move then triggers the idle and geocode
        // path.
        if(requestCode == autocompleteRequestCode) {
            if (resultCode == RESULT_OK)  {
                Place place = Autocomplete.getPlaceFromIntent(data);
                addressInput.setText(place.getAddress());
                setLatLng(String.valueOf(place.getLatLng().latitude), String.valueOf(place.getLatLng().longitude));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude), 17f));

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // The error status is read but not acted on, so the form stays as it was.
                Autocomplete.getStatusFromIntent(data);
            }
        }
    }

    public void checkLocationPermission(){
        // Location is used only when both fine and coarse permissions are held. If either is
        // missing, the explanation dialog comes first.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            final LocationPermissionDialog locationPermissionDialog = new LocationPermissionDialog(this) {
                @Override
                protected void onPermissionGranted() {
                    // Request code 123 ties this request to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(NewAddressActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            123);
                }
            };
            locationPermissionDialog.showPermissionDialog();

        } else {

            // Permission has already been granted
            startLocationUpdates();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only grantResults[0], the fine-location result, is checked. An empty array from a
        // cancelled request is skipped by the length test.
        if (requestCode == 123) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                startLocationUpdates();

            }
        }
    }

}
