/*
 * Runs the home catalog screen: an offers pager with dot indicators, a horizontal category strip,
 * a product list and a location header. onCreate checks the GPS provider and resolves the last GPS
 * fix into an address, which is delivered to LocationHandler; it also wires the views. onResume
 * draws the cached "catalog_data" at once, then loadMainData fetches fresh data, caches it and
 * redraws through the same showMainData. The search views open SearchProductActivity and the "all"
 * text opens CategoryActivity.
 */
package com.alvedor.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.HorizontalCategoryAdapter;
import com.alvedor.adapter.OfferPagerAdapter;
import com.alvedor.adapter.ProductAdapter3;
import com.alvedor.base.BaseActivity2;
import com.alvedor.model.Category;
import com.alvedor.model.Offer;
import com.alvedor.model.Product;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.LocationHelper;
import com.alvedor.network.RetrofitClient;
import com.alvedor.other.Pager;
import com.alvedor.util.AppHelper;
import com.alvedor.util.LocationAddressResolver;
import com.alvedor.util.PreferenceHelper;

import retrofit2.Response;

import java.util.Arrays;
import java.util.List;

public class CatalogActivity extends BaseActivity2 implements  View.OnClickListener, ViewPager.OnPageChangeListener, ProductAdapter3.VariantListener {

    private Pager viewPager;
    private OfferPagerAdapter offerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Number of offer pages, and so the length of dots; set in setupPageIndicator and read by
     * onPageSelected.
     */
    private int dotCount;
    /**
     * One indicator view per offer page; each index matches a pager position.
     */
    private ImageView[] dots;

    private RecyclerView horizontalRecycler;
    private ProductAdapter3 productAdapter;
    private RecyclerView discountRecycler;

    private LinearLayout searchLayout;
    private LinearLayout productSearchLayout;
    TextView productSearchText;
    ImageView searchImage;
    TextView allCategoriesText;
    TextView streetText;
    TextView cityText;

    private final int defaultMode = 1;
    private LocationHelper locationService;
    private LocationManager locationManager;
    Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        locationService = new LocationHelper(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is checked. When it is off, the user is offered the system
        // location settings, and the screen carries on building either way.
        final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            showLocationSettingsDialog();
        }

        // The last GPS fix from LocationHelper, read once here; when it is null, this screen does
        // not fill the street and city texts.
        lastLocation = locationService.getLocation(LocationManager.GPS_PROVIDER);

        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            LocationAddressResolver locationAddressResolver = new LocationAddressResolver();
            // The lookup answers through a message to LocationHandler, which runs later on this
            // thread. streetText and cityText, assigned below, therefore already exist when it is
            // handled.
            locationAddressResolver.getAddressFromLocation(latitude, longitude, getApplicationContext(), new LocationHandler());
        }

        cityText = findViewById(R.id.city);
        streetText = findViewById(R.id.street);
        productSearchLayout = findViewById(R.id.productSearch);
        productSearchLayout.setOnClickListener(this);

        searchLayout = findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(this);

        allCategoriesText = findViewById(R.id.txt_all);
        allCategoriesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CatalogActivity.this, CategoryActivity.class);
                CatalogActivity.this.startActivity(intent);

            }
        });


        productSearchText = findViewById(R.id.txt_product_search);
        productSearchText.setOnClickListener(this);

        searchImage = findViewById(R.id.img_product_search);
        searchImage.setOnClickListener(this);

        viewPager = (Pager) findViewById(R.id.viewpager);
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        horizontalRecycler = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontalRecycler.setLayoutManager(llm);

        discountRecycler = (RecyclerView) findViewById(R.id.discount_recycle_grid);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        discountRecycler.setLayoutManager(layoutManager);

        discountRecycler.setItemAnimator(new DefaultItemAnimator());
        setTitle("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached data from the last successful load is drawn first, so the screen is filled before
        // the network answers; the fresh load below redraws it.
        JsonObject json = PreferenceHelper.loadObject(JsonObject.class, CatalogActivity.this, "catalog_data", null);
        if (json != null && json.isJsonNull() == false) {
            showMainData(json);
        }
        loadMainData();


    }

    /**
     * On success, stores the "data" object under "catalog_data" before drawing it, so onResume can
     * show it next time. Failures and errors keep whatever is on screen.
     */
    public void loadMainData() {
        ApiService service = RetrofitClient.createService(ApiService.class);
        service.getMainData(AppHelper.getApiToken(this), AppHelper.getSelectedStore(this).getId(), AppHelper.getDeviceId(this))
                .enqueue(new ApiCallback<JsonObject>(this, true, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> response) {

                        JsonObject body = response.body();
                        if (AppHelper.isStatusOk(CatalogActivity.this, body) && AppHelper.hasValue(body, "data")) {
                            JsonObject jsonData = body.get("data").getAsJsonObject();
                            PreferenceHelper.saveObject(CatalogActivity.this, "catalog_data", jsonData);
                            showMainData(jsonData);
                        }
                    }

                    @Override
                    protected void onFailure(Throwable t) {

                    }

                    @Override
                    protected void onError(Response<JsonObject> response) {
                    }
                });
    }


    /**
     * Parses offers, categories and products from the same JSON shape that is cached and fetched.
     * The offer pager and dots are rebuilt only when there is at least one offer; the category
     * strip and product list get new adapters on every call.
     */
    public void showMainData(JsonObject jsonData) {
        Offer[] offers = AppHelper.fromJson(AppHelper.toJson(jsonData.get("offers")), Offer[].class);
        Category[] categories = AppHelper.fromJson(AppHelper.toJson(jsonData.get("categories")), Category[].class);
        Product[] products = AppHelper.fromJson(AppHelper.toJson(jsonData.get("products")), Product[].class);
        if (offers != null && offers.length > 0) {
            offerAdapter = new OfferPagerAdapter(this, offers);
            viewPager.setAdapter(offerAdapter);
            viewPager.setCurrentItem(0);
            viewPager.addOnPageChangeListener(this);
            setupPageIndicator();
        }
        // The callback object passed here overrides nothing.
        HorizontalCategoryAdapter horizontalCategoryAdapter = new HorizontalCategoryAdapter(this, Arrays.asList(categories),
                new HorizontalCategoryAdapter.HorizontalCategoryCallback() {
                });
        horizontalRecycler.setAdapter(horizontalCategoryAdapter);
        productAdapter = new ProductAdapter3(this, this, discountRecycler, Arrays.asList(products), false, this);
        discountRecycler.setAdapter(productAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("###onPageSelected, pos ", String.valueOf(position));
        // Resets every dot, then highlights the one at the selected position.
        for (int i = 0; i < dotCount; i++) {
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.nonselected_item_dot));
        }
        dots[position].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Clears old dots before building new ones, so repeated calls from showMainData do not stack
     * indicators. It reads dots[0], so it needs at least one offer; showMainData only calls it
     * when offers is non-empty. The first dot starts highlighted to match setCurrentItem(0).
     */
    private void setupPageIndicator() {
        dotsLayout.removeAllViews();
        Log.d("###setPageViewIndicator", " : called");
        dotCount = offerAdapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.nonselected_item_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);

            // Captured per dot, so touching a dot moves the pager to that dot's page; returning
            // true consumes the touch.
            final int index = i;
            dots[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    viewPager.setCurrentItem(index);
                    return true;
                }
            });
            dotsLayout.addView(dots[i], params);
        }
        dots[0].setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.selected_item_dot));
    }

    @Override
    public void showVariants(List<Product> variantList) {

    }

    @Override
    public void onClick(View view) {

        // The three search entries (the icon, the text and the surrounding layout) all open the
        // same search screen.
        int id = view.getId();
        //If search button is clicked open that screen
        if(id == R.id.img_product_search) {
            Intent intent = new Intent(this, SearchProductActivity.class);
            startActivity(intent);

        }else if(id == R.id.txt_product_search) {
            Intent intent = new Intent(this, SearchProductActivity.class);
            startActivity(intent);

        }else if(id == R.id.productSearch) {

            Intent intent = new Intent(this, SearchProductActivity.class);
            startActivity(intent);
        }

    }

    @SuppressLint("HandlerLeak")
    private class LocationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String area = "";
            String address = "";
            Double latitude = 0.0;
            Double longitude = 0.0;
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    area = bundle.getString("area");
                    address = bundle.getString("address");
                    latitude = bundle.getDouble("latitude");
                    longitude = bundle.getDouble("longitude");
                    // Long addresses are cut to their first 15 characters plus a dot. For example,
                    // "221 Long Street Road" shows as " 221 Long Street.".
                    if (address != null && address.length() >= 15) {
                        streetText.setText(" " + address.substring(0, 15) + ".");
                    } else {
                        streetText.setText(" " + address);

                    }
                    // The city text shows the area exactly as it was resolved.
                    cityText.setText(area);
                    break;

            }

        }
    }

    /**
     * The positive button opens the system location source settings; Cancel only dismisses the
     * dialog.
     */
    public void showLocationSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle("Gps Settings");
        builder.setMessage("Enable Location Provider! Go to settings menu?");
        builder.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });
        builder.show();
    }

}
