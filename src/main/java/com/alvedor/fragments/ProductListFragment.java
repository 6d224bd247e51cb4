/*
 * Displays one list of products in a two-column grid, built from a parcelable product array and a
 * sort/filter map passed as arguments. onCreateView converts and filters the products once, and
 * onResume hands the filtered list to a fresh ProductAdapter3 with this fragment as its variant
 * listener; variant requests are forwarded to MainActivity only when that is the host.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.MainActivity;
import com.alvedor.adapter.ProductAdapter3;
import com.alvedor.model.Product;
import com.alvedor.util.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductListFragment extends Fragment implements ProductAdapter3.VariantListener {

    Context context;
    Product[] products;
    ArrayList<Product> productList;
    Map<String, Object> sortFilters;
    private RecyclerView recyclerView;
    private ProductAdapter3 productAdapter;
    String searchQuery;

    int pageSize = 25;
    int pageOffset = 0;
    boolean hasMore = true;

    public ProductListFragment() {
        searchQuery = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getArguments() must be non-null and carry "products"; the array is converted with
        // Product.toObjects and filtered with the current search query and the sort_filters map,
        // so the filtered list stays fixed for the life of this view.
        Parcelable[] productArray = getArguments().getParcelableArray("products");
        sortFilters = (Map<String, Object>)getArguments().getSerializable("sort_filters");
        products = Product.toObjects(productArray);
        productList = AppHelper.filterProducts(products, searchQuery, sortFilters);
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment, container, false);
        recyclerView = fragmentView.findViewById(R.id.fragment_list_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is built only when at least one product arrived; with none, the grid is left
        // without an adapter and shows nothing.
        if (products != null && products.length > 0) {
            productAdapter = new ProductAdapter3(context, getActivity(), recyclerView, productList, true, ProductListFragment.this);
            recyclerView.setAdapter(productAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateView and onResume use it, and onAttach runs before both.
        this.context = context;
    }

    @Override
    public void showVariants(List<Product> variants) {
        // SubcategoriesActivity shows these tabs too, and has no variants sheet.
        if (context instanceof MainActivity)
            ((MainActivity) context).showVariantsSheet(variants);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
