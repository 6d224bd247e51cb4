/*
 * Hosts the main screen: one container (frameLayout) whose fragment the bottom navigation swaps,
 * plus three bottom sheets (item options, product variants and mobile-number change) that
 * fragments open through this activity's public methods. A back press goes first to a registered
 * BackPressListener. If none is registered, it closes an expanded variants or customize sheet,
 * then pops the fragment back stack, and only then leaves the activity. A cart-total receiver is
 * registered in onResume and unregistered in onPause, and onPause also stops the GPS updates that
 * getDistanceToStoreKm starts. Location permission is requested with code 123, and the home
 * fragment's refreshLocation is called once permission is held, granted or declined.
 */
package com.alvedor.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.alvedor.adapter.ProductAdapter3;
import com.alvedor.adapter.ProductListAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.broadcast.CartTotalUpdateReceiver;
import com.alvedor.fragments.AccountFragment;
import com.alvedor.fragments.AddonFragment;
import com.alvedor.fragments.CategoryMenuFragment;
import com.alvedor.fragments.CategorySearchFragment;
import com.alvedor.fragments.HomeFragment;
import com.alvedor.fragments.PopularSearchFragment;
import com.alvedor.model.CartItem;
import com.alvedor.model.Customer;
import com.alvedor.model.Product;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;
import com.alvedor.util.FHBottomNavigationView;
import com.alvedor.util.FadeHelper;
import com.alvedor.util.LocationPermissionDialog;
import com.alvedor.util.PreferenceHelper;

import java.util.List;

/**
 * Acts as its own LocationListener for requestLocationUpdates, as the click listener for the
 * update-account text, as the bottom navigation listener, and is passed as both of the first two
 * arguments to ProductListAdapter.
 */
public class MainActivity extends BaseActivity2 implements LocationListener, View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener, ProductAdapter3.VariantListener {

    /**
     * Item-options sheet filled and toggled by showItemOptions; its buttons collapse it, and so
     * does a back press while it is expanded.
     */
    BottomSheetBehavior customizeSheet;
    RelativeLayout customizeLayout;

    /**
     * Variants sheet filled by showVariantsSheet; its callback forces it back to expanded whenever
     * a drag starts.
     */
    BottomSheetBehavior variantsSheet;
    RelativeLayout variantsLayout;

    /**
     * Mobile-change sheet; nameText and mobileText are refilled from the stored customer each time
     * it opens and are checked in onClick.
     */
    BottomSheetBehavior mobileChangeSheet;
    ConstraintLayout mobileChangeLayout;
    TextView updateAccountText, nameText, mobileText;

    /**
     * When non-null, this listener takes every back press, so sheets and the back stack are left
     * untouched; onDestroy clears it.
     */
    protected MainActivity.BackPressListener backPressListener;
    CartTotalUpdateReceiver cartReceiver;
    LinearLayout progressLayout;
    ImageView cpyImage;
    /**
     * Red badge attached to the fourth navigation item in onCreate.
     */
    View badgeView;
    FHBottomNavigationView bottomNavigation;
    String distanceKm = "0.0";
    String totalPrice = "0.0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppHelper.setSpecial(this, false);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        // The light status bar flag asks for dark status-bar icons, which keeps them readable on
        // the white bar set above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        nameText = findViewById(R.id.txt_customer_name);
        mobileText = findViewById(R.id.txt_customer_mobile_no);
        updateAccountText = findViewById(R.id.txt_update_customer_account);
        // Clicks reach onClick, which checks both fields before starting the OTP activity.
        updateAccountText.setOnClickListener(this);

        mobileChangeLayout = findViewById(R.id.layoutMobileChange);

        customizeLayout = findViewById(R.id.layoutBottomCustomize);
        customizeSheet = BottomSheetBehavior.from(customizeLayout);
        // Every branch of this callback is empty, so the customize sheet's state changes cause no
        // action here.
        customizeSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED: {
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        mobileChangeSheet = BottomSheetBehavior.from(mobileChangeLayout);
        // As with the customize sheet, no state of the mobile-change sheet triggers any action.
        mobileChangeSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED: {
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        variantsLayout = findViewById(R.id.bottomSheetVariants);
        variantsSheet = BottomSheetBehavior.from(variantsLayout);
        variantsSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {

                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING: {
                        // The variants sheet cannot be dragged away; it snaps back to expanded
                        bottomSheet.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posting defers the reset until after the current drag state
                                // change has been delivered, instead of changing state from inside
                                // this callback.
                                variantsSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        });

                    }
                    break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED: {
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // The first home fragment is tagged "catalog", but the navigation tags later ones "home",
        // so a lookup by tag differs depending on how home was reached.
        HomeFragment homeFragment = new HomeFragment();
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, homeFragment, "catalog")
                .commit();

        cpyImage = findViewById(R.id.img_cpy);
        progressLayout = findViewById(R.id.lyt_progress);

        bottomNavigation = findViewById(R.id.navigation);
        // A null tint list keeps the menu icons in their own colors instead of the navigation's
        // tint.
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        // Relies on the navigation's first child being the menu view; getChildAt(3) is the fourth
        // item in menu order.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);
        // Inflating with menuView as parent but attach=false gives the badge layout params without
        // adding it there; it is then added to the item view.
        badgeView = LayoutInflater.from(this).inflate(R.layout.badge_red, menuView, false);
        itemView.addView(badgeView);
        nameText = findViewById(R.id.txt_customer_name);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("com.alvedor.CART_TOTAL_UPDATED");
        // A new receiver is created on each resume, and the onPause unregister removes it, so at
        // most one is registered at a time.
        cartReceiver = new CartTotalUpdateReceiver();
        this.registerReceiver(cartReceiver, filter);

        // Sent right after registering, so the new receiver gets a cart-total update for this
        // resume.
        AppHelper.sendCartUpdatedBroadcast(this);
        AppHelper.registerDevice(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cartReceiver != null) {
            this.unregisterReceiver(cartReceiver);
        }
        // Ends the GPS updates getDistanceToStoreKm asked for; the home screen asks again each
        // time it resumes and reads the distance.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onBackPressed() {
        // The listener consumes the press entirely; it must call setBackPressListener(null) to get
        // the default handling back.
        if (backPressListener != null) {
            backPressListener.handleBack();
            return;
        }
        // The variants sheet is checked before the customize sheet, so when both are expanded the
        // first press closes only the variants sheet.
        if (variantsSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            variantsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (customizeSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            customizeSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // In the shown code only the addon screen is added to the back stack, so this pop
            // usually returns from it.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void showProgress(boolean value) {
        if (value) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setAlpha(1.0f);
        } else {
            FadeHelper.fadeOut(progressLayout);
        }
    }

    /**
     * Returning true marks the item as selected. The cart case does so too, although it opens
     * OrderPaymentActivity instead of swapping a fragment.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_home: {
                // Clearing first means a back press from the new tab does not land on an addon
                // screen stacked under the previous tab.
                clearFragmentBackStack();
                HomeFragment homeFragment = new HomeFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout, homeFragment, "home")
                        .commit();
            }
            return true;

            case R.id.navigation_browse: {
                clearFragmentBackStack();
                // Choose which browse fragment to create:
                // CategorySearchFragment or CategoryMenuFragment
                Store store = AppHelper.getSelectedStore(this);
                Fragment fragment;
                fragment = new CategorySearchFragment();

                // Stores whose catalog is configured as "menu" use CategoryMenuFragment
                if (store.getConfig() != null && store.getConfig().getCatalog() != null && store.getConfig().getCatalog().equalsIgnoreCase("menu")) {
                    fragment = new CategoryMenuFragment();
                }

                Bundle args = new Bundle();
                // Tells the browse fragment it was opened from the bottom navigation.
                args.putBoolean("byBottomNavigation", true);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout, fragment, "explore")
                        .commit();
            }
            return true;

            case R.id.navigation_cart: {
                startActivity(new Intent(this, OrderPaymentActivity.class));
            }
            return true;

            case R.id.navigation_search: {
                clearFragmentBackStack();
                PopularSearchFragment searchFragment = new PopularSearchFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout, searchFragment, "search")
                        .commit();
            }
            return true;

            case R.id.navigation_account: {
                clearFragmentBackStack();
                Fragment accountFragment = new AccountFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout, accountFragment, "account")
                        .commit();
            }
            return true;
        }
        return false;
    }

    /**
     * Popping to the first entry's id inclusively removes every entry: with 3 entries, it pops
     * back to entry 0 and leaves 0. The pop is queued, and a transaction committed right after
     * runs after it.
     */
    public void clearFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns 0 when GPS is off, when neither location permission is granted, or when there is no
     * last known GPS fix. The updates requested here (until onPause) feed the empty
     * onLocationChanged, so the result always comes from the last known fix.
     */
    public float getDistanceToStoreKm() {
        float kmValue = 0.0f;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Returns 0 only when both permissions are missing; either fine or coarse lets the
            // method continue.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return kmValue;
            }
            // Asks for fixes every 1 ms and 1 m; onPause removes this listener again.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, this);
            Log.d("GPS Enabled", "GPS Enabled");
            if (locationManager != null) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    float[] results = new float[1];
                    Store store = AppHelper.getSelectedStore(this);
                    // distanceBetween writes meters into results[0]; a store 2500 m away gives
                    // 2500 / 1000 = 2.5 km.
                    Location.distanceBetween(store.getLatitude(), store.getLongitude(), location.getLatitude(), location.getLongitude(), results);
                    kmValue = results[0];
                    kmValue = kmValue / 1000;
                    return kmValue;
                }
            }
        }
        return kmValue;
    }

    /**
     * All four listener callbacks are empty, so the requested updates change no state in this
     * activity.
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

    /**
     * Intentionally empty; showVariantsSheet is the method that fills and opens the variants sheet.
     */
    @Override
    public void showVariants(List<Product> products) {
    }

    /**
     * Fills the customize sheet from the cart item and product, wires its two buttons to this
     * call's product, item and adapter, then toggles the sheet. Calling it while the sheet is
     * expanded collapses it instead.
     */
    public void showItemOptions(Product product, CartItem item, RecyclerView.Adapter adapter) {

        TextView titleText = findViewById(R.id.txt_choose_title);
        titleText.setText(item.getName());

        TextView subtitle = findViewById(R.id.txt_choose_subtitle);
        if (product.getSubtitle() != null) {
            // When the product has no subtitle, the view keeps the text it already had.
            subtitle.setText(product.getSubtitle());
        }
        TextView addons = findViewById(R.id.txt_choose_addons);
        String addonsValue = "";
        // Names are joined with a trailing separator: addons Cheese and Olives give "Cheese,
        // Olives, ", and no addons give an empty string.
        if (item.getAttributes().getAddons() != null && item.getAttributes().getAddons().length > 0) {
            for (CartItem.Attribute.Addon addon : item.getAttributes().getAddons()) {
                addonsValue = addonsValue + addon.getName() + ", ";
            }
        }

        addons.setText(addonsValue);

        Button chooseBtn = findViewById(R.id.btn_choose);
        // Each call replaces both click listeners, so the buttons always act on the most recently
        // shown item.
        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                AddonFragment addonFragment = new AddonFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.putParcelable("product", product);
                // The addon screen always starts with quantity 1.
                args.putInt("qty", 1);
                addonFragment.setArguments(args);
                // Adding to the back stack lets onBackPressed pop back to the screen underneath.
                transaction.replace(R.id.frameLayout, addonFragment, "addon")
                        .addToBackStack(null)
                        .commit();
            }
        });
        Button repeatBtn = findViewById(R.id.btn_repeat);
        repeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartManager cartManager = new CartManager(MainActivity.this);
                // Passes the existing cart item to CartManager with quantity 1 and the caller's
                // adapter; what that quantity does to the cart line is decided in CartManager.
                cartManager.updateCartItem(item, 1, null, null, adapter);
                customizeSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        // Opens the sheet if it is in any other state, and collapses it if it is already expanded.
        if (customizeSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            customizeSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            customizeSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void refreshLocationFragment() {
        // The dialog appears unless both permissions are held, so holding only coarse still shows
        // it, whereas getDistanceToStoreKm accepts either one.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new LocationPermissionDialog(MainActivity.this) {
                @Override
                protected void onPermissionGranted() {
                    // Request code 123 is the one onRequestPermissionsResult handles.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
                }

                @Override
                protected void onPermissionDenied() {
                    // Declining the dialog still refreshes the home fragment, but only when it is
                    // the fragment currently in the container.
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                    if (f instanceof HomeFragment) {
                        ((HomeFragment) f).refreshLocation();
                    }
                }
            }.showPermissionDialog();
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).refreshLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Indexes follow the requested array: 0 is fine location and 1 is coarse, and
                // either one being granted refreshes the home fragment.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                    if (f instanceof HomeFragment) {
                        ((HomeFragment) f).refreshLocation();
                    }
                }
            }
            break;
        }
    }

    /**
     * Implemented by screens that want to handle back themselves while they are shown.
     */
    public interface BackPressListener {
        void handleBack();
    }

    public void setBackPressListener(MainActivity.BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    @Override
    protected void onDestroy() {
        // Dropping the reference keeps the destroyed activity from holding on to the listener.
        backPressListener = null;
        super.onDestroy();
    }

    /**
     * Loads the customer saved under "customer" on each open, which overwrites any unsent edits.
     * Resize mode lets the keyboard shrink the window instead of covering the fields, and it stays
     * set after the sheet closes.
     */
    public void toggleMobileChangeSheet() {
        if (mobileChangeSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            Customer customer = PreferenceHelper.loadObject(Customer.class, this, "customer", null);
            nameText.setText(customer.getName());
            mobileText.setText(customer.getMobile_no());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            mobileChangeSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            mobileChangeSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void hideMobileChangeSheet() {
        // Collapses only from expanded, so calling it while closed or moving does nothing.
        if (mobileChangeSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mobileChangeSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_update_customer_account) {
            // trim() means whitespace-only input counts as empty. Name is checked before mobile,
            // so only one error shows at a time and the sheet stays open.
            if (nameText.getText().toString().trim().equals("")) {
                nameText.setError("Enter First Name");
                return;
            }

            if (mobileText.getText().toString().trim().equals("")) {
                mobileText.setError("Enter Mobile No.");
                return;
            }
            hideMobileChangeSheet();
            Intent intent = new Intent(MainActivity.this, ChangeMobileNoOtpActivity.class);
            // The extras carry the untrimmed text as typed.
            intent.putExtra("name", nameText.getText().toString());
            intent.putExtra("mobile_no", mobileText.getText().toString());
            // CLEAR_TOP removes any activities above an existing OTP activity in the task instead
            // of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Needs at least one product, since the title comes from products.get(0). Each call builds a
     * new two-column grid adapter and then toggles the variants sheet.
     */
    public void showVariantsSheet(List<Product> products) {
        // Set Title
        TextView txtTitle = findViewById(R.id.txt_product_title);
        // First we set product title
        txtTitle.setText(products.get(0).getTitle());

        RecyclerView recyclerView = findViewById(R.id.recyclerViewVariants);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        ProductListAdapter adapter = new ProductListAdapter(this, this, recyclerView, products, true);
        recyclerView.setAdapter(adapter);

        if (variantsSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            variantsSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            variantsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void hideVariantsSheet() {
        // The null check lets this be called before onCreate has created the sheet behavior.
        if (variantsSheet != null && variantsSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            variantsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
