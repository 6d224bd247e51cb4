/*
 * Shows a category's subcategories as tabs over a ViewPager, each tab a ProductListFragment over
 * that subcategory's products. One API call made while the view is created supplies both the
 * subcategories and the brands for the filter sheet. The sort sheet, brand list and veg, non-veg
 * and organic checkboxes write into sortFilters, and because each page reads that map only from
 * its arguments when its view is created, every applied change rebuilds all pages through
 * refreshPages and populatePages. The tabs and the pager are kept in step both by
 * setupWithViewPager and by this fragment's own tab listener.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.alvedor.adapter.BrandFilterAdapter;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Filter;
import com.alvedor.model.Store;
import com.alvedor.model.Subcategory;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubcategoryFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    Context context;
    View rootView;
    LinearLayout sortLayout;
    LinearLayout filterLayout;
    RelativeLayout sortSheetView;
    RelativeLayout filterSheetView;
    BottomSheetBehavior sortSheet;
    BottomSheetBehavior filterSheet;
    BrandFilterAdapter brandAdapter;
    ListView brandList;
    RadioGroup sortGroup;
    TextView applyFilterButton;
    CheckBox nonVegCheck;
    CheckBox vegCheck;
    /**
     * Created in onCreate, so brand ticks outlive a rebuilt view, while sortFilters is recreated
     * in onCreateView and lacks its "brand_ids" entry until the next apply.
     */
    List<Integer> selectedBrandIds;
    CheckBox organicCheck;
    /**
     * Keys are "sort_by_price", "is_nonveg", "is_veg", "is_organic" and "brand_ids", set by the
     * sheets and checkboxes; the map is put into each page's arguments as "sort_filters" whenever
     * pages are built.
     */
    public Map<String, Object> sortFilters;
    public String sortKey;
    ViewPager pager;
    SubcategoryPagerAdapter pagerAdapter;
    int categoryId;
    /**
     * Last fetched subcategories; populatePages builds the tabs from it on each rebuild.
     */
    Subcategory[] subcategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedBrandIds = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        categoryId = getArguments().getInt("category_id", 0);
        sortFilters = new HashMap<String, Object>();
        rootView = inflater.inflate(R.layout.fragment_subcategory, container, false);
        applyFilterButton = rootView.findViewById(R.id.txt_applyFilter);
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list object itself goes into the map, then every page is rebuilt so the new
                // brand selection and any checkbox changes take effect.
                sortFilters.put("brand_ids", selectedBrandIds);
                refreshPages();
                filterSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        sortGroup = rootView.findViewById(R.id.rdgrp_sort);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) sortGroup.findViewById(selectedId);
                // The checked button's tag becomes the "sort_by_price" value; pages are rebuilt at
                // once rather than waiting for the apply button.
                sortKey = radioButton.getTag().toString();
                boolean checked = radioButton.isChecked();
                if (checked) {
                    sortFilters.put("sort_by_price", sortKey);
                    refreshPages();
                    sortSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        brandList = (ListView) rootView.findViewById(R.id.brand_list);
        brandAdapter = new BrandFilterAdapter(context);
        // Brand row clicks are handled by the listener the adapter builds around selectedBrandIds.
        brandList.setOnItemClickListener(brandAdapter.ticksInto(selectedBrandIds));
        brandList.setAdapter(brandAdapter);

        sortSheetView = rootView.findViewById(R.id.bottomSheetSort);
        filterSheetView = rootView.findViewById(R.id.bottomSheetFilter);

        filterLayout = rootView.findViewById(R.id.layoutFilter);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redraws the brand rows from the adapter's current data before the sheet opens.
                if (brandAdapter != null) {
                    brandAdapter.notifyDataSetChanged();
                }
                // filterSheet is assigned only further down, which works because clicks arrive
                // only after onCreateView has returned.
                if (filterSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    filterSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    filterSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        filterSheet = BottomSheetBehavior.from(filterSheetView);
        filterSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    // A drag snaps the sheet back open, so in this class it is closed only by the
                    // filter button or the apply button.
                    case BottomSheetBehavior.STATE_DRAGGING:
                        // Keep the filter sheet expanded while it is dragged
                        filterSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        sortLayout = rootView.findViewById(R.id.layoutSort);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the filter button; sortSheet is likewise assigned after this
                // listener is set.
                if (sortSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sortSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sortSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        sortSheet = BottomSheetBehavior.from(sortSheetView);
        sortSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }
        });
        nonVegCheck = (CheckBox) rootView.findViewById(R.id.check_is_nonveg);
        nonVegCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkboxes only edit sortFilters; pages show the change at the next rebuild,
                // from the apply button or a sort choice.
                if (isChecked) {
                    sortFilters.put("is_nonveg", 1);
                } else {
                    sortFilters.remove("is_nonveg");
                }
            }
        });
        vegCheck = (CheckBox) rootView.findViewById(R.id.check_is_veg);
        vegCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sortFilters.put("is_veg", 2);
                } else {
                    sortFilters.remove("is_veg");
                }
            }
        });
        organicCheck = (CheckBox) rootView.findViewById(R.id.check_is_organic);
        organicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sortFilters.put("is_organic", 1);
                } else {
                    sortFilters.remove("is_organic");
                }
            }
        });
        // Needs rootView and brandAdapter already set, since the response fills the brand adapter
        // and the pager; the subcategories are fetched again each time the view is created, not on
        // resume.
        loadSubcategories();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadSubcategories() {
        pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        TabLayout tabs = (TabLayout) rootView.findViewById(R.id.tabs);
        // Tabs are linked to the pager before it has an adapter, so the tab strip fills in when
        // populatePages sets one.
        tabs.setupWithViewPager(pager);
        tabs.addOnTabSelectedListener(this);

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Store store = AppHelper.getSelectedStore(context);
        // Sent with the bearer token, the selected store's id, the category id and the device id.
        apiService.getSubcategories("Bearer " + AppHelper.getApiToken(context),
                store.getId(),
                categoryId,
                AppHelper.getDeviceId(context))
                .enqueue(new ApiCallback<JsonObject>(
                        context, true, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        JsonObject json = response.body();
                        // Pages are built only for an OK status with a "categories" value; on
                        // error or failure the callbacks below do nothing and the pager keeps
                        // whatever it had.
                        if (AppHelper.isStatusOk(context, json)) {
                            if (AppHelper.hasValue(json, "categories")) {
                                subcategories = AppHelper.fromJson(
                                        AppHelper.toJson(json.get("categories")), Subcategory[].class);
                                if (AppHelper.hasValue(json, "filters")) {
                                    Filter filters = AppHelper.fromJson(AppHelper.toJson(json.get("filters")), Filter.class);
                                    // Brands are replaced only when the response lists at least
                                    // one, and are shown with no selection.
                                    if (filters.getBrands() != null && filters.getBrands().length > 0) {
                                        brandAdapter.setBrandsWithSelection(filters.getBrands(), null);
                                    }
                                }
                                populatePages(pager);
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

    private void populatePages(ViewPager viewPager) {
        // The response can arrive after the fragment has left its activity, when
        // getChildFragmentManager would throw, so the rebuild is skipped.
        if (!isAdded()) {
            return;
        }
        if (pagerAdapter != null) {
            // The old adapter's lists are emptied before a new adapter takes over.
            pagerAdapter.clearPages();
        }
        pagerAdapter = new SubcategoryPagerAdapter(getChildFragmentManager());
        for (Subcategory subcategory : subcategories) {
            // Subcategories with no products get no tab, so tab positions need not match array
            // positions: with three subcategories where the second is empty, the third appears as
            // tab 1.
            if (subcategory.getProducts() != null && subcategory.getProducts().length > 0) {
                ProductListFragment fragment = new ProductListFragment();
                Bundle args = new Bundle();
                args.putParcelableArray("products", subcategory.getProducts());
                // Each page gets the current filter map, which ProductListFragment reads in its
                // onCreateView.
                args.putSerializable("sort_filters", (Serializable) sortFilters);
                fragment.setArguments(args);
                pagerAdapter.addPage(fragment, subcategory.getTitle());
            }
        }
        viewPager.setAdapter(pagerAdapter);
        // Each rebuild, including after a sort or filter change, returns the user to the first
        // tab.
        if (subcategories.length > 0) {
            viewPager.setCurrentItem(0);
        }
    }

    private void refreshPages() {
        populatePages(pager);
    }

    /**
     * Moves the pager to the tapped tab, looking the pager up by id again.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ((ViewPager) rootView.findViewById(R.id.viewpager)).setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Holds pages and titles in two parallel lists indexed by tab position, filled by addPage in
     * the order populatePages adds them.
     */
    static class SubcategoryPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SubcategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Empties both lists together so they stay the same length.
         */
        public void clearPages() {
            fragments.clear();
            titles.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * POSITION_NONE tells the ViewPager that no existing page keeps its place when the data
         * set changes, so pages are not kept across changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
