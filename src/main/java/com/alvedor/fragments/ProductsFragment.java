/*
 * Shows the products of one category in a two-column grid, fetching them from the API each time
 * the fragment resumes, and lets the user narrow them with a search box, a sort bottom sheet and a
 * filter bottom sheet of brands and veg, non-veg and organic checkboxes. Every control writes into
 * the shared sortFilters map or searchQuery, and applyFilters re-runs AppHelper.filterProducts
 * over the last fetched products and swaps in a new adapter. Opening a sheet registers the
 * fragment as MainActivity's back-press listener, and handleBack collapses the sheets and
 * unregisters it. The host context is cast to MainActivity throughout.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.alvedor.activities.MainActivity;
import com.alvedor.adapter.BrandFilterAdapter;
import com.alvedor.adapter.ProductAdapter3;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Brand;
import com.alvedor.model.Filter;
import com.alvedor.model.Product;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductsFragment extends BaseFragment implements View.OnClickListener, ProductAdapter3.VariantListener,
        MainActivity.BackPressListener {

    Context context;
    ImageView searchCloseButton;
    LinearLayout sortLayout;
    LinearLayout filterLayout;
    RelativeLayout sortSheetView;
    RelativeLayout filterSheetView;
    BottomSheetBehavior sortSheet;
    BottomSheetBehavior filterSheet;
    ListView brandList;
    RadioGroup sortGroup;
    TextView applyFilterButton;
    BrandFilterAdapter brandAdapter;
    CheckBox nonVegCheck;
    CheckBox vegCheck;
    CheckBox organicCheck;
    /**
     * Filter and sort state shared by all controls: "sort_by_price" holds the checked radio
     * button's tag, "is_nonveg", "is_veg" and "is_organic" are present only while their checkbox
     * is ticked, and "brand_ids" holds the selected brand id list after the first apply.
     */
    public Map<String, Object> sortFilters;
    private ProductAdapter3 productAdapter;
    private RecyclerView productList;
    public String sortKey;
    int categoryId;
    EditText searchField;
    ImageView emptyImage;
    Brand[] brands;
    /**
     * Handed to the brand adapter's ticksInto, whose listener handles brand row clicks; the apply
     * button stores this same list object under "brand_ids", so from then on the map entry sees
     * every later change to it.
     */
    List<Integer> selectedBrandIds;
    String searchQuery;

    // Pagination parameters
    int pageSize = 25;
    /**
     * onResume resets these, so each load asks for the first page: offset pageOffset * pageSize =
     * 0 * 25 = "0" and limit "25".
     */
    int pageOffset = 0;
    boolean hasMore = true;

    /**
     * The last page fetched, before any search or filter; null until a response with a "products"
     * value arrives, and the source that applyFilters filters.
     */
    Product[] products;

    public ProductsFragment() {
        selectedBrandIds = new ArrayList<>();
        searchQuery = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_products, container, false);
        searchCloseButton = fragmentView.findViewById(R.id.img_search_close);
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher below, which empties searchQuery, hides
                // this button and re-applies the filters.
                searchField.setText("");
            }
        });
        // A new map on every view creation, so sort and filter choices start empty when the view
        // is rebuilt.
        sortFilters = new HashMap<String, Object>();
        // getInt yields 0 when the argument is missing.
        categoryId = getArguments().getInt("category_id");
        productList = (RecyclerView) fragmentView.findViewById(R.id.fragment_list_rv);
        productList.setLayoutManager(new GridLayoutManager(context, 2));
        emptyImage = fragmentView.findViewById(R.id.img_empty_product);
        applyFilterButton = fragmentView.findViewById(R.id.txt_applyFilter);
        applyFilterButton.setOnClickListener(this);
        sortGroup = fragmentView.findViewById(R.id.rdgrp_sort);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) sortGroup.findViewById(selectedId);
                // The sort key comes from the checked button's tag and is stored under
                // "sort_by_price"; the list is re-filtered at once and the sheet collapsed.
                sortKey = radioButton.getTag().toString();
                boolean checked = radioButton.isChecked();
                if (checked) {
                    sortFilters.put("sort_by_price", sortKey);
                    applyFilters();
                    sortSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        brandList = (ListView) fragmentView.findViewById(R.id.brand_list);
        brandAdapter = new BrandFilterAdapter(context);
        // Brand row clicks are handled by the listener the adapter builds around selectedBrandIds.
        brandList.setOnItemClickListener(brandAdapter.ticksInto(selectedBrandIds));
        brandList.setAdapter(brandAdapter);

        sortSheetView = fragmentView.findViewById(R.id.bottomSheetSort);
        filterSheetView = fragmentView.findViewById(R.id.bottomSheetFilter);

        filterLayout = fragmentView.findViewById(R.id.layoutFilter);
        filterLayout.setOnClickListener(this);
        filterSheet = BottomSheetBehavior.from(filterSheetView);
        filterSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    // Because any drag snaps the sheet back to expanded, the user cannot swipe it
                    // closed; it closes through the filter button, the apply button or a back
                    // press.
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
        sortLayout = fragmentView.findViewById(R.id.layoutSort);
        sortLayout.setOnClickListener(this);
        sortSheet = BottomSheetBehavior.from(sortSheetView);
        // Unlike the filter sheet, this callback leaves every state as it is, so the sort sheet
        // can be dragged closed.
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
        nonVegCheck = (CheckBox) fragmentView.findViewById(R.id.check_is_nonveg);
        nonVegCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkboxes only edit sortFilters; the list changes on the next applyFilters,
                // from the apply button, a sort choice or a search edit.
                if (isChecked) {
                    sortFilters.put("is_nonveg", 1);
                } else {
                    sortFilters.remove("is_nonveg");
                }
            }
        });
        vegCheck = (CheckBox) fragmentView.findViewById(R.id.check_is_veg);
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
        organicCheck = (CheckBox) fragmentView.findViewById(R.id.check_is_organic);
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
        searchField = (EditText)fragmentView.findViewById(R.id.search_field);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard. Searching already happens
                // on every text change, so this action only hides the soft keyboard, and returning
                // true marks it as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {

                    InputMethodManager imm = (InputMethodManager)context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    return  true;
                }
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // searchQuery is updated before afterTextChanged runs applyFilters, so the filter
                // sees the new text.
                searchQuery = String.valueOf(s);
                if (s == null || s.toString().length() == 0) {
                    searchCloseButton.setVisibility(View.GONE);
                } else {
                    searchCloseButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the programmatic clear from the close button.
                applyFilters();
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts paging over and reloads, replacing the list shown before the
        // fragment left the screen.
        pageSize = 25;
        pageOffset = 0;
        hasMore = true;
        loadProducts(categoryId, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void loadProducts(int categoryId, boolean animate) {
        // The host must be MainActivity or this cast throws.
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.showProgress(true);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        // Request arguments are the bearer token, the selected store's id, the category id as a
        // string, null, the offset and the page size as strings, and the device id.
        apiService.getProducts("Bearer " + AppHelper.getApiToken(context),
                AppHelper.getSelectedStore(context).getId(), String.valueOf(categoryId),
                null, String.valueOf(pageOffset * pageSize), String.valueOf(pageSize),
                AppHelper.getDeviceId(context))
                .enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ((MainActivity)context).showProgress(false);
                // The progress indicator is hidden before the body is checked, so it clears even
                // when the status is not OK; a response without "products" leaves the current list
                // untouched.
                JsonObject json = response.body();
                if (AppHelper.isStatusOk(context, json)) {
                    if (AppHelper.hasValue(json,"products")) {
                        // products is replaced before its length is checked, so an empty page
                        // leaves applyFilters working on an empty array.
                        products = AppHelper.fromJson(
                                AppHelper.toJson(json.get("products").getAsJsonArray()), Product[].class);
                        if (products != null && products.length > 0) {
                            // This unfiltered adapter is replaced by applyFilters below, which
                            // reapplies the current search text, sort and filters to the new page.
                            productAdapter = new ProductAdapter3(context, getActivity(),
                                    productList, Arrays.asList(products),
                                    true, ProductsFragment.this);
                            productList.setAdapter(productAdapter);
                            // An earlier empty page may have hidden the grid.
                            productList.setVisibility(View.VISIBLE);
                            emptyImage.setVisibility(View.GONE);
                            // A full page means more may follow: 25 results give true, 12 give
                            // false.
                            hasMore = (pageSize == products.length);

                            if (AppHelper.hasValue(json, "filters")) {
                                Filter filters = AppHelper.fromJson(
                                        AppHelper.toJson(json.get("filters").getAsJsonObject()), Filter.class);
                                // brands changes only when the response lists at least one brand,
                                // so an empty brand list keeps the previous brands in the filter
                                // sheet.
                                if (filters.getBrands() != null && filters.getBrands().length > 0) {
                                    brands = filters.getBrands();
                                    brandAdapter.setBrandsWithSelection(filters.getBrands(), null);
                                }
                            }
                            applyFilters();
                        } else {
                            // Nothing to show: the grid is hidden and the empty-state image shown
                            // until a later non-empty page reverses both.
                            productList.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // A failed call only hides the progress indicator, leaving whatever the grid showed
            // before.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ((MainActivity)context).showProgress(false);
            }
        });
    }

    /**
     * Builds a new adapter from scratch on each call instead of updating the old one; the list
     * comes from AppHelper.filterProducts over products, searchQuery and sortFilters.
     */
    public void applyFilters() {
        ArrayList<Product> filteredList = AppHelper.filterProducts(products, searchQuery, sortFilters);
        productAdapter = new ProductAdapter3(context, getActivity(),
                productList, filteredList, true, ProductsFragment.this);
        productList.setAdapter(productAdapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Collapses whichever sheet is expanded and then unregisters itself, so later back presses do
     * not reach this fragment until a sheet button registers it again.
     */
    @Override
    public void handleBack() {
        if (filterSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            filterSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        if (sortSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sortSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        ((MainActivity)context).setBackPressListener(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both sheet buttons register this fragment for back presses first, then toggle their
            // sheet between expanded and collapsed.
            case R.id.layoutSort:
                ((MainActivity) getActivity()).setBackPressListener(this);
                if (sortSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sortSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sortSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case R.id.layoutFilter:
                ((MainActivity) getActivity()).setBackPressListener(this);
                // Before the first apply there is no "brand_ids" entry and the brands are shown
                // with no selection; after it, the entry is the live selectedBrandIds list. With
                // no brands fetched yet the adapter is left as it is.
                if (brands != null) {
                    if (sortFilters.get("brand_ids") != null) {
                        brandAdapter.setBrandsWithSelection(brands,
                                (List<Integer>)sortFilters.get("brand_ids"));
                    } else {
                        brandAdapter.setBrandsWithSelection(brands, null);
                    }
                }
                if (filterSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    filterSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    filterSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case R.id.txt_applyFilter:
                // Commits the brand ticks and any checkbox changes made since the last apply,
                // re-filters the grid and closes the sheet.
                sortFilters.put("brand_ids", selectedBrandIds);
                applyFilters();
                filterSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
        }
    }

    /**
     * Unlike ProductListFragment, the host is cast without a check, so it must be MainActivity.
     */
    @Override
    public void showVariants(List<Product> variants) {
        ((MainActivity)context).showVariantsSheet(variants);
    }
}
