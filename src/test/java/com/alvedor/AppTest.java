package com.alvedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.alvedor.model.Customer;
import com.alvedor.model.Store;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import okhttp3.OkHttpClient;
import stubserver.ApiServer;

/** Shared by the tests: the stand-in server on base_url's port, the main looper, sign-in, screen texts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ApiServer.start(Uri.parse(context.getString(R.string.base_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until no request is in flight and nothing is left to run now. */
    protected static void settle() {
        OkHttpClient client = (OkHttpClient) RetrofitClient.retrofit.callFactory();
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("requests still running");
    }

    /** Lets the given time pass on the main looper, then settles. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context, type));
    }

    /** The next activity an activity started, or null. */
    protected Intent nextStarted() {
        return shadowOf((android.app.Application) context).getNextStartedActivity();
    }

    /** Signs the seed customer in through the API as LoginActivity does and selects a store. */
    protected void signIn(int storeId) throws Exception {
        ApiService api = RetrofitClient.createService(ApiService.class);
        JsonObject login = api.login("9876543210", "secret123", null, "password", AppHelper.getDeviceId(context)).execute().body();
        PreferenceHelper.saveObject(context, "customer", AppHelper.fromJson(AppHelper.toJson(login.get("customer")), Customer.class));
        AppHelper.saveLogin(context, login.get("api_token").getAsString());
        JsonObject stores = api.getStores("Bearer " + AppHelper.getApiToken(context), AppHelper.getDeviceId(context)).execute().body();
        Store[] all = AppHelper.fromJson(AppHelper.toJson(stores.get("stores")), Store[].class);
        AppHelper.saveStores(context, all);
        for (Store store : all) {
            if (store.getId() == storeId) {
                AppHelper.saveStore(context, store);
            }
        }
    }

    /** The stand-in server's own record with that id in one of its lists (products, stores, addresses...), for a test to change. */
    @SuppressWarnings("unchecked")
    protected JsonObject serverRecord(String list, int id) throws Exception {
        Field field = ApiServer.class.getDeclaredField(list);
        field.setAccessible(true);
        for (JsonObject record : (List<JsonObject>) field.get(server)) {
            if (record.get("id").getAsInt() == id) {
                return record;
            }
        }
        throw new AssertionError(list + " has no " + id);
    }

    /** A new row of the list bound to each position in turn, as a recycled row is rebound; its view as the last bind left it. */
    @SuppressWarnings("unchecked")
    protected static View reused(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) {
            adapter.bindViewHolder(row, position);
        }
        return row.itemView;
    }

    /** The texts of the shown views under root, one string. */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
