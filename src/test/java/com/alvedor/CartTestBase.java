package com.alvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.activities.MainActivity;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.model.Address;
import com.alvedor.model.Cart;
import com.alvedor.model.CartItem;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Shared by the cart and checkout tests: a signed-in customer with a saved address, the server's cart, views by text. */
@Config(qualifiers = "h3000dp") // a tall screen lays out every row of the lists
public abstract class CartTestBase extends AppTest {
    protected ActivityController<OrderPaymentActivity> checkout;

    protected static ApiService api() {
        return RetrofitClient.createService(ApiService.class);
    }

    protected String bearer() {
        return "Bearer " + AppHelper.getApiToken(context);
    }

    /** Signs in at the store and saves the customer's address of that index (0 Home, near store 1). */
    protected void signIn(int storeId, int addressIndex) throws Exception {
        signIn(storeId);
        JsonObject body = api().getAddresses(bearer(), AppHelper.getDeviceId(context)).execute().body();
        AppHelper.saveAddress(context, AppHelper.fromJson(body.getAsJsonArray("addresses").get(addressIndex).toString(), Address.class));
    }

    protected MainActivity startMain() {
        MainActivity main = start(MainActivity.class);
        later(100);
        return main;
    }

    /** Opens checkout as the cart tab does (or with the intent a screen started it with). */
    protected OrderPaymentActivity openCheckout(Intent intent) {
        checkout = Robolectric.buildActivity(OrderPaymentActivity.class, intent).setup();
        later(100);
        return checkout.get();
    }

    protected OrderPaymentActivity openCheckout() {
        return openCheckout(new Intent(context, OrderPaymentActivity.class));
    }

    /** Signs in at the store with the Home address, puts the product into the cart and opens checkout. */
    protected OrderPaymentActivity openCheckout(int storeId, int productId, int quantity) throws Exception {
        signIn(storeId, 0);
        addToCart(productId, quantity);
        return openCheckout();
    }

    /** Leaves checkout for the screen it has just started. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        checkout.pause().stop();
        T activity = start(type, intent);
        later(100);
        return activity;
    }

    /** Back on checkout from a screen that finished, with the result it set. */
    protected void back(Activity from) {
        assertTrue(from.isFinishing());
        if (shadowOf(from).getResultIntent() != null) {
            shadowOf(checkout.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        checkout.restart().start().resume();
        later(100);
    }

    /** The customer's orders on the server. */
    protected JsonArray orders() throws Exception {
        return api().getOrders(bearer(), 0, AppHelper.getDeviceId(context)).execute().body().getAsJsonArray("orders");
    }

    protected static String text(View root, int id) {
        return texts(root.findViewById(id)).trim();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Puts a product into the server cart, then the app loads that cart as the store chooser does. */
    protected void addToCart(int productId, int quantity, Integer... addonIds) throws Exception {
        int store = AppHelper.getSelectedStore(context).getId();
        Map<String, Object> addons = new HashMap<>();
        for (int i = 0; i < addonIds.length; i++) {
            addons.put("addons[" + i + "][id]", addonIds[i]);
        }
        api().addToCart(bearer(), "", productId, 0, quantity, 0, null, addons, store, AppHelper.getDeviceId(context)).execute();
        new CartManager(context).refreshCart();
        settle();
    }

    /** The cart as the server has it now. */
    protected Cart serverCart() throws Exception {
        int store = AppHelper.getSelectedStore(context).getId();
        Address address = AppHelper.getAddress(context);
        String addressId = address == null ? null : String.valueOf(address.getId());
        JsonObject body = api().getCart(bearer(), store, 0, null, null, addressId, AppHelper.getDeviceId(context)).execute().body();
        return AppHelper.fromJson(body.get("cart").toString(), Cart.class);
    }

    /** Quantity of the product in the server cart, over all its lines. */
    protected int quantityInCart(int productId) throws Exception {
        int quantity = 0;
        for (CartItem item : serverCart().getItems().values()) {
            if (item.getAttributes().getProduct_id() == productId) {
                quantity += item.getQuantity();
            }
        }
        return quantity;
    }

    /** The first shown TextView under root with exactly this text. */
    protected static TextView view(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row showing this name. */
    protected static View row(View root, String name) {
        View row = view(root, name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the view with this id in the list row showing this name, then lets the screen settle. */
    protected static void tap(View root, String name, int id) {
        row(root, name).findViewById(id).performClick();
        later(100);
    }

    protected static void tap(View view) {
        view.performClick();
        later(100);
    }
}
