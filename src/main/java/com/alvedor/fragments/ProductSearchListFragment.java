/*
 * Shows paged product search results for the text in the search field, with bottom sheets for
 * sorting and filtering. Every text change calls reloadSearch(true), which resets paging and, for
 * keywords longer than three characters, calls searchProducts. The adapter's load-more listener
 * calls reloadSearch(false) for the next page while hasMore is true. searchProducts derives the
 * offset from pageIndex and pageSize, advances pageIndex, and on a response appends the page and
 * keeps it in products. Sort and filter choices collect in the filters map. applyFilters filters
 * the last page locally and swaps in an adapter without paging, which stays until the next text
 * change restores pagedAdapter.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.alvedor.activities.MainActivity;
import com.alvedor.adapter.BrandFilterAdapter;
import com.alvedor.adapter.ProductAdapter3;
import com.alvedor.base.BaseFragment;
import com.alvedor.base.LoadMoreListener;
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

public class ProductSearchListFragment extends BaseFragment implements View.OnClickListener, ProductAdapter3.VariantListener, MainActivity.BackPressListener{
    Context context;
    LinearLayout emptyView;

    EditText searchField;
    ImageView clearButton;

    private RecyclerView resultList;
    /**
     * The adapter being shown, which is either pagedAdapter or the filtered one built by
     * applyFilters.
     */
    private ProductAdapter3 resultAdapter;
    /** The adapter with the load-more listener, which applyFilters replaces in resultAdapter. */
    private ProductAdapter3 pagedAdapter;

    /**
     * pageSize, pageIndex and hasMore drive paging. A page asks for offset pageIndex*pageSize; for
     * example, the third page (pageIndex 2) asks for offset 50 and count 25.
     */
    int pageSize = 25;
    int pageIndex = 0;
    boolean hasMore = true;
    /**
     * Passed to AppHelper.filterProducts as its text argument. Nothing in this class assigns it
     * after the "" here.
     */
    String query = "";

    TextView applyFilterButton;
    LinearLayout sortLayout;
    LinearLayout filterLayout;
    RadioGroup sortGroup;
    public String sortKey;
    BottomSheetBehavior sortBehavior;
    BottomSheetBehavior filterBehavior;
    List<Integer> brandIds;
    BrandFilterAdapter brandAdapter;
    RelativeLayout filterSheet;
    RelativeLayout sortSheet;
    ListView brandList;

    CheckBox vegCheck;
    CheckBox nonVegCheck;
    CheckBox organicCheck;

    /**
     * Holds only the most recently received page, because each response overwrites it.
     * applyFilters therefore filters that page alone, not everything loaded so far.
     */
    Product[] products;
    /**
     * The keys written here are sort_by_price, brand_ids, is_veg, is_nonveg and is_organic.
     * Unchecking a box removes its key instead of storing a false value.
     */
    public Map<String, Object> filters;


    public ProductSearchListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_product_list_search, container, false);

        // The map is created with each new view, so filter choices do not survive the view being
        // recreated.
        filters = new HashMap<>();

        emptyView = v.findViewById(R.id.layoutItemNotFound);

        clearButton = v.findViewById(R.id.img_search_close);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });

        searchField = (EditText) v.findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s == null || s.toString().length()==0)
                    clearButton.setVisibility(View.GONE);
                else
                    clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Search and Done actions here only hide the keyboard. The search itself is
                // driven by the second text watcher below.
                if(actionId== EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_NULL) {
                    InputMethodManager imm =  (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                }

                return false;
            }
        });

        // A second watcher on the same field. Every edit, including the initial setText from the
        // arguments and the clear button, restarts the search from page zero.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) { reloadSearch(true);
            }
        });

        resultList = (RecyclerView) v.findViewById(R.id.search_item_list_rv);
        resultList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        resultList.setHasFixedSize(true);

        resultAdapter = new ProductAdapter3(context, getActivity(), resultList, new ArrayList<Product>(), true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once a short page has set hasMore to false, the adapter gets null instead of a
                // new request being sent.
                if(hasMore)
                    reloadSearch(false);
                else
                    resultAdapter.addProducts(null);
            }
        }, this);
        // Kept so reloadSearch can restore paging after applyFilters has replaced resultAdapter.
        pagedAdapter = resultAdapter;
        resultList.setAdapter(resultAdapter);

        Bundle args = getArguments();
        if(args != null)
        {
            // Setting the text fires both watchers, so a search for the passed text starts while
            // onCreateView is still running. emptyView and resultList are already assigned by
            // then, which reloadSearch needs.
            searchField.setText(args.getString("search_text"));
        }

        applyFilterButton = v.findViewById(R.id.txt_applyFilter);
        applyFilterButton.setOnClickListener(this);

        sortGroup = v.findViewById(R.id.rdgrp_sort);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag becomes the sort key, so each button in the group must
                // carry a tag or toString fails. The key is stored as sort_by_price, the list is
                // rebuilt at once, and the sort sheet collapses.
                int checked = group.getCheckedRadioButtonId();
                RadioButton radio = (RadioButton) sortGroup.findViewById(checked);

                sortKey = radio.getTag().toString();
                if(radio.isChecked()) {
                    filters.put("sort_by_price", sortKey);
                    applyFilters();
                    sortBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        brandList = v.findViewById(R.id.brand_list);

        sortSheet = v.findViewById(R.id.bottomSheetSort);
        filterSheet = v.findViewById(R.id.bottomSheetFilter);


        filterLayout = v.findViewById(R.id.layoutFilter);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the brand rows, when an adapter exists, before toggling the filter
                // sheet between expanded and collapsed.
                if(brandAdapter != null)
                    brandAdapter.notifyDataSetChanged();

                if(filterBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED ) {
                    filterBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                } else {
                    filterBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // Assigned after the click listener above that uses it. That is fine because taps arrive
        // only after onCreateView returns.
        filterBehavior  = BottomSheetBehavior.from(filterSheet);
        filterBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:

                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {

                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    {
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        // keep the filter sheet expanded instead of letting it be dragged
                        filterBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        sortLayout = v.findViewById(R.id.layoutSort);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED ) {
                    sortBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sortBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        sortBehavior  = BottomSheetBehavior.from(sortSheet);
        sortBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {

                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    {
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:

                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }

            }
        });

        nonVegCheck = (CheckBox)v.findViewById(R.id.check_is_nonveg);
        // The three checkboxes only edit filters. They take effect on the next applyFilters, which
        // runs from the Apply button or a sort change.
        nonVegCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    filters.put("is_nonveg", 1);
                else
                    filters.remove("is_nonveg");
            }
        });

        vegCheck = (CheckBox)v.findViewById(R.id.check_is_veg);
        vegCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    filters.put("is_veg", 2);
                else
                    filters.remove("is_veg");
            }
        });

        organicCheck = (CheckBox)v.findViewById(R.id.check_is_organic);
        organicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    filters.put("is_organic", 1);
                else
                    filters.remove("is_organic");
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void reloadSearch(boolean resetProducts)
    {
        // The keyword is trimmed, so surrounding spaces neither count toward the length check nor
        // reach the API.
        String keyword = searchField.getText().toString().trim();

        if(resetProducts)
        {
            // A new keyword goes back to the paged list.
            if(resultAdapter != pagedAdapter) {
                // Rebinds the list only when applyFilters has swapped in its own adapter, so
                // scrolling pages again.
                resultAdapter = pagedAdapter;
                resultList.setAdapter(resultAdapter);
            }
            // On a reset, the list is emptied and paging starts over at offset 0 before any
            // request is sent.
            resultAdapter.resetProducts(new ArrayList<>());
            pageSize = 25;
            pageIndex =0;
            hasMore = true;
        }

        // Only keywords of four or more characters are searched; for example, "pie" sends nothing
        // while "pies" sends a request. Shorter text clears the progress indicator and hides the
        // empty view, leaving the emptied list on screen.
        if(keyword.trim().length() > 3)
        {
            searchProducts(keyword, resetProducts);
        }
        else {
            ((MainActivity)getActivity()).showProgress(false);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void searchProducts(final String keyword, final boolean resetProducts)
    {
        emptyView.setVisibility(View.GONE);

        ((MainActivity)getActivity()).showProgress(true);

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        // The offset uses pageIndex before the increment below; for example, the first call sends
        // "0" and "25". The store id comes from the selected store.
        Call<JsonObject> call = apiService.searchProducts("Bearer " + AppHelper.getApiToken(context), AppHelper.getSelectedStore(context).getId(), null, keyword, String.valueOf(pageIndex * pageSize), String.valueOf(pageSize), AppHelper.getDeviceId(context));

        // pageIndex advances as soon as the request is queued, so a later load-more asks for the
        // following page even before this one answers.
        pageIndex++;

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
            assert searchField != null;
            // ignore results of a query that is no longer in the search field
            if(!searchField.getText().toString().trim().equals(keyword))
            {
                // A stale response returns before the progress indicator is cleared; the response
                // for the current text handles that.
                return;
            }

            ((MainActivity)context).showProgress(false);

            JsonObject jsonResponse = response.body();

            // Child views are removed and the adapter gets null on every accepted response, before
            // the status checks run.
            resultList.removeAllViews();
            resultAdapter.addProducts(null);

                // A non-ok status, a missing products key, a null parse or an empty page all end
                // with the list hidden and the empty view shown.
                if(!AppHelper.isStatusOk(context, jsonResponse)) {
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                if(!AppHelper.hasValue(jsonResponse, "products"))
                {
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                // The products array is turned into JSON text and parsed into Product[], replacing
                // the previous page held in products.
                products = AppHelper.fromJson(AppHelper.toJson(jsonResponse.get("products").getAsJsonArray()), Product[].class);

                if(products == null)
                {
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                resultAdapter.addProducts(new ArrayList<>(Arrays.asList(products)));
                // A full page means more may follow. With pageSize 25, a page of 25 keeps hasMore
                // true, while a page of 12 sets it false and stops further requests.
                hasMore = pageSize == products.length;

                if(products.length == 0)
                {
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    resultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ((MainActivity)context).showProgress(false);
                // On a network failure the empty view is shown, while the list's visibility is
                // left as it was.
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds the list from the last page using the current filters. The replacement adapter is
     * constructed without a load-more listener; the next keyword brings back the paged one.
     */
    public void applyFilters(){

        // Filters the page held in products with the whole filters map, including sort_by_price
        // and brand_ids.
        ArrayList<Product> filteredProduct = AppHelper.filterProducts(products, query, filters);
        resultAdapter = new ProductAdapter3(context, getActivity(), resultList, filteredProduct, true, this);
        resultList.setAdapter(resultAdapter);
    }

    @Override
    public void handleBack() {
        // Each sheet is checked on its own, so one Back press collapses whichever of them is
        // expanded, or both.
        if(filterBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            filterBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        if(sortBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sortBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txt_applyFilter:{
                // The current brandIds list goes under brand_ids. Then the list is rebuilt and the
                // filter sheet collapses.
                filters.put("brand_ids", brandIds);
                applyFilters();
                filterBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            break;
            case R.id.layoutFilter: {
                ((MainActivity) getActivity()).setBackPressListener(this);

                if (brandAdapter != null)
                    brandAdapter.notifyDataSetChanged();

                if (filterBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    filterBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    filterBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            break;
            case R.id.layoutSort: {
                ((MainActivity) getActivity()).setBackPressListener(this);

                if (sortBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sortBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sortBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            break;
        }
    }

    @Override
    public void showVariants(List<Product> products) {
        ((MainActivity)context).showVariantsSheet(products);
    }
}
