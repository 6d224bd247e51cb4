/*
 * Lets the user pick a store from a list of stores near them, or from a name search over all
 * stores, and shows a row of promotional banners above the list. The stores come from AppHelper,
 * and the banners from a preference cache that loadBanners then refreshes from the API. Each time
 * the activity resumes, it redraws the address header and either asks for location permission or
 * filters at once. filterStores measures distance from the saved address, or else from the last
 * GPS fix, and rebuilds the list adapter. A tapped store is saved through AppHelper and the cart
 * is refreshed before the activity moves on.
 */
package com.alvedor.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alvedor.adapter.BannerAdapter;
import com.alvedor.adapter.StoreListAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.fragments.HomeFragment;
import com.alvedor.model.Address;
import com.alvedor.model.Banner;
import com.alvedor.model.Store;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;
import com.alvedor.util.LocationPermissionDialog;
import com.alvedor.util.PreferenceHelper;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

/**
 * Implements LocationListener only so that it can be passed to requestLocationUpdates; positions
 * are read through getLastKnownLocation, not from the callbacks.
 */
public class StoreChooserActivity extends BaseActivity2 implements LocationListener {

    public ListView storeListView;
    /**
     * All known stores, read once in onCreate; both the nearby pass and the search pass iterate
     * this array.
     */
    Store[] stores;
    /**
     * Stores whose names contain the current query, rebuilt on each non-empty search.
     */
    ArrayList<Store> filteredStores;
    EditText searchInput;
    RecyclerView horizontalRecyclerView;
    Banner[] banners;
    BannerAdapter bannerAdapter;
    LinearLayout addressLayout, offerLayout;
    TextView addressTypeText, landmarkText;
    LinearLayout recyclerViewLayout, headerLayout;
    ImageView searchCloseButton;
    RelativeLayout noLocationLayout;
    TextView editLocationText;
    FloatingTextButton specialOrderButton;
    /**
     * The last query passed to filterStores, kept so that onResume, the permission paths and the
     * search close button can reapply it.
     */
    String searchQuery = "";
    /**
     * Reused list, cleared at the start of every filterStores call and handed to the adapter when
     * there is no query.
     */
    List<Store> nearbyStores = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Clearing the translucent flag and drawing the bar background lets the white colour below
        // take effect; the light-status-bar flag then switches to dark icons so they stay visible
        // on white.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_store_chooser);
        specialOrderButton = findViewById(R.id.btn_special_order);
        // The special-order button appears only when AppHelper reports a special store.
        if (AppHelper.hasSpecialStore(StoreChooserActivity.this)) {
            specialOrderButton.setVisibility(View.VISIBLE);
        } else {
            specialOrderButton.setVisibility(View.GONE);
        }
        specialOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreChooserActivity.this, SpecialOrderActivity.class);
                startActivity(intent);
            }
        });
        searchCloseButton = findViewById(R.id.img_search_close);
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires the TextWatcher, which filters once; resetting
                // searchQuery and filtering again leaves the nearby list shown either way.
                searchInput.setText("");
                searchQuery = "";
                filterStores(searchQuery);
            }
        });
        noLocationLayout = findViewById(R.id.noLocationFoundLayout);
        editLocationText = findViewById(R.id.txt_edit_location);
        editLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreChooserActivity.this, AddressListActivity.class);
                startActivity(intent);
            }
        });
        recyclerViewLayout = findViewById(R.id.recyclerViewLayout);
        headerLayout = findViewById(R.id.layoutHeader);
        // A show_stores value of "0" hides the banner strip and header; the same flag decides
        // later whether a store tap opens MainActivity or just finishes.
        if (getResources().getString(R.string.show_stores).equals("0")) {
            recyclerViewLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
        }
        addressTypeText = findViewById(R.id.txt_address_type);
        landmarkText = findViewById(R.id.txt_landmark);
        addressLayout = findViewById(R.id.linearAddress);
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreChooserActivity.this, AddressListActivity.class);
                startActivity(intent);
            }
        });
        offerLayout = findViewById(R.id.linearOffer);
        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreChooserActivity.this, OffersActivity.class);
                startActivity(intent);
            }
        });
        horizontalRecyclerView = findViewById(R.id.horizontal_recycler_view);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(StoreChooserActivity.this, LinearLayoutManager.HORIZONTAL, false);
        horizontalRecyclerView.setLayoutManager(horizontalLayoutManager);
        bannerAdapter = new BannerAdapter(StoreChooserActivity.this);
        horizontalRecyclerView.setAdapter(bannerAdapter);
        searchInput = findViewById(R.id.edit_store_search);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, so the adapter is rebuilt for each character typed;
                // the close button shows only while there is text.
                filterStores(String.valueOf(s));
                if (s == null || s.toString().length() == 0) {
                    searchCloseButton.setVisibility(View.GONE);
                } else {
                    searchCloseButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        storeListView = findViewById(R.id.storeList);
        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The chosen store is saved before the cart is refreshed, so the refresh sees the
                // new store.
                AppHelper.saveStore(StoreChooserActivity.this, (Store) adapterView.getItemAtPosition(position));
                CartManager cartManager = new CartManager(StoreChooserActivity.this);
                cartManager.refreshCart();

                if (getResources().getString(R.string.show_stores).equals("1")) {
                    Intent intent = new Intent(StoreChooserActivity.this, MainActivity.class);
                    startActivity(intent);
                } else
                    finish();
            }
        });

        stores = AppHelper.getStores(this);
        // Banners cached by an earlier loadBanners are shown at once, and the network call below
        // may replace them.
        banners = PreferenceHelper.loadObject(Banner[].class, this, "banners", null);
        if (banners != null)
            bannerAdapter.setBanners(Arrays.asList(banners));

        loadBanners();
        handleLaunchIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the special flag each time this screen comes back into view.
        AppHelper.setSpecial(this, false);

        Address address = AppHelper.getAddress(this);
        if (address != null) {
            addressTypeText.setText(address.getType());
            // With no landmark, the view is hidden; nothing in this class makes it visible again.
            if (address.getLandmark() != null)
                landmarkText.setText(address.getLandmark());
            else
                landmarkText.setVisibility(View.GONE);
        } else {
            // Placeholder text when no address is saved.
            addressTypeText.setText("No Address");
            landmarkText.setText("Select Address");
        }

        // Without a saved address, the list depends on GPS, so permission is checked first; that
        // path ends in filterStores whether permission is held or the dialog is declined.
        if (AppHelper.getAddress(this) == null) {
            checkLocationPermission();
        } else
            filterStores(searchQuery);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the GPS updates distanceFromGps asked for; onResume filters, and so asks, again.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }


    /**
     * A store counts as nearby when its distance in km is non-zero, below its service area and its
     * id is not 100. For example, 2.5 km from a store with service area 3 adds it, while a
     * distance of 0, meaning no position, never does. An empty query lists the nearby stores. A
     * non-empty query lists every store whose name contains it, ignoring case, whether or not the
     * store is nearby.
     */
    public void filterStores(String query) {
        nearbyStores.clear();
        for (Store store : stores) {
            // This is called once per store. While GPS is on and permission is held, each call
            // registers this activity for location updates again, until onPause.
            float distance = distanceFromGps(store);

            // A saved address takes precedence over the GPS position
            if (AppHelper.getAddress(this) != null)
                distance = distanceToStore(this, store, AppHelper.getAddress(this).getLatitude(), AppHelper.getAddress(this).getLongitude());
            // Because 0 is excluded, a user whose saved address lies exactly at a store's
            // coordinates is not matched to that store either.
            if (distance != 0 && store.getService_area() > distance && store.getId() != 100) {
                nearbyStores.add(store);
            }
        }

        // A search lists its matches from all stores, so the list shows even with none nearby.
        if (nearbyStores.size() > 0 || query.length() > 0) {
            storeListView.setVisibility(View.VISIBLE);
            noLocationLayout.setVisibility(View.GONE);
        } else {
            storeListView.setVisibility(View.GONE);
            noLocationLayout.setVisibility(View.VISIBLE);
        }

        searchQuery = query;
        // The nearby list is always computed, but it is used only when the query is empty.
        if (stores != null && searchQuery.length() == 0) {
            StoreListAdapter adapter = new StoreListAdapter(this, nearbyStores);
            storeListView.setAdapter(adapter);
        } else if (stores != null) {
            filteredStores = new ArrayList<>();
            for (Store store : stores) {
                if (searchQuery.length() > 0 && store.getName().toLowerCase().contains(searchQuery.toLowerCase()))
                    filteredStores.add(store);
            }

            StoreListAdapter adapter = new StoreListAdapter(this, filteredStores);
            storeListView.setAdapter(adapter);
        }
    }


    /**
     * Fetches banners with the bearer token and device id. A valid response updates the adapter
     * and caches the raw JSON array. A response that fails the status check or lacks a banners key
     * clears the cache. Network failures and error responses leave both the cache and the
     * displayed banners unchanged.
     */
    public void loadBanners() {

        ApiService apiService = RetrofitClient.createService(ApiService.class);


        apiService.getBanners("Bearer " + AppHelper.getApiToken(StoreChooserActivity.this), AppHelper.getDeviceId(this))
                .enqueue(new ApiCallback<JsonObject>(this, true, false) {
                    @Override
                    protected void onFailure(Throwable t) {

                    }

                    @Override
                    protected void onSuccess(Response<JsonObject> response) {

                        JsonObject jsonObject = response.body();
                        if (AppHelper.isStatusOk(StoreChooserActivity.this, jsonObject)
                                && AppHelper.hasValue(jsonObject, "banners")) {
                            JsonArray bannersJson = jsonObject.get("banners").getAsJsonArray();
                            // The array is round-tripped through JSON text into Banner objects,
                            // while the raw JsonArray is what gets cached, matching the Banner[]
                            // type that onCreate loads.
                            banners = AppHelper.fromJson(AppHelper.toJson(bannersJson), Banner[].class);
                            PreferenceHelper.saveObject(StoreChooserActivity.this, "banners", bannersJson);
                            bannerAdapter.setBanners(Arrays.asList(banners));
                        } else {
                            PreferenceHelper.saveObject(StoreChooserActivity.this, "banners", null);
                        }
                    }

                    @Override
                    protected void onError(Response<JsonObject> response) {


                    }
                });

    }


    /**
     * Left empty because distanceFromGps reads getLastKnownLocation on demand rather than keeping
     * the pushed fixes.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Returns the distance in km from the last GPS fix to the store, or 0 when GPS is off, neither
     * location permission is held, or there is no fix yet. For example, 2500 m from
     * distanceBetween gives 2.5.
     */
    public float distanceFromGps(Store store) {

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // Returns 0 only when both fine and coarse permission are missing; holding either one
            // lets execution continue.
            if (ActivityCompat.checkSelfPermission(StoreChooserActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(StoreChooserActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return 0;
            } else {
                // Registers with a minimum interval of 1 ms and a minimum distance of 1 m; the
                // same listener is removed in onPause.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, StoreChooserActivity.this);
            }
            Log.d("GPS Enabled", "GPS Enabled");
            Location location = null;
            if (locationManager != null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    float[] results = new float[1];
                    Location.distanceBetween(store.getLatitude(), store.getLongitude(),
                            location.getLatitude(), location.getLongitude(), results);

                    return results[0] / 1000;
                }
            }
        }

        return 0;


    }

    /**
     * Straight-line distance in km between the store and the given coordinates; the context
     * argument is not read.
     */
    public static float distanceToStore(Context context, Store store, double lat, double lng) {
        float[] results = new float[1];
        Location.distanceBetween(store.getLatitude(), store.getLongitude(),
                lat, lng, results);

        return results[0] / 1000;
    }


    /**
     * Filters straight away only when both fine and coarse permission are granted. Otherwise the
     * custom dialog runs first: accepting it launches the system request with code 123, and
     * declining it filters without GPS. In that case every distance is 0 unless an address is
     * saved.
     */
    public void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(StoreChooserActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(StoreChooserActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

        {
            filterStores(searchQuery);
        } else {

            LocationPermissionDialog locationPermissionDialog = new LocationPermissionDialog(this) {
                @Override
                protected void onPermissionGranted() {
                    ActivityCompat.requestPermissions(StoreChooserActivity.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
                }

                @Override
                protected void onPermissionDenied() {
                    filterStores(searchQuery);
                }
            };

            locationPermissionDialog.showPermissionDialog();
        }
    }
    /**
     * Refilters after a grant only if the fragment in frameLayout is a HomeFragment; otherwise the
     * list is left as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == 123) {
            // Accepts a grant of either requested permission, since fine and coarse are requested
            // together in that order.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);

                if (fragment instanceof HomeFragment) {

                        filterStores(searchQuery);
                }


            }

        }
    }


    /**
     * Launch extras can route straight past this screen. A type of "offer" opens OffersActivity
     * with store_id, and "order_detail" opens OrderDetailActivity with order_id, each defaulting
     * to 0. Any other type, or none, stays here.
     */
    void handleLaunchIntent() {
        String type = getIntent().getStringExtra("type");
        getIntent().getIntExtra("store_id", 0);

        if (type != null) {

            switch (type) {

                case "offer":
                    Intent offersIntent = new Intent(this, OffersActivity.class);
                    offersIntent.putExtra("store_id", getIntent().getIntExtra("store_id", 0));
                    startActivity(offersIntent);
                    break;

                case "order_detail":
                    Intent intent = new Intent(this, OrderDetailActivity.class);
                    intent.putExtra("order_id", getIntent().getIntExtra("order_id", 0));
                    startActivity(intent);
                    break;
            }
        }
    }

}
