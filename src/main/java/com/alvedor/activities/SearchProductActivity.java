/*
 * Searches products as the user types, one page at a time. Every edit of the search field calls
 * resetAndSearch(true), which empties the adapter and the paging state, while the adapter's
 * load-more callback calls resetAndSearch(false) to append the next page. searchProducts builds
 * each request from the shared pageSize, pageOffset and hasMore fields and advances pageOffset as
 * it sends. Replies are checked against the field's current text, so only results for what is
 * typed now reach the list. setLoading switches between the spinner, the list and the empty-result
 * image.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.ProductAdapter3;
import com.alvedor.base.BaseActivity;
import com.alvedor.base.LoadMoreListener;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.model.Product;
import com.alvedor.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchProductActivity extends BaseActivity implements ProductAdapter3.VariantListener {
    private ProgressBar    progressBar;
    private RecyclerView   resultList;
    private ImageView      resultMessage;
    private ProductAdapter3 productAdapter;
    /**
     * Page length sent as the limit, and compared with each reply's size to decide whether more
     * pages exist.
     */
    int pageSize   = 25;
    /**
     * Count of pages already requested; the offset sent is pageOffset * pageSize, so 0, 25 and 50
     * for the first three pages.
     */
    int pageOffset = 0;
    /**
     * Turns false once a page comes back shorter than pageSize, and load-more then stops asking
     * the server.
     */
    boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);

        EditText searchEditText = (EditText) findViewById(R.id.search_field);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is what a hardware Enter key reports. The search already runs on every
                // edit, so this action only hides the keyboard, and returning true stops the field
                // from handling it further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke starts a fresh first-page search; replies to earlier text are
                // dropped later by the text comparison in onResponse.
                resetAndSearch(true);
            }
        });

        resultMessage = (ImageView) findViewById(R.id.result_message);
        resultList = (RecyclerView) findViewById(R.id.search_item_list_rv);

        progressBar = findViewById(R.id.progress_indicator);

        // The getColor overload that takes a Theme exists from API 23 on, and older versions use
        // the single-argument form; MULTIPLY tints the spinner green.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.material_green_700, getApplicationContext().getTheme()), PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.material_green_700), PorterDuff.Mode.MULTIPLY);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        resultList.setLayoutManager(layoutManager);
        resultList.setHasFixedSize(true);
        productAdapter = new ProductAdapter3(this, this, resultList, new ArrayList<Product>(), true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // hasMore is only updated from replies, so a load-more past the last page calls
                // addProducts(null) instead of sending a request.
                if (hasMore) {
                    resetAndSearch(false);
                } else {
                    productAdapter.addProducts(null);
                }
            }
        }, this);
        resultList.setAdapter(productAdapter);
    }

    /**
     * A reset clears the list and the paging state even for a blank query. Clearing the field
     * therefore empties the results without sending a request, and hides the spinner.
     */
    private void resetAndSearch(boolean reset) {
        // The query is read from the field at call time and trimmed, so fresh and further pages
        // both use the current text.
        String query = ((TextView) findViewById(R.id.search_field)).getText().toString().trim();
        if (reset) {
            productAdapter.resetProducts(new ArrayList<Product>());
            pageSize = 25;
            pageOffset = 0;
            hasMore = true;
        }
        if (query.trim().length() > 0) {
            searchProducts(query, reset);
        } else if (reset) {
            // No request goes out, so none will take down the spinner of one still pending.
            setLoading(false);
        }
    }

    private void searchProducts(final String query, final boolean reset) {
        ApiService webService = RetrofitClient.createService(ApiService.class);

        String apiToken = AppHelper.getApiToken(this);
        // The offset is computed before pageOffset is incremented: with pageOffset 2 and pageSize
        // 25 the request asks for items from 50, limit 25.
        Call<JsonObject> req = webService.searchProducts("Bearer " + apiToken, AppHelper.getSelectedStore(this).getId(), null, query, String.valueOf(pageOffset * pageSize), String.valueOf(pageSize), AppHelper.getDeviceId(this));
        // Advanced when the request is sent, not when it answers, so a second load-more while this
        // one is pending asks for the page after it.
        pageOffset++;
        if (reset) {
            // Only fresh searches show the spinner; further pages load behind the visible list.
            setLoading(true);
        }
        req.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A reply whose query no longer matches the field is ignored, whether a fresh search
                // or a further page. The spinner stays up until the reply for the current text
                // arrives.
                if (reset) {
                    EditText searchEditText = findViewById(R.id.search_field);
                    assert searchEditText != null;
                    if (searchEditText.getText().toString().trim().equals(query)) {
                        setLoading(false);
                    } else {
                        return;
                    }
                } else if (!((EditText) findViewById(R.id.search_field)).getText().toString().trim().equals(query)) {
                    return;
                }
                // The same call the load-more listener makes when pages run out, made here before
                // any new products are added.
                productAdapter.addProducts(null);
                JsonObject body = response.body();
                if (AppHelper.isStatusOk(SearchProductActivity.this, body)) {
                    if (AppHelper.hasValue(body, "products")) {
                        Product[] products = AppHelper.fromJson(AppHelper.toJson(body.get("products").getAsJsonArray()), Product[].class);
                        if (products != null) {
                            Log.i("search length", String.valueOf(body));
                            productAdapter.addProducts(new ArrayList<Product>(Arrays.asList(products)));
                            // A full page means more may follow: with 25 results in total, the
                            // first page is full, the follow-up request returns 0, and hasMore
                            // turns false.
                            hasMore = pageSize == products.length;
                            // Visibility follows the adapter's whole list, not just this page, so
                            // an empty later page keeps the earlier results on screen.
                            if (productAdapter.getProducts().size() == 0) {
                                resultList.setVisibility(View.GONE);
                                resultMessage.setVisibility(View.VISIBLE);
                            } else {
                                resultList.setVisibility(View.VISIBLE);
                                resultMessage.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Runs for fresh and further pages alike; the spinner is cleared and a toast
                // shown, with no retry.
                setLoading(false);
                Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    protected void setLoading(boolean show) {
        // The empty-result image is hidden on every loading change; only a reply that leaves the
        // list empty shows it again.
        resultMessage.setVisibility(View.GONE);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        resultList.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showVariants(List<Product> children) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
