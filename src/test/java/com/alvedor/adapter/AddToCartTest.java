/*
 * Taps add, plus and minus on product rows and checks the result both on screen and in the cart on
 * the stub server. Plain products go straight into the server cart. Products with variants open a
 * sheet where each row counts only its own product. The menu list asks for add-ons before adding.
 * A combo keeps its picks in its own list while the server cart stays empty, and an offline tap
 * adds nothing.
 */
package com.alvedor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvedor.CartTestBase;
import com.alvedor.activities.MainActivity;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Add to cart from the product lists: home sections, the variants sheet, the menu list and a combo's list. */
public class AddToCartTest extends CartTestBase {

    @Test
    public void plainProductGoesStraightIntoTheServerCart() throws Exception {
        signIn(1, 0);
        View home = startMain().findViewById(R.id.frameLayout);
        tap(home, "Garlic Bread", R.id.btn_addcart);
        // Garlic Bread is product 201, so one add puts one in the cart and the row shows 1.
        assertEquals(1, quantityInCart(201));
        assertEquals("1", texts(row(home, "Garlic Bread").findViewById(R.id.item_quantity_selected)).trim());
    }

    @Test
    public void plusAndMinusChangeTheQuantityAndMinusAtOneRemovesTheLine() throws Exception {
        signIn(1, 0);
        addToCart(201, 1);
        View home = startMain().findViewById(R.id.frameLayout);
        tap(home, "Garlic Bread", R.id.item_plus_button);
        assertEquals(2, quantityInCart(201));
        tap(home, "Garlic Bread", R.id.item_minus_button);
        // Two minus taps take 2 down to 0. The second tap, at one, removes the line, and the add
        // button shows again.
        tap(home, "Garlic Bread", R.id.item_minus_button);
        assertEquals(0, quantityInCart(201));
        assertEquals(View.VISIBLE, row(home, "Garlic Bread").findViewById(R.id.btn_addcart).getVisibility());
    }

    @Test
    public void minusOnAHomeRowCountsDownFromTheProductsTotalOverItsLines() throws Exception {
        signIn(1, 0);
        addToCart(101, 1, 1);
        addToCart(101, 1, 2); // Margherita in two sizes
        View margherita = row(startMain().findViewById(R.id.frameLayout), "Margherita");
        margherita.findViewById(R.id.item_minus_button).performClick();
        // Two Margherita lines, each of quantity 1, give the home row a total of 2, so one minus
        // shows 1.
        assertEquals("1", ((TextView) margherita.findViewById(R.id.item_quantity_selected)).getText().toString());
    }

    @Test
    public void productWithVariantsOpensTheVariantsSheet() throws Exception {
        signIn(1, 0);
        MainActivity main = startMain();
        tap(main.findViewById(R.id.frameLayout), "Pepperoni", R.id.btn_addcart);
        View sheet = main.findViewById(R.id.bottomSheetVariants);
        assertEquals(3, ((ViewGroup) sheet.findViewById(R.id.recyclerViewVariants)).getChildCount());
        tap(sheet, "Medium 12\"", R.id.btn_addcart);
        tap(sheet, "Medium 12\"", R.id.item_plus_button);
        // Medium 12" is product 104, so add and then plus give 2 of it and none of 103.
        assertEquals(2, quantityInCart(104));
        assertEquals(0, quantityInCart(103));
    }

    @Test
    public void variantsSheetRowsCountAndShowTheirOwnProduct() throws Exception {
        // Product 104 gets 101's add-on groups and 103 loses its subtitle, so the sheet must bind
        // each row from its own product.
        serverRecord("products", 104).add("addon_groups", serverRecord("products", 101).get("addon_groups")); // a Medium with toppings
        serverRecord("products", 103).remove("subtitle");
        signIn(1, 0);
        addToCart(104, 1, 4); // with extra cheese
        addToCart(104, 1, 5); // with olives: a second line
        MainActivity main = startMain();
        tap(main.findViewById(R.id.frameLayout), "Pepperoni", R.id.btn_addcart);
        View sheet = main.findViewById(R.id.bottomSheetVariants);
        TextView medium = row(sheet, "Medium 12\"").findViewById(R.id.item_quantity_selected);
        // The Medium row sums both lines to 2. Minus changes the text at once, and after the short
        // wait the server holds 1.
        assertEquals("2", medium.getText().toString());
        row(sheet, "Medium 12\"").findViewById(R.id.item_minus_button).performClick();
        assertEquals("1", medium.getText().toString());
        later(100);
        assertEquals(1, quantityInCart(104));
        RecyclerView list = sheet.findViewById(R.id.recyclerViewVariants);
        // A row first bound for position 0 and shown again for position 1 must carry the Medium's
        // subtitle, not one left from another row.
        assertEquals("Medium 12\"", texts(reused(list, 0, 1).findViewById(R.id.item_sub_title)).trim());
    }

    @Test
    public void productWithVariantsInASubcategoryTabOpensTheVariantsSheet() throws Exception {
        signIn(1, 0);
        MainActivity main = startMain();
        tap(main.findViewById(R.id.navigation_browse));
        tap(((RecyclerView) main.findViewById(R.id.categories)).findViewHolderForAdapterPosition(0).itemView); // Pizza
        ViewPager tabs = main.findViewById(R.id.frameLayout).findViewById(R.id.viewpager);
        tabs.setCurrentItem(1); // Non-Veg Pizza
        // The wait after switching pages lets the Non-Veg page build before its row is tapped.
        later(100);
        tap(tabs, "Pepperoni", R.id.btn_addcart);
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.recyclerViewVariants)).getChildCount());
    }

    @Test
    public void menuListAddsPlainProductsAndThoseWithAddons() throws Exception {
        signIn(2, 0);
        MainActivity main = startMain();
        tap(main.findViewById(R.id.navigation_browse));
        View frame = main.findViewById(R.id.frameLayout);
        tap(frame, "Paneer Butter Masala", R.id.btn_addcart);
        tap(frame, "Butter Chicken", R.id.btn_addcart);
        // Butter Chicken asks for add-ons, so its add opens a choice. The naan option is ticked
        // and the add button confirms, leaving one each of 401 and 402.
        tap(view(frame, "Butter naan - add $1.5"));
        tap(frame.findViewById(R.id.additemLinear));
        assertEquals(1, quantityInCart(401));
        assertEquals(1, quantityInCart(402));
        assertTrue(texts(frame).contains("Butter Chicken"));
    }

    @Test
    public void comboListTakesPicksWithTheirAddonsInsteadOfTheCart() throws Exception {
        signIn(1, 0);
        MainActivity main = startMain();
        // Taps the first view inside the combo pager's first page to open that combo's product
        // list.
        tap(((ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpagercombo)).getChildAt(0)).getChildAt(0));
        View frame = main.findViewById(R.id.frameLayout);
        tap(frame, "Pepperoni", R.id.btn_addcart);
        tap(frame, "Margherita", R.id.btn_addcart);
        // The Large size is offered as an add-on here and is picked before confirming.
        tap(view(frame, "Large 14\" - add $4.5"));
        tap(frame.findViewById(R.id.additemLinear));
        // Two picks show as 2 Item with $14.0 in the selection, yet the server cart stays empty.
        assertEquals("2 Item", texts(frame.findViewById(R.id.txt_item_qty)).trim());
        assertTrue(texts(frame.findViewById(R.id.selectedRecyclerItemList)).contains("$14.0"));
        assertTrue(serverCart().getItems().isEmpty());
    }

    @Test
    public void offlineTapShowsTheNoInternetPromptAndAddsNothing() throws Exception {
        signIn(1, 0);
        View home = startMain().findViewById(R.id.frameLayout);
        // The network is cut only after home has loaded, so it is the add tap that meets the no
        // internet prompt.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(home, "Garlic Bread", R.id.btn_addcart);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, quantityInCart(201));
    }
}
