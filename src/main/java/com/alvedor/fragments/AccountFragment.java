/*
 * Account screen hosted in MainActivity: shows the saved customer's name and mobile number, and
 * links to rewards, store change, password, addresses, reservations, offers and order history.
 * onAttach stores the host context that every handler uses. onCreateView binds the views and click
 * handlers. onResume reloads the customer and calls loadLatestOrder, whose Retrofit callback
 * passes the first returned order to showOrder and caches it for the track-order row. Offers, the
 * order list and order detail replace R.id.frameLayout and go on the back stack; the other rows
 * start activities.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alert.dialog.AlertBuilder;
import com.alert.dialog.ButtonListener;
import com.alert.dialog.Dialog;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.activities.AddressListActivity;
import com.alvedor.activities.ChangePasswordActivity;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.RewardPointActivity;
import com.alvedor.activities.StoreChooserActivity;
import com.alvedor.activities.TableReservationListActivity;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Customer;
import com.alvedor.model.Order;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;
import com.alvedor.util.PreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountFragment extends BaseFragment {

    TextView nameView;
    TextView mobileView;
    TextView logoutView;
    LinearLayout trackOrderLayout;
    LinearLayout offersLayout;
    LinearLayout addressesLayout;
    LinearLayout myOrdersLayout;
    LinearLayout changeStoreLayout;
    LinearLayout changePasswordLayout;
    LinearLayout reservationLayout;

    TextView orderIdView;
    TextView orderDateView;
    TextView orderAmountView;
    TextView orderItemsView;
    TextView deliveryTimeView;
    TextView statusView;
    TextView versionView;

    LinearLayout repeatOrderLayout;
    LinearLayout cancelOrderLayout;

    /**
     * Latest order cached by loadLatestOrder; it stays null until a successful response with at
     * least one order, and the track-order click sends it to the detail screen.
     */
    Order order;

    /**
     * Host context saved in onAttach; the handlers cast it to MainActivity or FragmentActivity, so
     * the fragment must live in MainActivity.
     */
    Context context;
    TextView editView;
    LinearLayout rewardPointLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Customer stored under preference key "customer"; the name and mobile lines dereference
        // it directly, so this screen expects a logged-in customer.
        Customer customer = PreferenceHelper.loadObject(Customer.class, context, "customer", null);
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        trackOrderLayout = (LinearLayout) view.findViewById(R.id.layoutTrackOrder);
        trackOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail fragment receives whatever order loadLatestOrder last cached, under
                // the bundle key "order".
                Fragment fragment = new OrderDetailFragment();
                FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putParcelable("order", order);
                fragment.setArguments(bundle);
                // Adding the replace to the back stack lets Back return to this account screen.
                transaction.replace(R.id.frameLayout, fragment, "orderdetail").addToBackStack(null).commit();
            }
        });

        versionView = (TextView) view.findViewById(R.id.txt_version);
        versionView.setText("Version : 2.1.65");

        nameView = (TextView) view.findViewById(R.id.txt_name);
        nameView.setText(customer.getName());

        mobileView = (TextView) view.findViewById(R.id.txt_mobile_no);
        mobileView.setText(customer.getMobile_no());

        logoutView = (TextView) view.findViewById(R.id.logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppHelper.logout(context);
            }
        });

        rewardPointLayout = (LinearLayout) view.findViewById(R.id.linearRewardPoint);
        rewardPointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, RewardPointActivity.class);
                startActivity(intent);
            }
        });


        changeStoreLayout = (LinearLayout) view.findViewById(R.id.linearChangeStore);
        changeStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, StoreChooserActivity.class);
                startActivity(intent);

            }
        });

        changePasswordLayout = (LinearLayout) view.findViewById(R.id.linearChangePassword);
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        offersLayout = (LinearLayout) view.findViewById(R.id.linearOffers);
        offersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OffersFragment offersFragment = new OffersFragment();

                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout, offersFragment, "offers").addToBackStack(null).commit();
            }
        });

        addressesLayout = (LinearLayout) view.findViewById(R.id.linearAddresses);
        addressesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //hide options
                Intent intent = new Intent(context, AddressListActivity.class);
                intent.putExtra("hide_my_location", true);
                startActivity(intent);
            }
        });


        reservationLayout = (LinearLayout) view.findViewById(R.id.linearTableReservation);
        reservationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, TableReservationListActivity.class);
                startActivity(intent);

            }
        });


        // The reservation row shows only when the selected store has a config whose reservation
        // value is exactly 1; a null config or any other value hides it.
        if (AppHelper.getSelectedStore(context).getConfig() != null && AppHelper.getSelectedStore(context).getConfig().getReservation() == 1) {
            reservationLayout.setVisibility(View.VISIBLE);
        } else {
            reservationLayout.setVisibility(View.GONE);
        }


        myOrdersLayout = (LinearLayout) view.findViewById(R.id.linearMyOrders);
        myOrdersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OrderListFragment orderListFragment = new OrderListFragment();
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout, orderListFragment, "orders").addToBackStack(null).commit();

            }
        });

        orderIdView = (TextView) view.findViewById(R.id.order_id);
        orderDateView = (TextView) view.findViewById(R.id.order_date);
        orderAmountView = (TextView) view.findViewById(R.id.order_amount);
        orderItemsView = (TextView) view.findViewById(R.id.order_items);
        deliveryTimeView = (TextView) view.findViewById(R.id.order_delivery_time);
        statusView = (TextView) view.findViewById(R.id.order_status);

        editView = (TextView) view.findViewById(R.id.txt_edit);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).toggleMobileChangeSheet();

            }
        });


        // The cancel and repeat rows get their visibility and click handlers later, in showOrder.
        cancelOrderLayout = (LinearLayout) view.findViewById(R.id.layOutCancelOrder);
        repeatOrderLayout = (LinearLayout) view.findViewById(R.id.layOutRepeatOrder);

        // The order summary views stay unfilled until onResume's network call returns and
        // showOrder runs.
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The customer is read again on every resume, so a name or number saved while the user was
        // away shows on return.
        Customer customer = PreferenceHelper.loadObject(Customer.class, context, "customer", null);
        nameView.setText(customer.getName());
        mobileView.setText(customer.getMobile_no());

        loadLatestOrder();
    }

    /**
     * Fetches orders with the API token as a Bearer header plus the device id. On an OK status the
     * first element of the "orders" array is treated as the latest order. An empty array or a
     * non-OK status hides the track-order row.
     */
    private void loadLatestOrder() {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<JsonObject> call = apiService.getOrders("Bearer " + AppHelper.getApiToken(context),
                1, AppHelper.getDeviceId(context));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (AppHelper.isStatusOk(context, jsonObject)) {

                    //orders
                    Order[] orders = AppHelper.fromJson(AppHelper.toJson(jsonObject.get("orders").getAsJsonArray()),
                            Order[].class);
                    if (orders != null && orders.length > 0) {
                        trackOrderLayout.setVisibility(View.VISIBLE);
                        order = orders[0];
                        showOrder(orders[0]);
                    } else {
                        trackOrderLayout.setVisibility(View.GONE);
                    }
                } else {
                    trackOrderLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Any transport failure is reported as no connection, and the track row keeps
                // whatever visibility it had.
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fills the summary card from one order and attaches cancel and repeat handlers bound to this
     * order.
     */
    public void showOrder(Order order) {
        AppHelper.getSelectedStore(context);

        // Converts the placed-at text from the "yyyy-MM-dd HH:mm:ss" layout to "dd-MMM-yyyy HH:mm
        // a".
        orderDateView.setText(AppHelper.formatDate(order.getOrder_placed_at(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy HH:mm a"));
        orderIdView.setText("Order #" + order.getOrder_id());

        String currency = AppHelper.getSelectedStore(context).getCurrency();
        Order.OrderTotal[] orderTotals = order.getOrder_totals();
        // Takes the first total whose name is "total", ignoring case, and prefixes the store
        // currency. If none matches, the amount view keeps its earlier text.
        for (Order.OrderTotal orderTotal : orderTotals) {
            if (orderTotal.getName().equalsIgnoreCase("total")) {
                orderAmountView.setText(currency + orderTotal.getAmount());
                break;
            }
        }

        // Joins products as "qty x name" with ", " between them; for example, 2 Margherita and 1
        // Cola give "2 x Margherita, 1 x Cola". The last entry gets no separator, and an empty
        // product array leaves the line empty.
        String itemLine = "";
        for (int i = 0; i < order.getOrder_products().length; i++) {
            if (i < order.getOrder_products().length - 1) {
                itemLine = itemLine + order.getOrder_products()[i].getQty() + " x " + order.getOrder_products()[i].getProduct_name() + ", ";
            } else {
                itemLine = itemLine + order.getOrder_products()[i].getQty() + " x " + order.getOrder_products()[i].getProduct_name();

            }
        }
        orderItemsView.setText(itemLine);

        String status = order.getStatus().toUpperCase();
        this.statusView.setText(order.getStatus().toUpperCase());

        // By default repeat is shown and cancel hidden; only pending, packed or dispatched orders
        // swap these, so an active order can be cancelled but not repeated.
        this.repeatOrderLayout.setVisibility(View.VISIBLE);
        this.cancelOrderLayout.setVisibility(View.GONE);

        // Status is matched ignoring case: cancelled is red, delivered green, pending, packed or
        // dispatched yellow, and anything else grey.
        if ("Cancelled".equalsIgnoreCase(status)) {
            this.statusView.setBackgroundResource(R.drawable.dash_red_border_background_light);
            // The getColor overload taking a theme exists from API 23 (M) on; older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.statusView.setTextColor(this.context.getResources().getColor(R.color.material_red_500, this.context.getApplicationContext().getTheme()));
            } else {
                this.statusView.setTextColor(this.context.getResources().getColor(R.color.material_red_500));
            }
        } else if ("Delivered".equalsIgnoreCase(status)) {
            this.statusView.setBackgroundResource(R.drawable.dash_green_border_background_light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.statusView.setTextColor(this.context.getResources().getColor(R.color.material_green_500, this.context.getApplicationContext().getTheme()));
            } else {
                this.statusView.setTextColor(this.context.getResources().getColor(R.color.material_green_500));
            }
        } else if ("Pending".equalsIgnoreCase(status) || "Packed".equalsIgnoreCase(status) || "Dispatched".equalsIgnoreCase(status)) {
            this.statusView.setBackgroundResource(R.drawable.dash_yellow_border_background_light);

            this.repeatOrderLayout.setVisibility(View.GONE);
            this.cancelOrderLayout.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.statusView.setTextColor(this.context.getResources().getColor(R.color.material_yellow_600, this.context.getApplicationContext().getTheme()));
            } else {
                this.statusView.setTextColor(this.context.getResources().getColor(R.color.material_yellow_600));
            }
        } else {
            this.statusView.setBackgroundResource(R.drawable.dash_grey_border_background_light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.statusView.setTextColor(this.context.getResources().getColor(R.color.material_grey_500, this.context.getApplicationContext().getTheme()));
            } else {
                this.statusView.setTextColor(this.context.getResources().getColor(R.color.material_grey_500));
            }
        }

        // The handlers capture the order parameter, not the field, so they act on the order this
        // call displayed.
        this.cancelOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertBuilder(context).setTitle("Cancel Order!").setMessage("Would you like to cancel this order?").setCancelable(true)
                        .setCanceledOnTouchOutside(false).setPositiveButton("Yes", new ButtonListener() {
                    @Override
                    public void onClick(Dialog sDialog) {
                        // On Yes, the order id goes to util CartManager.removeCartItem. The dialog
                        // closes, and a Handler on the current (UI) thread reloads the latest
                        // order 1000 ms later to refresh the card.
                        new CartManager(AccountFragment.this.context).removeCartItem(order.getId());
                        sDialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadLatestOrder();
                            }
                        }, 1000L);
                    }
                }).setNegativeButton("No", new ButtonListener() {
                    @Override
                    public void onClick(Dialog sDialog) {
                        sDialog.dismiss();
                    }
                }).create().show();
            }
        });
        this.repeatOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat passes the displayed order's id to util CartManager.proceedToPayment.
                new CartManager(AccountFragment.this.context).proceedToPayment(order.getId());
            }
        });
    }
}
