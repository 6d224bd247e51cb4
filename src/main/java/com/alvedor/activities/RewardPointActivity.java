/*
 * Shows the customer's reward point balance and transaction history for the selected store.
 * onCreate styles the status bar, sets up RewardTransactionAdapter and calls loadRewardPoints.
 * That single request fills both the list and the balance text from the same reply.
 */
package com.alvedor.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.RewardTransactionAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.model.Reward;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

public class RewardPointActivity extends BaseActivity2 {

    RecyclerView recyclerView;
    RewardTransactionAdapter adapter;
    TextView balanceText;
    Store store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // setStatusBarColor only takes effect when the translucent status flag is cleared and
        // system bar background drawing is enabled. The white colour itself is applied only on
        // Lollipop and later.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(RewardPointActivity.this, R.color.white));

        // The light status bar flag switches the status bar icons to dark so they stay visible on
        // the white background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_reward_points);

        store = AppHelper.getSelectedStore(RewardPointActivity.this);
        balanceText = (TextView) findViewById(R.id.txt_balance);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RewardTransactionAdapter(this);
        recyclerView.setAdapter(adapter);
        loadRewardPoints();

    }

    /**
     * Requests rewards for the selected store, with "Bearer " prefixed to AppHelper's API token.
     * With an accepted status, "transactions" is passed to adapter.setTransactions when present
     * and "reward_points" is shown as text. A rejected status, an HTTP error or a failure changes
     * nothing on screen.
     */
    public void loadRewardPoints() {
        final Store store = AppHelper.getSelectedStore(this);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.getRewards("Bearer " + AppHelper.getApiToken(this), store.getId(), AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(RewardPointActivity.this, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject responseJson = response.body();
                boolean status = AppHelper.isStatusOk(RewardPointActivity.this, responseJson);
                if (status) {
                    if (AppHelper.hasValue(responseJson, "transactions")) {
                        // A null parse result is skipped, so the adapter is not called.
                        Reward.RewardTransaction[] rewardTransactions = AppHelper.fromJson(AppHelper.toJson(responseJson.get("transactions").getAsJsonArray()), Reward.RewardTransaction[].class);
                        if (null != rewardTransactions) {
                            adapter.setTransactions(rewardTransactions);
                        }
                    }
                    if (AppHelper.isStatusOk(RewardPointActivity.this, responseJson) && AppHelper.hasValue(responseJson, "reward_points")) {
                        balanceText.setText(responseJson.get("reward_points").getAsString());
                    }
                }

            }

            @Override
            protected void onError(Response<JsonObject> response) {
            }

            @Override
            protected void onFailure(Throwable error) {
            }
        });
    }
}
