/*
 * Shows the store's category titles in a grid. onCreate sets the layout and the title.
 * onPostCreate starts loadCategories, which shows progress, requests the categories for the
 * selected store and fills the grid with a simple text ArrayAdapter.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.base.BaseActivity2;
import com.alvedor.grid.ExpandableHeightGridView;
import com.alvedor.model.Category;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        ExpandableHeightGridView categoriesGrid = (ExpandableHeightGridView) findViewById(R.id.categories);

        setTitle("Categories");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so the grid view exists when the response fills it.
        loadCategories();
    }


    private void loadCategories() {
        // Progress is turned off in each of the three outcomes: failure, error response and
        // success.
        showProgress(true);

        ApiService service = RetrofitClient.createService(ApiService.class);
        service.getCategories(AppHelper.getApiToken(this), AppHelper.getSelectedStore(this).getId(), AppHelper.getDeviceId(this))
                .enqueue(new ApiCallback<JsonObject>(this, false) {
                    @Override
                    protected void onFailure(Throwable t) {
                        CategoryActivity.this.showProgress(false);
                    }

                    @Override
                    protected void onError(Response<JsonObject> response) {
                        CategoryActivity.this.showProgress(false);
                        // Error responses show the HTTP status code, for example "ErrorCode::500".
                        Toast.makeText(CategoryActivity.this, "ErrorCode::" + response.code(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        CategoryActivity.this.showProgress(false);
                        JsonObject body = response.body();
                        // Only the titles are kept. They become plain rows of
                        // android.R.layout.simple_list_item_1, in the order the server sent them.
                        Category[] categories = AppHelper.fromJson(AppHelper.toJson(body.get("categories").getAsJsonArray()), Category[].class);
                        List<String> titles = new ArrayList<>();
                        for (Category category : categories) {
                            titles.add(category.getTitle());
                        }
                        ((ExpandableHeightGridView) findViewById(R.id.categories)).setAdapter(
                                new ArrayAdapter<>(CategoryActivity.this, android.R.layout.simple_list_item_1, titles));

                    }
                });
    }

}
