/*
 * Lists the user's orders and lets a row cancel one of them. onCreateView installs an empty
 * OrderListAdapter with this fragment as its cancel listener, then starts loadOrders, which
 * fetches the orders and hands them to that adapter. A cancel request goes through the static
 * askToCancel. Once the user confirms, askToCancel reloads the list through the Runnable it is
 * given.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alert.dialog.AlertBuilder;
import com.alert.dialog.ButtonListener;
import com.alert.dialog.Dialog;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alvedor.activities.MainActivity;
import com.alvedor.adapter.OrderListAdapter;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Order;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListFragment extends BaseFragment implements OrderListAdapter.OrderCancelListener {

    private RecyclerView recyclerView;
    private OrderListAdapter ordersAdapter;

    /**
     * Set in onAttach, which runs before onCreateView, so the layout manager, the adapter and the
     * first load all receive the host activity.
     */
    Context context;

    public OrderListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.order_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter starts empty and is installed before any data arrives, so the list stays
        // blank until setOrders fills it. Rows report cancel requests back to this fragment.
        ordersAdapter = new OrderListAdapter(context, this);
        recyclerView.setAdapter(ordersAdapter);
        // Loading starts each time a new view is created, so rebuilding the view fetches the
        // orders again.
        loadOrders();
        return view;
    }

    /**
     * The host must be MainActivity. Progress is switched on and off through context, the activity
     * last attached, so a reload that comes after the list was left still runs.
     */
    private void loadOrders() {
        ((MainActivity) context).showProgress(true);

        ApiService apiService = RetrofitClient.createService(ApiService.class);

        Call<JsonObject> call
                = apiService.getOrders("Bearer " + AppHelper.getApiToken(context),0,AppHelper.getDeviceId(context));
        // A plain Retrofit Callback, so onResponse also receives HTTP errors. A response that
        // fails isStatusOk shows its HTTP code, for example "ErrorCode:500", and a transport
        // failure shows a connectivity toast.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                ((MainActivity) context).showProgress(false);

                JsonObject jsonObject = response.body();

                if (AppHelper.isStatusOk(context, jsonObject)) {
                    JsonArray ordersArray = jsonObject.get("orders").getAsJsonArray();

                    // The array is written back to a JSON string and parsed again as Order[], the
                    // same round trip the offers screen uses.
                    Order[] orders = AppHelper.fromJson(AppHelper.toJson(ordersArray), Order[].class);

                    // Hands the parsed orders to the adapter already installed in onCreateView
                    // instead of creating a new one.
                    ordersAdapter.setOrders(orders);
                } else {
                    Toast.makeText(context, "ErrorCode:" + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ((MainActivity) context).showProgress(false);
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Called by the adapter for a row's cancel request; the Runnable passed on is loadOrders, so
     * the list refreshes after the delay.
     */
    @Override
    public void cancelOrder(Order order) {
        askToCancel(context, order, new Runnable() {
            @Override
            public void run() {
                loadOrders();
            }
        });
    }

    /** Asks, cancels the order and runs reload a second later; OrderListActivity's rows use it too. */
    public static void askToCancel(final Context context, final Order order, final Runnable reload) {
        // The dialog can be closed with back but not by touching outside it. Only "Yes" cancels
        // the order and schedules the reload.
        new AlertBuilder(context)
                .setTitle("Cancel Order!").setMessage("Would you like to cancel this order?")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("Yes", new ButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // A new CartManager is built on the caller's context for each
                        // confirmation.
                        CartManager cartManager = new CartManager(context);
                        // Confirming sends the remove call with this order's id, which the API
                        // takes as the order's cancel, then closes the dialog.
                        cartManager.removeCartItem(order.getId());
                        dialog.dismiss();
                        // reload the list once the cancellation has had time to go through
                        new Handler().postDelayed(reload, 1000);
                    }
                })
                .setNegativeButton("No", new ButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
