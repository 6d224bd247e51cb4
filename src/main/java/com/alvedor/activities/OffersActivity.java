/*
 * Shows a vertical list of offers loaded from the server, optionally limited to one store given by
 * the "store_id" extra. onCreate styles the status bar, sets up the list and starts a single load.
 * loadOffers shows the loading state until one of the three callback outcomes clears it, and on an
 * OK status fills the list.
 */
package com.alvedor.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.OfferAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.model.Offer;
import com.alvedor.util.AppHelper;

import retrofit2.Call;
import retrofit2.Response;

public class OffersActivity extends BaseActivity2{

    private RecyclerView recyclerView;
    private OfferAdapter adapter;
    /**
     * Holds the store id as text, or null when no usable id was passed in.
     */
    String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0. For example, 7 becomes "7", while 0 or a negative id becomes
        // null.
        int storeId = getIntent().getIntExtra("store_id", 0);
        if(storeId > 0){
            this.storeId = String.valueOf(storeId);
        }else {
            this.storeId = null;
        }
        // The status bar is drawn white with dark icons. Translucency must be cleared and bar
        // backgrounds enabled before setStatusBarColor has any effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_offers);
        recyclerView = findViewById(R.id.message_list_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        loadOffers();

    }

    private void loadOffers(){
        setLoading(true);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<JsonObject> call = apiService.getOffers(
                "Bearer " + AppHelper.getApiToken(this),
                storeId,
                AppHelper.getDeviceId(this)
        );
        // setLoading(false) runs on every outcome, so the loading state never sticks.
        call.enqueue(new ApiCallback<JsonObject>(this, false){

            @Override
            protected void onFailure(Throwable t) {
                setLoading(false);
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                setLoading(false);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                setLoading(false);
                JsonObject json = response.body();

                if (AppHelper.isStatusOk(OffersActivity.this, json)) {
                    // An OK response is expected to carry an "offers" array. Each successful load
                    // makes a new adapter to replace the list.
                    Offer[] offers = AppHelper.fromJson(AppHelper.toJson(json.get("offers").getAsJsonArray()), Offer[].class);
                    adapter = new OfferAdapter(OffersActivity.this, offers, true);
                    recyclerView.setAdapter(adapter);
                }

            }
        });
    }

}
