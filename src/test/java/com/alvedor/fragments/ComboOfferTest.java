/*
 * Tests the combo offers opened from the home screen's combo pager. It covers picking items, the
 * strip and overlay that track the pick count against the combo's minimum and maximum, addon
 * picks, and the offer price and discount at checkout. openCombo signs in, saves the home address,
 * starts MainActivity and taps a pager page; tap and tapText then act on the combo screen.
 * checkout adds the combo to the cart, starts OrderPaymentActivity with the intent that the add
 * produced, and returns all its text.
 */
package com.alvedor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvedor.AppTest;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.model.Address;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The tall-screen qualifier gives the activity room to lay out the pager pages and list rows that
 * the tests reach by child index.
 */
@Config(qualifiers = "h2000dp")
public class ComboOfferTest extends AppTest {
    /**
     * Child indexes in the combo pager: page 0 opens the pizza party combo and page 1 the snack
     * box, as the checkout texts in the tests show.
     */
    static final int PIZZA_PARTY = 0, SNACK_BOX = 1;

    /**
     * Shared helper: saves the seed's home address as the one the home screen serves.
     */
    public static void useHomeAddress(Context context) throws Exception {
        // Fetches the signed-in user's addresses with the bearer token and device id, then takes
        // the first. It turns that JSON element into an Address by a JSON round trip and saves it.
        // An empty address list makes get(0) throw.
        JsonObject list = RetrofitClient.createService(ApiService.class)
                .getAddresses("Bearer " + AppHelper.getApiToken(context), AppHelper.getDeviceId(context)).execute().body();
        AppHelper.saveAddress(context, AppHelper.fromJson(AppHelper.toJson(list.get("addresses").getAsJsonArray().get(0)), Address.class));
    }

    private MainActivity openCombo(int page) throws Exception {
        signIn(1);
        useHomeAddress(context);
        MainActivity main = start(MainActivity.class);
        ViewPager combos = main.findViewById(R.id.viewpagercombo);
        combos.getChildAt(page).findViewById(R.id.imageView).performClick();
        settle();
        return main;
    }

    /**
     * Looks the row up by adapter position rather than child index, so it finds the rebound row
     * after earlier taps. A position with no laid-out holder gives null here, and the chained call
     * throws.
     */
    private static void tap(MainActivity main, int listId, int position, int viewId) {
        RecyclerView list = main.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        settle();
    }

    /**
     * Clicks the first view in the whole window whose text matches; if none matches, found.get(0)
     * throws IndexOutOfBoundsException.
     */
    private static void tapText(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    private String checkout(MainActivity main) {
        main.findViewById(R.id.linearAddToCart).performClick();
        settle();
        // nextStarted() supplies the intent the add to cart fired, so the payment screen is built
        // from exactly what the combo sent.
        return texts(start(OrderPaymentActivity.class, nextStarted()));
    }

    @Test
    public void snackBoxFromTheHomePagerGoesToTheCartPricedByTheOffer() throws Exception {
        MainActivity main = openCombo(SNACK_BOX);
        tap(main, R.id.fragment_list_rv, 0, R.id.btn_addcart);
        tap(main, R.id.fragment_list_rv, 2, R.id.btn_addcart);
        tap(main, R.id.fragment_list_rv, 3, R.id.btn_addcart);
        // Picks at positions 0, 2 and 3 give three items, hence "3 Item".
        assertEquals("3 Item", ((TextView) main.findViewById(R.id.txt_item_qty)).getText().toString());

        String shown = checkout(main);
        // The discount is 20% of the combo price: 10.39 × 0.20 = 2.078, shown as -$2.08.
        assertTrue(shown, shown.contains("Snack Box\nAny 3 sides or drinks, 20% off\n$10.39"));
        assertTrue(shown, shown.contains("Offer discount\n-$2.08"));
    }

    @Test
    public void theStripShowsFromTheMinimumAndTheOverlayAtTheMaximum() throws Exception {
        MainActivity main = openCombo(PIZZA_PARTY);
        View strip = main.findViewById(R.id.layoutSelectedItem), overlay = main.findViewById(R.id.dark_not_clickable);
        // The pizza party takes 2 or 3 picks. With 1 pick the strip stays hidden; plus makes 2,
        // the minimum, so the strip shows. Plus again makes 3, the maximum, so the overlay covers
        // the list. Deleting row 0 of the selected list drops back to 2 and clears the overlay.
        tap(main, R.id.fragment_list_rv, 2, R.id.btn_addcart);
        assertEquals(View.GONE, strip.getVisibility());

        tap(main, R.id.fragment_list_rv, 2, R.id.item_plus_button);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());

        tap(main, R.id.fragment_list_rv, 2, R.id.item_plus_button);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        tap(main, R.id.selectedRecyclerItemList, 0, R.id.img_delete);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("2 Item", ((TextView) main.findViewById(R.id.txt_item_qty)).getText().toString());
    }

    @Test
    public void aPickWithAddonsComesBackFromTheAddonScreenAndIsPricedWithThem() throws Exception {
        MainActivity main = openCombo(PIZZA_PARTY);
        // Position 0 opens the addon screen instead of adding directly; tapText picks the "Large
        // 14" size, and additemLinear brings the pick back with it.
        tap(main, R.id.fragment_list_rv, 0, R.id.btn_addcart);
        tapText(main, "Large 14");
        main.findViewById(R.id.additemLinear).performClick();
        settle();
        tap(main, R.id.fragment_list_rv, 2, R.id.btn_addcart);
        assertTrue(texts(main.findViewById(R.id.selectedRecyclerItemList)).contains("Large 14"));

        String shown = checkout(main);
        assertTrue(shown, shown.contains("Pizza Party Combo\nPick 2 or 3 pizzas and save 15%\n$24.0"));
        // The discount is 15% of the combo price: 24.0 × 0.15 = 3.60.
        assertTrue(shown, shown.contains("Offer discount\n-$3.60"));
    }

    @Test
    public void aSecondTapBeforeTheListIsLaidOutAgainIsDropped() throws Exception {
        MainActivity main = openCombo(SNACK_BOX);
        RecyclerView list = main.findViewById(R.id.fragment_list_rv);
        // The second row's view is captured before any tap, because the first tap starts a rebind.
        // Both taps land before settle and only the first counts, so row 1's add button stays
        // visible.
        View second = list.getChildAt(1);
        list.getChildAt(0).findViewById(R.id.btn_addcart).performClick();
        second.findViewById(R.id.btn_addcart).performClick();
        settle();
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_addcart).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_addcart).getVisibility());
    }

    @Test
    public void offlineTheComboShowsTheNoInternetPrompt() throws Exception {
        signIn(1);
        useHomeAddress(context);
        MainActivity main = start(MainActivity.class);
        // Connectivity is removed after the activity has started, so only the combo tap sees no
        // network. The dialog holding the settings control is the no-internet prompt.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((ViewPager) main.findViewById(R.id.viewpagercombo)).getChildAt(SNACK_BOX).findViewById(R.id.imageView).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.txt_settings) != null);
    }
}
