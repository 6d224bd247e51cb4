/*
 * Sends cart changes for the selected store to the backend and mirrors the server's answer
 * locally. Each public method builds one asynchronous request carrying a bearer token, the
 * selected store id and the device id. Most of them first check connectivity and show a
 * no-internet dialog instead of sending. When a successful response has an OK status, its "cart"
 * object is parsed into a Cart, written to preferences under "cart" and announced with the
 * CART_TOTAL_UPDATED broadcast, and where an adapter was passed, the list is refreshed. Error
 * responses and transport failures are dropped without changing stored state.
 */
package com.alvedor.util;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.api.RequestModel.Offer;
import com.alvedor.model.Cart;
import com.alvedor.model.CartItem;
import com.alvedor.model.Product;
import com.alvedor.model.ProductAddon;
import com.alvedor.model.Store;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;

import retrofit2.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CartManager {

    /**
     * Used for the connectivity check, the token, store and device lookups, preference writes,
     * broadcasts and dialogs, and is kept by every pending callback until it runs.
     */
    private Context context;

    public CartManager(Context context) {
        this.context = context;
    }

    /**
     * Adds the given quantity of the product, with its selected addons, to the server cart;
     * adapter may be null.
     */
    public void addProductToCart(Product product, int quantity, final RecyclerView.Adapter adapter) {

        // The lock only covers building and enqueueing the request; responses arrive later,
        // outside it, and may finish in any order.
        synchronized ("addproductlock") {
            //check network
            if (AppHelper.isNetworkAvailable(context)) {
                Map<String, Object> data = new HashMap<>();

                if (product.getSelectedAddonItem() != null && product.getSelectedAddonItem().size() > 0) {
                    // Collections.sort is stable, so sorting by name and then by group id gives
                    // group order with names ordered inside each group: (group 2, Olives), (group
                    // 1, Ham), (group 1, Cheese) ends as Cheese, Ham, Olives.
                    Collections.sort(product.getSelectedAddonItem(), ProductAddon.COMPARE_BY_NAME);
                    Collections.sort(product.getSelectedAddonItem(), ProductAddon.COMPARE_BY_GROUP_ID);
                    int i = 0;
                    for (ProductAddon productAddon : product.getSelectedAddonItem()) {
                        // Addons go out as indexed form keys such as addons[0][id] and
                        // addons[0][price], numbered from 0 in iteration order; with no addons the
                        // map stays empty.
                        data.put("addons[" + i + "][id]", productAddon.getId());
                        data.put("addons[" + i + "][name]", productAddon.getName());
                        data.put("addons[" + i + "][price]", productAddon.getPrice());
                        data.put("addons[" + i + "][qty]", productAddon.getQty());
                        data.put("addons[" + i + "][total]", productAddon.getTotal());


                        i++;
                    }
                }

                // Title, price, MRP and image are taken from the product itself, while the store
                // and device ids come from AppHelper.
                RetrofitClient.createService(ApiService.class).addToCart("Bearer " + AppHelper.getApiToken(context),
                        product.getTitle(), product.getId(), product.getSelling_price(), quantity,
                        product.getMrp(), product.getImage_path(), data,

                        AppHelper.getSelectedStore(context).getId(), AppHelper.getDeviceId(context))
                        .enqueue(new ApiCallback<JsonObject>(context, false) {
                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        JsonObject data = response.body();
                        if (AppHelper.isStatusOk(CartManager.this.context, data)) {
                            // The "cart" element is turned back into JSON text and parsed as a
                            // Cart, the same steps each cart-saving success handler here uses.
                            Cart cart = AppHelper.fromJson(AppHelper.toJson(data.get("cart")), Cart.class);
                            // The cart is saved before the broadcast, and the save commits
                            // synchronously, so receivers that read the "cart" preference see the
                            // new totals.
                            PreferenceHelper.saveObject(CartManager.this.context, "cart", cart);
                            Intent intent = new Intent("com.alvedor.CART_TOTAL_UPDATED");
                            CartManager.this.context.sendBroadcast(intent);
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }

                    // Error responses and failures leave the stored cart and the list as they
                    // were.
                    @Override
                    protected void onError(Response<JsonObject> response) {

                    }

                    @Override
                    protected void onFailure(Throwable t) {

                    }
                });
            } else {
                // Offline, nothing is sent; the dialog is built with retry false and its onRetry
                // hook is not overridden, so OK only closes it.
                new NoInternetDialog(context, false).showNoInternetDialog();
            }
        }
    }

    /**
     * Sets a cart item's quantity along with its instruction and serve time; unlike the other
     * list-updating methods, adapter must not be null here.
     */
    public void updateCartItem(CartItem cartItem, int quantity, String instruction, String serve_time, final RecyclerView.Adapter adapter) {
        //check network
        if (AppHelper.isNetworkAvailable(context)) {
            RetrofitClient.createService(ApiService.class).updateCartItem("Bearer " + AppHelper.getApiToken(context),
                    cartItem.getId(), quantity, AppHelper.getSelectedStore(context).getId(), instruction, null, 0.0, serve_time, AppHelper.getDeviceId(context))
                    .enqueue(new ApiCallback<JsonObject>(context, false) {
                @Override
                protected void onSuccess(Response<JsonObject> response) {
                    JsonObject data = response.body();
                    if (AppHelper.isStatusOk(CartManager.this.context, data)) {
                        Cart cart = AppHelper.fromJson(AppHelper.toJson(data.get("cart")), Cart.class);
                        PreferenceHelper.saveObject(CartManager.this.context, "cart", cart);
                        Intent intent = new Intent("com.alvedor.CART_TOTAL_UPDATED");
                        CartManager.this.context.sendBroadcast(intent);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onError(Response<JsonObject> response) {

                }

                @Override
                protected void onFailure(Throwable t) {

                }
            });
        } else {
            new NoInternetDialog(context, false).showNoInternetDialog();
        }
    }

    /**
     * Changes only the instruction and serve time of a cart item, leaving its quantity alone;
     * adapter may be null.
     */
    public void updateCartItemNote(CartItem cartItem, String instruction, String serve_time, final RecyclerView.Adapter adapter) {
        //check network
        if (AppHelper.isNetworkAvailable(context)) {
            RetrofitClient.createService(ApiService.class).updateCartItemNote("Bearer " + AppHelper.getApiToken(context),
                    cartItem.getId(), AppHelper.getSelectedStore(context).getId(), instruction, null, 0.0, serve_time, AppHelper.getDeviceId(context))
                    .enqueue(new ApiCallback<JsonObject>(context, false) {
                @Override
                protected void onSuccess(Response<JsonObject> response) {
                    JsonObject data = response.body();
                    if (AppHelper.isStatusOk(CartManager.this.context, data)) {
                        Cart cart = AppHelper.fromJson(AppHelper.toJson(data.get("cart")), Cart.class);
                        PreferenceHelper.saveObject(CartManager.this.context, "cart", cart);
                        Intent intent = new Intent("com.alvedor.CART_TOTAL_UPDATED");
                        CartManager.this.context.sendBroadcast(intent);
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onError(Response<JsonObject> response) {

                }

                @Override
                protected void onFailure(Throwable t) {

                }
            });
        } else {
            new NoInternetDialog(context, false).showNoInternetDialog();
        }
    }

    /**
     * Re-reads the server cart into preferences and broadcasts the update; it skips the
     * connectivity check and touches no adapter, so offline calls end in the empty failure
     * handler.
     */
    public void refreshCart() {
        RetrofitClient.createService(ApiService.class).getCart("Bearer " + AppHelper.getApiToken(context),
                AppHelper.getSelectedStore(context).getId(), 0.0, null,
                null, null, AppHelper.getDeviceId(context)
        ).enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (AppHelper.isStatusOk(CartManager.this.context, data)) {
                    Cart cart = AppHelper.fromJson(AppHelper.toJson(data.get("cart")), Cart.class);
                    PreferenceHelper.saveObject(CartManager.this.context, "cart", cart);
                    Intent intent = new Intent("com.alvedor.CART_TOTAL_UPDATED");
                    CartManager.this.context.sendBroadcast(intent);
                }
            }

            @Override
            protected void onError(Response<JsonObject> response) {

            }

            @Override
            protected void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Sends an offer to the server and stores the cart it returns; adapter may be null.
     */
    public void applyOffer(Offer offer, final RecyclerView.Adapter adapter) {
        if (AppHelper.isNetworkAvailable(context)) {
            // The device id is written into the caller's own offer object before it is sent.
            offer.setDevice_id(AppHelper.getDeviceId(context));
            RetrofitClient.createService(ApiService.class).applyOffer("Bearer " + AppHelper.getApiToken(context), offer)
                    .enqueue(new ApiCallback<JsonObject>(context, false) {
                @Override
                protected void onSuccess(Response<JsonObject> response) {
                    JsonObject data = response.body();
                    if (AppHelper.isStatusOk(CartManager.this.context, data)) {
                        Cart cart = AppHelper.fromJson(AppHelper.toJson(data.get("cart")), Cart.class);
                        PreferenceHelper.saveObject(CartManager.this.context, "cart", cart);
                        Intent intent = new Intent("com.alvedor.CART_TOTAL_UPDATED");
                        CartManager.this.context.sendBroadcast(intent);
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onError(Response<JsonObject> response) {

                }

                @Override
                protected void onFailure(Throwable t) {

                }
            });
        } else {
            new NoInternetDialog(context, false).showNoInternetDialog();
        }
    }

    /**
     * Asks the server to delete a cart item by id; the response is only checked for status, so the
     * stored cart and broadcast listeners stay unchanged until another call, such as refreshCart,
     * saves a new cart.
     */
    public void removeCartItem(int id) {
        Store selectedStore = AppHelper.getSelectedStore(context);
        RetrofitClient.createService(ApiService.class).removeCartItem("Bearer " + AppHelper.getApiToken(context),
                id, selectedStore.getId(), AppHelper.getDeviceId(context))
                .enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject data = response.body();
                AppHelper.isStatusOk(CartManager.this.context, data);
            }

            @Override
            protected void onError(Response<JsonObject> response) {

            }

            @Override
            protected void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Saves the cart the server returns for the given cart id, then opens the payment screen;
     * there is no connectivity check.
     */
    public void proceedToPayment(int cart_id) {
        Store selectedStore = AppHelper.getSelectedStore(context);
        RetrofitClient.createService(ApiService.class).proceedToPayment("Bearer " + AppHelper.getApiToken(context),
                cart_id, selectedStore.getId(), AppHelper.getDeviceId(context))
                .enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (AppHelper.isStatusOk(CartManager.this.context, data)) {
                    Cart cart = AppHelper.fromJson(AppHelper.toJson(data.get("cart")), Cart.class);
                    PreferenceHelper.saveObject(CartManager.this.context, "cart", cart);
                    Intent intent = new Intent("com.alvedor.CART_TOTAL_UPDATED");
                    CartManager.this.context.sendBroadcast(intent);
                    // The payment screen opens only after an OK status, once the returned cart has
                    // been saved.
                    Intent paymentIntent = new Intent(CartManager.this.context, OrderPaymentActivity.class);
                    CartManager.this.context.startActivity(paymentIntent);
                }
            }

            @Override
            protected void onError(Response<JsonObject> response) {

            }

            @Override
            protected void onFailure(Throwable t) {

            }
        });
    }


}
