/*
 * Lists the products of one category, taken from the "category_id" extra, for the selected store.
 * Pages of pageSize are requested by offset. onCreate builds ProductAdapter3 with a
 * LoadMoreListener and loads the first page; each later page is requested from onLoadMore while
 * hasMore is true. loadProducts keeps offset and hasMore in step with the products received. Every
 * response, success or not, passes null to adapter.addProducts.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.adapter.ProductAdapter3;
import com.alvedor.base.BaseActivity2;
import com.alvedor.base.LoadMoreListener;
import com.alvedor.model.Product;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.google.gson.JsonObject;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductListActivity extends BaseActivity2 implements ProductAdapter3.VariantListener {

    private RecyclerView recyclerView;
    private ProductAdapter3 adapter;
    private ProgressBar progressBar;
    /**
     * offset counts the products received so far and is where the next request starts. hasMore
     * stays true only while each page comes back full.
     */
    int pageSize = 25;
    int offset = 0;
    boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        setTitle("Products");

        // 0 when the extra is missing. It is sent to the server as a string.
        final int categoryId = getIntent().getIntExtra("category_id", 0);

        recyclerView = (RecyclerView) findViewById(R.id.fragment_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) findViewById(R.id.progress_indicator);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressBar.getIndeterminateDrawable().setColorFilter((getResources().getColor(R.color.material_green_700, this.getApplicationContext().getApplicationContext().getTheme())), PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter((getResources().getColor(R.color.material_green_700)), PorterDuff.Mode.MULTIPLY);
        }

        adapter = new ProductAdapter3(ProductListActivity.this, this, recyclerView, new ArrayList<Product>(), true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After a short page has arrived no further request is made. The adapter gets the
                // same addProducts(null) call that every response makes.
                if (hasMore) {
                    loadProducts(categoryId, false, false);
                } else {
                    adapter.addProducts(null);
                }
            }
        }, this);
        recyclerView.setAdapter(adapter);

        loadProducts(categoryId, true, false);

    }

    @Override
    public void showVariants(List<Product> variants) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row each time the screen returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * With isReplacing, the request restarts at offset 0, the progress bar is shown and the page
     * replaces the adapter's list. Otherwise the page is appended.
     */
    private void loadProducts(int categoryId, final boolean isReplacing, boolean isHome) {
        if (isReplacing) {
            offset = 0;
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.getProducts("Bearer " + AppHelper.getApiToken(this), AppHelper.getSelectedStore(this).getId(),
                String.valueOf(categoryId), null, String.valueOf(offset), String.valueOf(pageSize), AppHelper.getDeviceId(this))
                .enqueue(new ApiCallback<JsonObject>(this, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        progressBar.setVisibility(View.GONE);
                        JsonObject body = response.body();
                        adapter.addProducts(null);
                        if (AppHelper.isStatusOk(ProductListActivity.this, body) && AppHelper.hasValue(body, "products")) {
                            Product[] products = AppHelper.fromJson(AppHelper.toJson(body.get("products")), Product[].class);
                            if (isReplacing) {
                                adapter.resetProducts(new ArrayList<Product>(Arrays.asList(products)));
                            } else {
                                adapter.addProducts(new ArrayList<Product>(Arrays.asList(products)));
                            }
                            // With pageSize 25, a full first page moves offset to 25 and keeps
                            // hasMore true. A second page of 10 moves it to 35 and sets hasMore to
                            // false, which ends the paging. A rejected status or an error leaves
                            // both unchanged, so the next onLoadMore asks for the same offset
                            // again.
                            offset += products.length;
                            hasMore = pageSize == products.length;
                        }
                    }

                    @Override
                    protected void onError(Response<JsonObject> response) {
                        progressBar.setVisibility(View.GONE);
                        adapter.addProducts(null);
                    }

                    @Override
                    protected void onFailure(Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        adapter.addProducts(null);
                    }
                });
    }
}
