/*
 * Builds the store home screen: a header with the saved address and store, an offers pager with
 * dot indicators, a promotions pager, a horizontal category strip and one titled two-column grid
 * per product section. onResume first draws any home data cached under "main_data", then either
 * asks MainActivity to refresh the location when no address is saved or checks whether the store
 * serves that address. Only then is the store home requested; a good reply is cached and drawn,
 * while a bad one clears the cache and the views. The code casts context to MainActivity for
 * progress, navigation, finishing and the variants sheet, so the fragment must be hosted by it.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.alvedor.activities.AddressListActivity;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.StoreChooserActivity;
import com.alvedor.adapter.ComboPagerAdapter;
import com.alvedor.adapter.HorizontalCategoryAdapter;
import com.alvedor.adapter.OfferPagerAdapter;
import com.alvedor.adapter.ProductAdapter3;
import com.alvedor.font.TextViewNunitoSemiBold;
import com.alvedor.model.Address;
import com.alvedor.model.Category;
import com.alvedor.model.Offer;
import com.alvedor.model.Product;
import com.alvedor.model.ProductSection;
import com.alvedor.model.Store;
import com.alvedor.other.Pager;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;

import retrofit2.Response;

import java.util.Arrays;
import java.util.List;

/**
 * Registered as page listener on both pagers, and as the variant listener of every section
 * adapter.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener,
        ProductAdapter3.VariantListener {
    private Pager offersPager;
    private Pager promotionsPager;
    private OfferPagerAdapter offersAdapter;
    private ComboPagerAdapter promotionsAdapter;
    TextView cityText;
    LinearLayout productSectionsLayout;
    TextView addressTypeText;
    TextView landmarkText;
    TextView storeNameText;
    TextView browseAllText;
    TextView editLocationText;
    RelativeLayout noLocationLayout;
    ImageView storeLogo;
    /**
     * dotCount and dots are built by setupPageIndicator from the offers adapter and stay unset
     * until offers first arrive.
     */
    private int dotCount;
    private ImageView[] dots;
    private RecyclerView categoryList;
    private Context context;
    private LinearLayout dotsLayout;
    private LinearLayout addressLayout;
    private LinearLayout storeLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        storeLogo = rootView.findViewById(R.id.img_store_logo);
        productSectionsLayout = rootView.findViewById(R.id.productSectionLayout);
        noLocationLayout = rootView.findViewById(R.id.noLocationFoundLayout);
        editLocationText = rootView.findViewById(R.id.txt_edit_location);
        editLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressListActivity.class);
                startActivity(intent);
            }
        });

        storeLayout = rootView.findViewById(R.id.linearStore);
        storeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the show_stores string resource is "1", MainActivity is finished instead of
                // opening StoreChooserActivity.
                if (getResources().getString(R.string.show_stores).equals("1")) {
                    ((MainActivity) context).finish();
                } else {
                    Intent intent = new Intent(context, StoreChooserActivity.class);
                    startActivity(intent);
                }
            }
        });

        addressLayout = rootView.findViewById(R.id.linearAddress);
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressListActivity.class);
                startActivity(intent);
            }
        });

        storeNameText = rootView.findViewById(R.id.txt_store_name);
        cityText = rootView.findViewById(R.id.txt_city_name);

        addressTypeText = rootView.findViewById(R.id.txt_address_type);
        landmarkText = rootView.findViewById(R.id.txt_landmark);
        browseAllText = rootView.findViewById(R.id.txt_all);
        browseAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the main frame with the category search and keeps this screen on the
                // back stack.
                CategorySearchFragment fragment = new CategorySearchFragment();
                ((MainActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frameLayout, fragment, "Browse")
                        .addToBackStack(null)
                        .commit();
            }
        });

        offersPager = rootView.findViewById(R.id.viewpager);
        promotionsPager = rootView.findViewById(R.id.viewpagercombo);
        dotsLayout = rootView.findViewById(R.id.viewPagerCountDots);
        categoryList = rootView.findViewById(R.id.horizontal_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached data is drawn at once, so the screen has content before any request; with nothing
        // saved, loadObject returns the null default.
        JsonObject data = PreferenceHelper.loadObject(JsonObject.class, context, "main_data", null);
        if (data != null && !data.isJsonNull()) {
            showHomeData(data);
        }
        refreshHeader();

        // Without a saved address MainActivity handles location, and refreshLocation later redraws
        // and checks again.
        if (AppHelper.getAddress(context) == null) {
            ((MainActivity) context).refreshLocationFragment();
        } else {
            checkServiceArea();
        }
    }

    /**
     * Loads the home data only when the store serves the address; otherwise, or with no store,
     * shows the no-location layout.
     */
    public void checkServiceArea() {
        Store store = AppHelper.getSelectedStore(context);
        if (store == null) {
            noLocationLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Starts from MainActivity's distance and replaces it with the distance from the saved
        // address when one exists.
        float distance = ((MainActivity) context).getDistanceToStoreKm();
        if (AppHelper.getAddress(context) != null) {
            distance = AppHelper.distanceKmToStore(context, AppHelper.getAddress(context).getLatitude(), AppHelper.getAddress(context).getLongitude());
        }

        // A distance of 0 counts as unknown; with a service area of 5, a distance of 3.2 loads
        // data and 6 shows the no-location layout.
        if (distance != 0 && store.getService_area() > distance) {
            loadStoreData();
            noLocationLayout.setVisibility(View.GONE);
        } else {
            noLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadStoreData() {
        ((MainActivity) context).showProgress(true);
        // Each of the three reply paths hides the progress shown above.
        ApiService services = RetrofitClient.createService(ApiService.class);
        Store store = AppHelper.getSelectedStore(context);
        if (store != null) {
            services.getStoreHome("Bearer " + AppHelper.getApiToken(context), store.getId(), AppHelper.getDeviceId(context))
                    .enqueue(new ApiCallback<JsonObject>(context, true, false) {
                @Override
                protected void onFailure(Throwable t) {
                    ((MainActivity) context).showProgress(false);
                }

                @Override
                protected void onError(Response<JsonObject> response) {
                    ((MainActivity) context).showProgress(false);
                }

                @Override
                protected void onSuccess(Response<JsonObject> response) {
                    ((MainActivity) context).showProgress(false);
                    JsonObject data = response.body();
                    if (AppHelper.isStatusOk(context, data) && AppHelper.hasValue(data, "data")) {
                        JsonObject responseData = data.get("data").getAsJsonObject();
                        // The reply's "data" object is cached, so the next onResume draws it
                        // before asking again.
                        PreferenceHelper.saveObject(context, "main_data", responseData);
                        showHomeData(responseData);
                    } else {
                        // A bad status or missing "data" clears the cache and empties the
                        // categories, sections and offers pager.
                        PreferenceHelper.saveObject(context, "main_data", null);
                        categoryList.removeAllViews();
                        productSectionsLayout.removeAllViews();
                        offersPager.removeAllViews();
                    }
                }
            });
        }

    }

    public void showHomeData(JsonObject data) {
        // Called twice on a typical resume, once with cached data and once with the reply, so each
        // part is rebuilt from scratch.
        Offer[] offer = AppHelper.fromJson(AppHelper.toJson(data.get("offers")), Offer[].class);
        Offer[] combo = AppHelper.fromJson(AppHelper.toJson(data.get("promotions")), Offer[].class);
        Category[] category = AppHelper.fromJson(AppHelper.toJson(data.get("categories")), Category[].class);
        ProductSection[] sections = AppHelper.fromJson(AppHelper.toJson(data.get("product_sections")), ProductSection[].class);

        if (offer != null && offer.length > 0) {
            // A fresh adapter replaces the old one, and the dots are rebuilt to match its count.
            offersAdapter = new OfferPagerAdapter(context, offer);
            offersPager.setAdapter(offersAdapter);
            offersPager.setCurrentItem(0);
            offersPager.addOnPageChangeListener(this);
            setupPageIndicator();
        } else {
            // With no offers the pager is emptied but the old dots are left as they were.
            offersPager.removeAllViews();
        }

        if (combo != null && combo.length > 0) {
            promotionsAdapter = new ComboPagerAdapter(context, combo);
            promotionsPager.setAdapter(promotionsAdapter);
            promotionsPager.setCurrentItem(0);
            promotionsPager.addOnPageChangeListener(this);
        }

        // Null categories become an empty list, so the adapter always gets a list.
        HorizontalCategoryAdapter adapter = new HorizontalCategoryAdapter(context, Arrays.asList(category != null ? category : new Category[0]), new HorizontalCategoryAdapter.HorizontalCategoryCallback() {
        });
        categoryList.setAdapter(adapter);

        // Old sections are removed first, so redrawing does not stack a second copy.
        productSectionsLayout.removeAllViews();
        if (sections != null) {
            for (ProductSection ps : sections) {
                LinearLayout childLayout = new LinearLayout(context);
                childLayout.setOrientation(LinearLayout.VERTICAL);

                TextViewNunitoSemiBold text = new TextViewNunitoSemiBold(context);
                text.setText(ps.getName());
                text.setTextSize(16);
                text.setTextColor(context.getResources().getColor(R.color.titleColor));

                RecyclerView list = new RecyclerView(context);
                list.setLayoutManager(new GridLayoutManager(context, 2));
                // Passes this fragment as the variant listener, so a product's related items reach
                // showVariants.
                ProductAdapter3 productAdapter = new ProductAdapter3(context, getActivity(), list, Arrays.asList(ps.getProducts()), true, this);
                list.setAdapter(productAdapter);

                childLayout.addView(text);
                childLayout.addView(list);
                productSectionsLayout.addView(childLayout);

                // Layout params are read only after addView, which assigns LinearLayout params;
                // before that getLayoutParams returns null. The margins are in pixels: 30 left and
                // 20 top.
                LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) text.getLayoutParams());
                params.setMargins(30, 20, 0, 0);
                text.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("###onPageSelected, pos ", String.valueOf(position));
        // The promotions pager reports here too, but only the offers pager has dots.
        if (dots == null || offersPager.getCurrentItem() != position)
            return;
        // Resets every dot, then marks only the selected one; the length check guards a position
        // past the dot array.
        for (int i = 0; i < dotCount; i++) {
            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonselected_item_dot));
        }

        if (dots.length > position)
            dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_item_dot));

        if (position + 1 == dotCount) {
        } else {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Setup Page Indicator
     */

    private void setupPageIndicator() {
        // Old dots are removed first, so rebuilding after new data does not append to the previous
        // set.
        dotsLayout.removeAllViews();
        Log.d("###setPageViewIndicator", " : called");
        dotCount = offersAdapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            // One dot per offers page with 4-pixel side margins; touching a dot jumps the pager to
            // its page.
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonselected_item_dot));


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            final int position = i;
            dots[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    offersPager.setCurrentItem(position);
                    // Returning true consumes the touch, so no other handler sees it.
                    return true;
                }
            });
            dotsLayout.addView(dots[i], params);
        }

        // Runs only after a non-empty offers array was set; the first dot is marked because the
        // pager was just set to item 0.
        dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_item_dot));
    }

    public void refreshHeader() {
        Address address = AppHelper.getAddress(context);
        // A null landmark hides its view, while a missing address shows "No Address" and "Select
        // Address" instead.
        if (address != null) {
            addressTypeText.setText(address.getType());
            if (address.getLandmark() != null) {
                landmarkText.setText(address.getLandmark());
            } else {
                landmarkText.setVisibility(View.GONE);
            }
        } else {
            addressTypeText.setText("No Address");
            landmarkText.setText("Select Address");
        }

        Store store = AppHelper.getSelectedStore(context);
        if (store != null) {
            storeNameText.setText(store.getName());
            cityText.setText(store.getCity());

            // The logo is loaded through Glide only when the store has an image path; otherwise
            // the view keeps its current image.
            if (store.getImage_path() != null) {
                Glide.with(context).load(store.getImage_path()).into(storeLogo);
            }
        }
    }

    /**
     * Called after the location prompt: redraws the header and rechecks the service area with the
     * location now available (or still not).
     */
    public void refreshLocation() {
        refreshHeader();
        checkServiceArea();
    }

    @Override
    public void showVariants(List<Product> relatedItems) {
        ((MainActivity) context).showVariantsSheet(relatedItems);
    }

}
