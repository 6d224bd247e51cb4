package com.alvedor;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.activities.MainActivity;
import com.alvedor.base.BaseProductAdapter;
import com.alvedor.model.Address;
import com.alvedor.model.Product;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/** Shared by the shop tests (issue 8): the home screen of a store, a saved address, product lists, taps. */
public abstract class ShopTest extends AppTest {

    /** Signs in, saves an address at the given point and opens the home screen of the store. */
    protected MainActivity home(int storeId, double lat, double lng) throws Exception {
        signIn(storeId);
        saveAddress(lat, lng);
        return openHome();
    }

    /** Opens the home screen as the store chooser does. */
    protected MainActivity openHome() {
        return start(MainActivity.class);
    }

    /** The home screen of the store for the seed customer's Home address (Downtown, inside stores 1 and 2). */
    protected MainActivity home(int storeId) throws Exception {
        return home(storeId, 39.799, -89.644);
    }

    protected void saveAddress(double lat, double lng) {
        Address address = AppHelper.fromJson("{\"id\":1,\"type\":\"Home\",\"landmark\":\"Central Library\",\"latitude\":"
                + lat + ",\"longitude\":" + lng + "}", Address.class);
        AppHelper.saveAddress(context, address);
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Taps a bottom navigation item and lets the screen load. */
    protected static Fragment tab(MainActivity activity, int itemId) {
        activity.findViewById(itemId).performClick();
        settle();
        return shown(activity);
    }

    /** The titles of the products a product list holds, in order. */
    protected static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object product : ((BaseProductAdapter<?>) list.getAdapter()).getProducts()) {
            if (product != null) {
                out.add(((Product) product).getTitle());
            }
        }
        return out;
    }

    /** A row of the home screen's first section, Bestsellers: Margherita, Pepperoni, Garlic Bread. */
    protected static View bestseller(MainActivity main, int position) {
        ViewGroup section = (ViewGroup) ((ViewGroup) main.findViewById(R.id.productSectionLayout)).getChildAt(0);
        return ((RecyclerView) section.getChildAt(1)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls a list to its end, where a paged list asks for its next page. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        later(100);
    }

    /** Taps the view and gives the class name of the screen it opened. */
    protected String opens(View view) {
        view.performClick();
        return nextStarted().getComponent().getClassName();
    }

    /** Taps the row at the position as a finger would (for lists that read touches, not clicks). */
    protected static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Adds count plain products titled "Slice n" to a category of store 1 on the server, for paging. */
    @SuppressWarnings("unchecked")
    protected void addSlices(int count, int categoryId) throws Exception {
        Field field = ApiServer.class.getDeclaredField("products");
        field.setAccessible(true);
        List<JsonObject> products = (List<JsonObject>) field.get(server);
        for (int i = 1; i <= count; i++) {
            products.add(AppHelper.fromJson("{\"id\":" + (9000 + i) + ",\"store_id\":1,\"category_id\":" + categoryId
                    + ",\"title\":\"Slice " + i + "\",\"brand_id\":1,\"is_non_veg\":2,\"mrp\":3,\"selling_price\":3,\"variant_of\":0}", JsonObject.class));
        }
    }
}
