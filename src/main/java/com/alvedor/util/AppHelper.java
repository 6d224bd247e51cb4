/*
 * Static helpers for an Android ordering app. They keep login state and the API token in one
 * private SharedPreferences file, and keep the store list, selected store, cart and address as
 * objects through PreferenceHelper. Gson converts JSON in both directions. Retrofit calls built
 * from ApiService send "Bearer " plus the saved token and the device's ANDROID_ID, and ApiCallback
 * handles the replies. refreshStores saves the server's store list, which getSelectedStore later
 * reads, matches and writes back. The network methods ignore error and failure callbacks, so a
 * failed call leaves saved state as it was.
 */
package com.alvedor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.apps149.johnnypizza.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alvedor.UpdateDialog;
import com.alvedor.activities.LoginActivity;
import com.alvedor.model.Address;
import com.alvedor.model.Cart;
import com.alvedor.model.CartItem;
import com.alvedor.model.Product;
import com.alvedor.model.Store;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;

import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppHelper {

    /**
     * Sets the ListView's layout height to the summed height of every row plus the dividers
     * between them, so the list shows all rows without scrolling. Each row is built and measured
     * here, so the cost grows with the adapter's count. Without an adapter nothing changes.
     */
    public static void adjustListViewHeight(ListView mListView) {
        // get listview height
        int totalHeight = 0;
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, mListView);
            // Zero for both arguments is MeasureSpec UNSPECIFIED, so each row reports its natural
            // height with no parent limit.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // There are count minus one dividers between rows. For example, 3 rows of 100 px with a 2
        // px divider give 300 + 2 * 2 = 304 px.
        params.height = totalHeight + (mListView.getDividerHeight() * (adapter.getCount() - 1));
        mListView.setLayoutParams(params);

        Log.i("height of listItem:", String.valueOf(totalHeight));

    }

    /**
     * Prefs
     */
    public static boolean isLoggedIn(Context c) {
        return getPrefs(c).getBoolean("isLoggedIn" , false);
    }

    public static boolean isSpecial(Context c) {
        return getPrefs(c).getBoolean("special" , false);
    }
    public static void setSpecial(Context c,boolean special) {
        getPrefsEditor(c).putBoolean("special" , special).commit();
    }


    /**
     * Each flag goes through its own editor and synchronous commit. The token is written only
     * after isLoggedIn is already true.
     */
    public static void saveLogin(Context c,String apiToken) {
        getPrefsEditor(c).putBoolean("isLoggedIn" , true).commit();
        getPrefsEditor(c).putString("api_token",apiToken).commit();
    }

    public static SharedPreferences.Editor getPrefsEditor(Context c) {
        return getPrefs(c).edit();
    }

    public static SharedPreferences getPrefs(Context c) {
        // Every prefs method in this class reads and writes this same private file, so
        // clearPreferences wipes all of them together.
        return c.getSharedPreferences("ENUMERATOR_PREFERENCES", c.MODE_PRIVATE);
    }


    /**
     * Getters and Setters
     */
    public static String getBaseUrl(Context c) {
        return c.getResources().getString(R.string.base_url);
    }

    /**
     * Finds the user's store in the current store list by id, so the returned copy carries the
     * list's fresh fields. If no store was saved, or the saved id is no longer listed, the first
     * listed store is used. When the special flag is set, the store with id 100 replaces that
     * choice. The result is saved back as the selected store, and it is null when the list is
     * empty.
     */
    public static Store getSelectedStore(Context c) {
        Store store = PreferenceHelper.loadObject(Store.class, c, "store", null);
        Store[] stores = getStores(c);
        Store result = null;

        // First get current selected store from Preference
        if (store != null) {
            for (Store s : stores) {
                // The loop does not stop at a match, so if ids repeat, the last matching store
                // wins.
                if (s.getId() == store.getId())
                    result = s;
            }
        } else {
            // if there is no store selected by user yet, than take first store from store list
            if (stores != null && stores.length > 0)
                result = stores[0];
        }

        // If the selected store is not in the store list and the list has at least one store,
        // fall back to the first store as the default store
        if (result == null) {
            if (stores != null && stores.length > 0)
                result = stores[0];
        }
        // This override runs after the fallback. With the special flag set and a store of id 100
        // listed, that store is always returned, whatever the user picked.
        if(AppHelper.isSpecial(c) && stores != null){
            for (Store s : stores) {
                if (s.getId() == 100)
                    result = s;
            }
        }
        // Writing the result back keeps later reads in step with the list, and an empty list
        // stores null here.
        AppHelper.saveStore(c, result);
        return result;
    }
    /**
     * Reports whether any listed store has id 100, the id that getSelectedStore uses for the
     * special store.
     */
    public static boolean hasSpecialStore(Context c) {

        Store[] stores = getStores(c);
        boolean result = false;

        for (Store s : stores) {
            if (s.getId() == 100) {
                result = true;
            }
        }
        return result;
    }

    public static void saveStore(Context c, Store store) {
        PreferenceHelper.saveObject(c, "store", store);
    }

    public static Store[] getStores(Context c) {
        return PreferenceHelper.loadObject(Store[].class, c, "stores", null);
    }

    public static void saveStores(Context c, Store[] stores) {
        PreferenceHelper.saveObject(c, "stores", stores);
    }

    public static String getApiToken(Context c) {
        return getPrefs(c).getString("api_token", null);
    }

    public static Cart getCart(Context c) {
        return PreferenceHelper.loadObject(Cart.class, c, "cart", null);
    }

    public static void saveAddress(Context c, Address address) {
        PreferenceHelper.saveObject(c, "address", address);
    }

    /**
     * Clears the saved address only when its id matches. A different saved address is kept.
     */
    public static void clearAddressById(Context c, int id) {
        Address address = getAddress(c);
        if (address != null && address.getId() == id) {
            saveAddress(c, null);
        }
    }

    public static Address getAddress(Context c) {
        return PreferenceHelper.loadObject(Address.class, c, "address", null);
    }

    /**
     * Writes the Gson JSON straight into this class's prefs file under prefKey, not through
     * PreferenceHelper.
     */
    public static void savePreferenceObject(Context c, String prefKey, Object obj) {
        Gson gson = new Gson();
        String value = gson.toJson(obj);
        getPrefsEditor(c).putString(prefKey, value).commit();
    }

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    /**
     * True only when json is non-null, isJsonNull() is false, the key exists and its value is non-null.
     */
    public static boolean hasValue(JsonObject json, String key) {
        return !(json == null || json.isJsonNull() || !json.has(key) || json.get(key) == null);

    }

    /**
     * True only when the reply holds a "status" member whose integer value is 1. A null reply, a
     * missing status or any other number gives false.
     */
    public static boolean isStatusOk(Context context, JsonObject json) {
        return !(json == null || json.isJsonNull() || !json.has("status") || json.get("status") == null || json.get("status").getAsInt() != 1);

    }

    /**
     * Fetches the store list. On a status of 1 it replaces the saved stores, opens LoginActivity
     * on top of a cleared stack and finishes the calling activity. Any other status, an error
     * reply or a failure leaves the screen and the saved stores as they were.
     */
    public static void refreshStores(final Activity context) {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.getStores("Bearer " + getApiToken(context), getDeviceId(context)).enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject root = response.body();
                if (isStatusOk(context, root)) {
                    // The array is turned back into JSON text and parsed as Store[] so Gson builds
                    // the model objects.
                    Store[] storeArray = fromJson(toJson(root.get("stores").getAsJsonArray()), Store[].class);
                    saveStores(context, storeArray);

                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    context.finish();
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

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Clearing happens before LoginActivity starts, so the new screen sees no token and isLoggedIn
     * is false. The method is synchronized on the class, so two logouts cannot interleave.
     */
    public static synchronized void logout(Context context) {
        clearPreferences(context);
        Intent myIntent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the whole existing task, so Back cannot return
        // to screens from before the logout. NEW_TASK also allows a non-Activity context.
        myIntent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        context.startActivity(myIntent);
    }

    public static void clearPreferences(Context c) {
        getPrefsEditor(c).clear().commit();
    }

    /**
     * Keys use the bracketed "device[...]" form so the server reads them as fields of one device
     * object. The app version name and code are fixed literals here, not read from the package.
     */
    public static Map<String, Object> getDeviceInfo(Context c) {
        Map<String, Object> params = new HashMap<>();
        params.put("device[name]", Build.DEVICE);
        params.put("device[model]", Build.MODEL);
        params.put("device[company]", Build.MANUFACTURER);
        params.put("device[brand]", Build.BRAND);
        params.put("device[version]", Build.VERSION.SDK_INT);
        params.put("device[app_version]", "2.1.65");
        params.put("device[app_version_code]", 3);
        params.put("device[platform]", "ANDROID");
        params.put("device[device_id]", getDeviceId(c));
        return params;
    }

    /**
     * Sends the Firebase messaging token with the device details. If the reply carries both
     * "app_update" and "link", an UpdateDialog is shown with that version number, the optional
     * message and the store link.
     */
    public static void registerDevice(final Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.registerDevice("Bearer " + getApiToken(context), getDeviceInfo(context), "fcm", token, getDeviceId(context)).enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject root = response.body();
                if (hasValue(root, "app_update") && hasValue(root, "link")) {
                    int app_update_version = root.get("app_update").getAsInt();
                    String app_update_message = null;
                    if (hasValue(root, "app_update_message")) {
                        app_update_message = root.get("app_update_message").getAsString();
                    }
                    String google_play_url = root.get("link").getAsString();
                    UpdateDialog updateDialog = new UpdateDialog(context, app_update_version, app_update_message, google_play_url);
                    updateDialog.show();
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
     * Parses myDate with inputDateFormat and prints it with outputDateFormat, both in the default
     * locale. A null or blank input gives an empty string, and text that does not match the input
     * pattern gives null. Only ParseException is caught, so an invalid pattern still throws.
     */
    public static String formatDate(String myDate, String inputDateFormat, String outputDateFormat) {
        String formattedDate = "";
        try {

            if (myDate != null && myDate.trim().length() > 0) {
                SimpleDateFormat format = new SimpleDateFormat(inputDateFormat);
                Date date = format.parse(myDate);

                format = new SimpleDateFormat(outputDateFormat);
                formattedDate = format.format(date);

                if (formattedDate != null && formattedDate.trim().length() > 0) {
                    // Upper-cases lowercase day-period markers. For example, "02:30 pm" from
                    // pattern "hh:mm a" becomes "02:30 PM".
                    formattedDate = formattedDate.replace("am", "AM").replace("pm", "PM");
                }
            }

        } catch (ParseException e) {
            System.out.println("Exception :" + e);
            return null;
        }
        return formattedDate;
    }

    /**
     * Looks up the drawable by resource name and draws it into an ARGB_8888 bitmap at its
     * intrinsic size. It then scales that bitmap to exactly width by height, without filtering,
     * for a map marker. A name that does not resolve gives id 0, and getDrawable then throws
     * Resources.NotFoundException.
     */
    public static BitmapDescriptor createMarkerIcon(Context context, String drawableName, int width, int height) {
        //drawableName: name of the drawable resource to use for the marker
        int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(drawableId);

        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        // Set your desired size
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);


        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Receivers registered for this action string can refresh their cart totals. The intent
     * carries no extras.
     */
    public static void sendCartUpdatedBroadcast(Context c) {
        c.sendBroadcast(new Intent("com.alvedor.CART_TOTAL_UPDATED"));
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public static int getDrawableId(Context context, String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * Only the first character changes. For example, "cheese crust" becomes "Cheese crust", while
     * " cheese" keeps its leading space unchanged. Null or blank text gives null.
     */
    public static String capitalize(String string) {
        if (string == null || string.trim().length() <= 0)
            return null;
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Keys not in this fixed map are treated as disabled.
     */
    public static boolean isFeatureEnabled(String key) {
        Map<String, Boolean> feature = new HashMap<>();
        feature.put("discountdeals", true);
        feature.put("pembinaspizza", false);
        feature.put("kaincart", false);
        feature.put("johnnypizza", true);
        return (feature.get(key) != null) ? feature.get(key) : false;
    }

    /**
     * Collects the cart lines whose attributes point at productId. It returns null when there is
     * no saved cart or the cart has no items, and an empty array when nothing matches. The cart is
     * loaded from prefs on each getCart call.
     */
    public static CartItem[] getCartItemsByProduct(Context c, long productId) {
        ArrayList<CartItem> list = new ArrayList<>();
        if (AppHelper.getCart(c) == null || AppHelper.getCart(c).getItems() == null) {
            return null;
        } else {
            Map<String, CartItem> map = AppHelper.getCart(c).getItems();
            // The key set is copied into a list so items can be reached by index.
            List<String> keys = new ArrayList<>(map.keySet());
            for (int i = 0; i < map.size(); i++) {
                if (map.get(keys.get(i)).getAttributes().getProduct_id() == productId) {
                    list.add(map.get(keys.get(i)));
                }
            }
            return list.toArray(new CartItem[list.size()]);
        }
    }

    /**
     * Filters products by a case-insensitive title match on query, then by brand, then by the flag
     * filters, and may sort the result by selling price. A null product array gives an empty list.
     * The filters map must not be null.
     */
    public static ArrayList<Product> filterProducts(Product[] products, String query, Map<String, Object> filters) {
        ArrayList<Product> list = new ArrayList<>();
        if (products == null)
            return list;
        for (Product product : products) {
            if (query != null && query.length() > 0 && !product.getTitle().toLowerCase().contains(query.toLowerCase()))
                continue;
            // Brand ids missing or empty let every product reach the flag filters. A product
            // outside a non-empty brand list is left out.
            if (filters.get("brand_ids") == null ? true : (filters.get("brand_ids") != null && ((List<Integer>) filters.get("brand_ids")).size() > 0) ? ((List<Integer>) filters.get("brand_ids")).contains(product.getBrand_id()) : true) {
                boolean added = false;
                // Flag filters are combined with OR: a product is kept if any set flag matches.
                // For example, with is_veg=0 and is_organic=1, a product with is_non_veg 1 and
                // is_organic 1 fails the veg check but passes the organic check. A product with
                // is_non_veg 0 always passes the veg check.
                if (filters.get("is_veg") != null) {
                    if (product.getIs_non_veg() == 0 || product.getIs_non_veg() == (Integer) filters.get("is_veg"))
                        list.add(product);
                    added = true;
                }
                if (filters.get("is_nonveg") != null) {
                    if (product.getIs_non_veg() == (Integer) filters.get("is_nonveg") && !list.contains(product))
                        list.add(product);
                    added = true;
                }
                if (filters.get("is_organic") != null) {
                    if (product.getIs_organic() == (Integer) filters.get("is_organic") && !list.contains(product))
                        list.add(product);
                    added = true;
                }
                // With no flag filter set, every product that got past the brand check is kept.
                if (!added)
                    list.add(product);
            }
        }

        // Sorting happens after filtering. Any other sort value keeps the input order.
        if (filters.get("sort_by_price") != null && filters.get("sort_by_price").equals("low_to_high")) {
            Collections.sort(list, Product.COMPARE_BY_SELLING_PRICE_LOW_TO_HIGH);

        } else if (filters.get("sort_by_price") != null && filters.get("sort_by_price").equals("high_to_low")) {
            Collections.sort(list, Product.COMPARE_BY_SELLING_PRICE_HIGH_TO_LOW);
        }
        return list;
    }

    /**
     * Measures the straight-line distance from the currently selected store to the point.
     * Location.distanceBetween writes metres into result[0], so 1500 m returns 1.5.
     */
    public static float distanceKmToStore(Context c, double lattitude, double longitude) {
        float[] result = new float[1];
        Store s = AppHelper.getSelectedStore(c);
        Location.distanceBetween(s.getLatitude(), s.getLongitude(), lattitude, longitude, result);
        return result[0] / 1000;
    }

    /**
     * Returns true while the active network is connected or still connecting, and false when there
     * is no active network.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * A quantity of exactly 1 calls the increase endpoint. Any other value, such as 0 or 2, calls
     * decrease. The selected store's id goes with the request.
     */
    public static void updateCartQuantity(final Context context, int cartId, int quantity) {
        Store store = AppHelper.getSelectedStore(context);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        (quantity == 1
                ? apiService.increaseCartItem("Bearer " + AppHelper.getApiToken(context), cartId, store.getId(), getDeviceId(context))
                : apiService.decreaseCartItem("Bearer " + AppHelper.getApiToken(context), cartId, store.getId(), getDeviceId(context)))
                .enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject root = response.body();
                isStatusOk(context, root);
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
     * Sends the product's new favourite state: 1 marks it, 0 clears it.
     */
    public static void updateFavourite(final Context context, int productId, int isFav) {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        // The reply is not read, so the local favourite state does not depend on the server's
        // answer.
        apiService.updateFavourite("Bearer " + getApiToken(context), productId, isFav, getDeviceId(context)).enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {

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
