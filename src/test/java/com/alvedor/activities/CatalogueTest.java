/*
 * Robolectric tests for the catalogue screens, driven against the shop's seeded data after signIn.
 * Each test opens a screen, reads its views back through the inherited helpers (titles, texts) and
 * clicks items. Where a click starts another screen, the test either checks the intent taken from
 * nextStarted or hands that intent to start, to drive the next screen with exactly the extras it
 * was given.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvedor.ShopTest;
import com.alvedor.model.Category;
import com.alvedor.model.Product;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The older catalogue screens, which nothing in the app opens: each opened by intent. */
public class CatalogueTest extends ShopTest {

    @Test
    public void catalogShowsOffersCategoriesAndProductsAndOpensItsScreens() throws Exception {
        signIn(1);
        CatalogActivity catalog = start(CatalogActivity.class);
        // The dot row is checked against the same count as the pager, one dot per page. The
        // category strip also has three entries, and the discount grid lists 11 product titles.
        assertEquals(3, ((ViewPager) catalog.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) catalog.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertEquals(3, ((RecyclerView) catalog.findViewById(R.id.horizontal_recycler_view)).getAdapter().getItemCount());
        assertEquals(11, titles((RecyclerView) catalog.findViewById(R.id.discount_recycle_grid)).size());
        // Drains every intent started while the screen loaded, so the next nextStarted after a
        // click returns only what that click opened.
        while (nextStarted() != null) {
        }
        // The "All" link and the search icon each start a screen of their own, checked by class
        // name.
        assertEquals(CategoryActivity.class.getName(), opens(catalog.findViewById(R.id.txt_all)));
        assertEquals(SearchProductActivity.class.getName(), opens(catalog.findViewById(R.id.img_product_search)));
    }

    @Test
    public void catalogCategoryStripOpensTheActivitiesThatShowTheCategory() throws Exception {
        signIn(1);
        CatalogActivity catalog = start(CatalogActivity.class);
        while (nextStarted() != null) {
        }
        RecyclerView strip = catalog.findViewById(R.id.horizontal_recycler_view);
        // The two positions lead to different screens. Sides goes to a plain product list keyed by
        // category_id 20, while Pizza goes to the subcategory screen with its two subcategories
        // passed as a parcelable array.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick(); // Sides
        Intent sides = nextStarted();
        assertEquals(ProductListActivity.class.getName(), sides.getComponent().getClassName());
        assertEquals(20, sides.getIntExtra("category_id", 0));
        strip.findViewHolderForAdapterPosition(0).itemView.performClick(); // Pizza
        Intent pizza = nextStarted();
        assertEquals(SubcategoriesActivity.class.getName(), pizza.getComponent().getClassName());
        assertEquals(2, pizza.getParcelableArrayExtra("subcategories").length);
    }

    @Test
    public void catalogCategoryStripOpensSubcategoryTabsListingTheirProducts() throws Exception {
        signIn(1);
        CatalogActivity catalog = start(CatalogActivity.class);
        while (nextStarted() != null) {
        }
        ((RecyclerView) catalog.findViewById(R.id.horizontal_recycler_view)).findViewHolderForAdapterPosition(2).itemView.performClick(); // Drinks
        // The intent queued by the Drinks click is fed straight to start, so the subcategory
        // screen runs with exactly the extras the strip put in.
        SubcategoriesActivity drinks = start(SubcategoriesActivity.class, nextStarted());
        ViewPager pager = drinks.findViewById(R.id.viewpager);
        assertEquals("Juices", pager.getAdapter().getPageTitle(1).toString());
        // Page 0 lists Cola and Lemon Soda, and page 1, titled Juices, lists Orange Juice and
        // Apple Juice.
        assertEquals(Arrays.asList("Cola", "Lemon Soda"), titles(tabList(pager, 0)));
        assertEquals(Arrays.asList("Orange Juice", "Apple Juice"), titles(tabList(pager, 1)));
    }

    /**
     * Reads the list from the fragment that the adapter's getItem returns for the page. The lookup
     * needs that fragment's view to exist already, since Fragment.getView returns null before the
     * view is created.
     */
    private static RecyclerView tabList(ViewPager pager, int page) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.fragment_list_rv);
    }

    @Test
    public void catalogAfterTheHomeScreenDrawsItsOwnData() throws Exception {
        // Even after the home screen has run, the catalogue fills its discount grid itself, with
        // the same 11 titles as after a plain sign-in.
        home(1);
        CatalogActivity catalog = start(CatalogActivity.class);
        assertEquals(11, titles((RecyclerView) catalog.findViewById(R.id.discount_recycle_grid)).size());
    }

    @Test
    public void categoryActivityListsTheStoresCategories() throws Exception {
        signIn(1);
        CategoryActivity categories = start(CategoryActivity.class);
        // The grid holds the store's three categories, the same count as the catalogue's strip,
        // and Drinks is among the texts shown.
        assertEquals(3, ((GridView) categories.findViewById(R.id.categories)).getAdapter().getCount());
        assertTrue(texts(categories).contains("Drinks"));
    }

    @Test
    public void productListActivityPagesThroughACategory() throws Exception {
        signIn(1);
        addSlices(30, 20);
        ProductListActivity list = start(ProductListActivity.class, new Intent(context, ProductListActivity.class).putExtra("category_id", 20));
        RecyclerView products = list.findViewById(R.id.fragment_list_rv);
        // The list first holds 25 rows with Garlic Bread on top. Scrolling to the end brings it to
        // 33, and a second scroll leaves it at 33, so loading stops once no further rows come
        // back.
        assertEquals(25, titles(products).size());
        assertEquals("Garlic Bread", titles(products).get(0));
        scrollToEnd(products);
        assertEquals(33, titles(products).size());
        scrollToEnd(products);
        assertEquals(33, products.getAdapter().getItemCount());
    }

    @Test
    public void subcategoriesActivityShowsATabPerSubcategoryPassedIn() throws Exception {
        signIn(1);
        // The subcategories come from the API directly and are round-tripped through JSON into
        // Category[], so they can be put in the intent as a parcelable array.
        JsonObject body = RetrofitClient.createService(ApiService.class).getSubcategories("Bearer " + AppHelper.getApiToken(context), 1, 10,
                AppHelper.getDeviceId(context)).execute().body();
        Category[] pizzas = AppHelper.fromJson(AppHelper.toJson(body.get("categories")), Category[].class);
        SubcategoriesActivity screen = start(SubcategoriesActivity.class,
                new Intent(context, SubcategoriesActivity.class).putExtra("subcategories", pizzas));
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // One tab is shown per subcategory passed in: two tabs, the second titled Non-Veg Pizza,
        // with Margherita among the products shown.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Non-Veg Pizza", tabs.getTabAt(1).getText().toString());
        assertTrue(texts(screen).contains("Margherita"));
    }

    @Test
    public void productDetailActivityShowsTheProductAndAddsItToTheCart() throws Exception {
        signIn(1);
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent(context, ProductDetailActivity.class).putExtra("product_id", 201));
        String shown = texts(detail);
        assertTrue(shown.contains("Garlic Bread"));
        // Two prices are shown for product 201, "$ 4.5" and "$ 5.0". After Add to cart, the first
        // cart line carries product_id 201.
        assertTrue(shown.contains("$ 4.5"));
        assertTrue(shown.contains("$ 5.0"));
        detail.findViewById(R.id.btn_addcart).performClick();
        settle();
        assertEquals(201, AppHelper.getCart(context).getItems().values().iterator().next().getAttributes().getProduct_id());
    }

    @Test
    public void productDetailActivityAddsAProductWithAddonsThroughAddonActivity() throws Exception {
        signIn(1);
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent(context, ProductDetailActivity.class).putExtra("product_id", 101));
        detail.findViewById(R.id.btn_addcart).performClick();
        // For product 101, Add to cart starts AddonActivity for a result, with the product as an
        // extra. The test answers RESULT_OK with that same product, and then the product is in the
        // cart.
        Intent addons = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(AddonActivity.class.getName(), addons.getComponent().getClassName());
        Product chosen = addons.getParcelableExtra("product");
        shadowOf(detail).receiveResult(addons, Activity.RESULT_OK, new Intent().putExtra("product", chosen));
        settle();
        assertEquals(101, AppHelper.getCart(context).getItems().values().iterator().next().getAttributes().getProduct_id());
    }

    @Test
    public void addonActivityTotalsThePriceWithTheChosenAddons() throws Exception {
        signIn(1);
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent(context, ProductDetailActivity.class).putExtra("product_id", 102));
        detail.findViewById(R.id.btn_addcart).performClick();
        // The detail screen's intent is fed to start, so AddonActivity gets the product it was
        // sent with. Each choice is found by its visible text and the first match is clicked.
        AddonActivity addons = start(AddonActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        for (String choice : new String[]{"Medium 12\"", "Paneer cubes"}) {
            ArrayList<View> found = new ArrayList<>();
            addons.getWindow().getDecorView().findViewsWithText(found, choice, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
        // With the Medium 12" size and Paneer cubes chosen, the line reads unit price times
        // quantity: $14.75 × 1 = $14.75.
        assertEquals("Total Price $14.75 * 1 = $14.75", ((TextView) addons.findViewById(R.id.txt_total_price)).getText().toString());
    }
}
