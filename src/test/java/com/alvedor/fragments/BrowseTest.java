/*
 * Checks the browse tab for both store layouts and the product list screens reached from it. Store
 * 2 shows a menu list with a category panel that scrolls the product list; store 1 shows a
 * searchable category grid whose categories open either subcategory tabs or a single product list.
 * Tests open screens with home(), tab() and the openCategory/openProducts helpers, give delayed
 * work time with later() or settle(), and read product titles from the list views. The product
 * list tests run search, sort, diet boxes and brand ticks in turn, and one test edits the stub
 * server's product list in place to check the empty state and the reload.
 */
package com.alvedor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvedor.ShopTest;
import com.alvedor.activities.MainActivity;
import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

public class BrowseTest extends ShopTest {

    @Test
    public void menuStoreListsEveryProductAndItsPanelScrollsToACategory() throws Exception {
        MainActivity main = home(2);
        CategoryMenuFragment menu = (CategoryMenuFragment) tab(main, R.id.navigation_browse);
        RecyclerView products = menu.getView().findViewById(R.id.productRecycler);
        assertEquals(Arrays.asList("Paneer Butter Masala", "Butter Chicken", "Veg Biryani", "Gulab Jamun", "Chocolate Brownie"),
                titlesOf(menu));
        // The adapter count matches the five titles, so no product is listed twice or dropped.
        assertEquals(5, products.getAdapter().getItemCount());
        View panel = menu.getView().findViewById(R.id.linearView);

        // Opening the category panel and tapping a category are each followed by a pause so the
        // panel's show and hide finish before the checks.
        menu.getView().findViewById(R.id.layoutMenu).performClick();
        later(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap((RecyclerView) menu.getView().findViewById(R.id.categoryRecycler), 1); // Desserts
        later(1000);
        assertEquals(View.GONE, panel.getVisibility());
        // Position 3 is Gulab Jamun, the first dessert, so tapping Desserts scrolls the list to
        // where that category starts.
        assertEquals(3, ((LinearLayoutManager) products.getLayoutManager()).findFirstVisibleItemPosition());

        menu.getView().findViewById(R.id.layoutMenu).performClick();
        later(500);
        // With the panel open, back must only close the panel, keeping the menu fragment shown and
        // the activity running.
        main.onBackPressed();
        later(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertSame(menu, shown(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void gridStoreFiltersCategoriesAsYouTypeIgnoringCase() throws Exception {
        MainActivity main = home(1);
        CategorySearchFragment browse = (CategorySearchFragment) tab(main, R.id.navigation_browse);
        RecyclerView grid = browse.getView().findViewById(R.id.categories);
        assertEquals(3, grid.getAdapter().getItemCount());
        ((EditText) browse.getView().findViewById(R.id.search_field)).setText("DRI");
        later(100);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(texts(grid).contains("Drinks"));
        browse.getView().findViewById(R.id.img_search_close).performClick();
        // Closing the search clears the text and brings back all three categories right away, with
        // no pause.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void categoryWithSubcategoriesOpensATabForEachAndSortRebuildsThem() throws Exception {
        MainActivity main = home(1);
        openCategory(main, 0); // Pizza
        SubcategoryFragment pizza = (SubcategoryFragment) shown(main);
        TabLayout tabs = pizza.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Veg Pizza", tabs.getTabAt(0).getText().toString());
        assertEquals("Non-Veg Pizza", tabs.getTabAt(1).getText().toString());
        // Each subcategory is its own page; page 0 holds the veg pizzas in their first order.
        assertEquals(Arrays.asList("Margherita", "Farmhouse"), page(pizza, 0));

        pizza.getView().findViewById(R.id.layoutSort).performClick();
        pizza.getView().findViewWithTag("high_to_low").performClick();
        later(500);
        // High to low reverses the page, so Farmhouse is priced above Margherita, and the pages
        // are rebuilt with the new order.
        assertEquals(Arrays.asList("Farmhouse", "Margherita"), page(pizza, 0));
    }

    @Test
    public void subcategoryTabsNarrowByTheTickedBrand() throws Exception {
        MainActivity main = home(1);
        openCategory(main, 2); // Drinks
        SubcategoryFragment drinks = (SubcategoryFragment) shown(main);
        drinks.getView().findViewById(R.id.layoutFilter).performClick();
        ListView brands = drinks.getView().findViewById(R.id.brand_list);
        // A fresh row is built for each position just to read its text; only the row that shows
        // Fizzco is clicked, ticking that brand.
        for (int i = 0; i < brands.getAdapter().getCount(); i++) {
            View row = brands.getAdapter().getView(i, null, brands);
            if (texts(row).contains("Fizzco")) {
                brands.performItemClick(row, i, i);
            }
        }
        drinks.getView().findViewById(R.id.txt_applyFilter).performClick();
        later(100);
        assertEquals(Arrays.asList("Cola", "Lemon Soda"), page(drinks, 0));
        // The second tab has no Fizzco product, so it becomes empty instead of keeping its earlier
        // list.
        assertEquals(Arrays.asList(), page(drinks, 1));
    }

    @Test
    public void productsNarrowBySearchTextSortDietAndBrand() throws Exception {
        MainActivity main = home(1);
        ProductsFragment sides = openProducts(main);
        RecyclerView grid = sides.getView().findViewById(R.id.fragment_list_rv);
        assertEquals(Arrays.asList("Garlic Bread", "Chicken Wings", "Potato Wedges"), titles(grid));
        EditText search = sides.getView().findViewById(R.id.search_field);
        search.setText("WEDG");
        // "WEDG" leaves only Potato Wedges, so product search also ignores case and matches part
        // of a title.
        assertEquals(Arrays.asList("Potato Wedges"), titles(grid));
        sides.getView().findViewById(R.id.img_search_close).performClick();
        assertEquals(3, titles(grid).size());

        sides.getView().findViewWithTag("high_to_low").performClick();
        // Prices run Chicken Wings, Garlic Bread, Potato Wedges from high to low.
        assertEquals(Arrays.asList("Chicken Wings", "Garlic Bread", "Potato Wedges"), titles(grid));

        sides.getView().findViewById(R.id.check_is_veg).performClick();
        sides.getView().findViewById(R.id.txt_applyFilter).performClick();
        // The veg filter drops Chicken Wings and keeps the high-to-low order set before it.
        assertEquals(Arrays.asList("Garlic Bread", "Potato Wedges"), titles(grid));

        // The veg box is unticked again so only the brand filter applies to the next apply.
        sides.getView().findViewById(R.id.check_is_veg).performClick();
        sides.getView().findViewById(R.id.layoutFilter).performClick();
        ListView brands = sides.getView().findViewById(R.id.brand_list);
        assertEquals(2, brands.getAdapter().getCount()); // Dough Bros, Johnny's Kitchen
        // Position 1 is Johnny's Kitchen by the count comment above; ticking it leaves Chicken
        // Wings alone.
        brands.performItemClick(brands.getAdapter().getView(1, null, brands), 1, 1);
        sides.getView().findViewById(R.id.txt_applyFilter).performClick();
        assertEquals(Arrays.asList("Chicken Wings"), titles(grid));
    }

    @Test
    public void aProductMatchingTwoDietBoxesIsListedOnce() throws Exception {
        ProductsFragment sides = openProducts(home(1));
        sides.getView().findViewById(R.id.check_is_veg).performClick();
        sides.getView().findViewById(R.id.check_is_organic).performClick();
        sides.getView().findViewById(R.id.txt_applyFilter).performClick();
        // Both products are veg and organic, yet each appears once, so matches of the diet boxes
        // are merged without duplicates.
        assertEquals(Arrays.asList("Garlic Bread", "Potato Wedges"), titles((RecyclerView) sides.getView().findViewById(R.id.fragment_list_rv)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEmptyCategoryShowsTheProductsAReloadBrings() throws Exception {
        signIn(1);
        saveAddress(39.799, -89.644);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The stub server's product list is reached by reflection and changed in place, so later
        // requests see the change without restarting the server.
        Field field = ApiServer.class.getDeclaredField("products");
        field.setAccessible(true);
        List<JsonObject> products = (List<JsonObject>) field.get(server), sides = new ArrayList<>();
        for (JsonObject product : products) {
            // Products with category_id 20 are the ones the Sides screen lists; removing them
            // makes that category empty.
            if (product.get("category_id").getAsInt() == 20) {
                sides.add(product);
            }
        }
        products.removeAll(sides);
        View screen = openProducts(home.get()).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_empty_product).getVisibility());

        products.addAll(sides);
        // Pausing and resuming the activity makes the products screen load again and pick up the
        // restored products.
        home.pause().resume();
        settle();
        assertEquals(View.GONE, screen.findViewById(R.id.img_empty_product).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_list_rv).getVisibility());
        // After the reload the empty image hides, the list shows and all three sides are back.
        assertEquals(3, titles((RecyclerView) screen.findViewById(R.id.fragment_list_rv)).size());
    }

    @Test
    public void sortAndFilterSheetsOpenAndCloseAndBackClosesThemFirst() throws Exception {
        MainActivity main = home(1);
        ProductsFragment sides = openProducts(main);
        BottomSheetBehavior<View> sort = BottomSheetBehavior.from(sides.getView().findViewById(R.id.bottomSheetSort));
        BottomSheetBehavior<View> filter = BottomSheetBehavior.from(sides.getView().findViewById(R.id.bottomSheetFilter));

        sides.getView().findViewById(R.id.layoutSort).performClick();
        later(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sort.getState());
        // A second tap on the sort bar collapses the sheet it expanded.
        sides.getView().findViewById(R.id.layoutSort).performClick();
        later(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sort.getState());

        sides.getView().findViewById(R.id.layoutFilter).performClick();
        later(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, filter.getState());
        // Back first collapses the open filter sheet and keeps the products fragment; only the
        // next back returns to the category grid.
        main.onBackPressed();
        later(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, filter.getState());
        assertSame(sides, shown(main));
        main.onBackPressed();
        settle();
        assertTrue(shown(main) instanceof CategorySearchFragment);
    }

    /**
     * Taps the category at the given grid position on the browse tab and pauses so the next
     * fragment is in place.
     */
    private static void openCategory(MainActivity main, int position) {
        RecyclerView grid = tab(main, R.id.navigation_browse).getView().findViewById(R.id.categories);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        later(100);
    }

    private static ProductsFragment openProducts(MainActivity main) {
        // Position 1 of the store-1 grid is Sides, which opens a plain product list, not
        // subcategory tabs.
        openCategory(main, 1); // Sides
        return (ProductsFragment) shown(main);
    }

    private static java.util.List<String> page(SubcategoryFragment fragment, int position) {
        ViewPager pager = fragment.getView().findViewById(R.id.viewpager);
        // The pager's fragment adapter tags each page "android:switcher:<pager id>:<position>", so
        // the page fragment is found by that tag.
        ProductListFragment page = (ProductListFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return titles((RecyclerView) page.getView().findViewById(R.id.fragment_list_rv));
    }

    private static java.util.List<String> titlesOf(CategoryMenuFragment menu) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Reads the fragment's products field directly, giving the loaded order regardless of
        // which rows are laid out.
        for (com.alvedor.model.Product product : menu.products) {
            out.add(product.getTitle());
        }
        return out;
    }
}
