/*
 * Lists the signed-in customer's orders in a vertical RecyclerView. onCreate tints the progress
 * bar, sets up the list and an adapter whose cancel callback asks for confirmation through
 * OrderListFragment.askToCancel and reloads after it. loadOrders fetches the orders and hands the
 * parsed array to the adapter, and it runs on creation and again on every onPause. The overridden
 * setLoading swaps the progress bar and the list.
 */
package com.alvedor.activities;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.OrderListAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.fragments.OrderListFragment;
import com.alvedor.model.Customer;
import com.alvedor.model.Order;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListActivity extends BaseActivity2 {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private OrderListAdapter ordersAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_drawer_list);
        setTitle("Orders");
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        progressBar = findViewById(R.id.progress_indicator);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // MULTIPLY blends the green into the spinner drawable; the theme-aware getColor
            // overload needs API level M.
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.material_green_700, this.getApplicationContext().getTheme()), PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.material_green_700), PorterDuff.Mode.MULTIPLY);
        }

        recyclerView = findViewById(R.id.order_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        ordersAdapter = new OrderListAdapter(this, new OrderListAdapter.OrderCancelListener() {
            @Override
            public void cancelOrder(Order order) {
                // The Runnable reloads the list once askToCancel invokes it.
                OrderListFragment.askToCancel(OrderListActivity.this, order, new Runnable() {
                    @Override
                    public void run() {
                        loadOrders();
                    }
                });
            }
        });
        recyclerView.setAdapter(ordersAdapter);
        loadOrders();
    }

    @Override
    protected void onPause() {
        super.onPause();
        loadOrders();
    }

    /**
     * Does nothing when no customer object is stored under "customer"; the customer is only
     * checked and is not sent in the request.
     */
    private void loadOrders(){
        final Customer customer = PreferenceHelper.loadObject(Customer.class,this, "customer",null);
        if( customer == null) return;

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<JsonObject> call = apiService.getOrders("Bearer " + AppHelper.getApiToken(this), 0, AppHelper.getDeviceId(this));
        setLoading(true);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Success here means only an HTTP 2xx code, and the "orders" array from the body
                // is parsed into Order[] for the adapter.
                if(response.isSuccessful()) {
                    setLoading(false);
                    ordersAdapter.setOrders(AppHelper.fromJson(AppHelper.toJson(response.body().get("orders")), Order[].class));
                }
                else
                {
                    setLoading(false);
                    Toast.makeText(getBaseContext(), "ErrorCode:"+response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                setLoading(false);
                Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_LONG).show();

            }

        });
    }

    @Override
    protected  void setLoading(boolean flag){
        // The progress bar and the list are never shown together.
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(flag ? View.GONE : View.VISIBLE);
    }


}
