/*
 * Tests the product detail screen opened from the home screen's bestseller rows, its add to cart
 * path, and leaving it before the product loads. It also checks the variants bottom sheet that a
 * bestseller row's add button opens. It builds on ShopTest's home, bestseller and shown helpers,
 * and openDetail taps a row and returns the fragment then on top.
 */
package com.alvedor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.ShopTest;
import com.alvedor.activities.MainActivity;
import com.alvedor.model.CartItem;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;

public class ProductDetailTest extends ShopTest {

    @Test
    public void aProductRowOpensItsDetailFromTheServer() throws Exception {
        MainActivity main = home(1);
        ProductDetailFragment detail = openDetail(main, 0); // Margherita
        String shown = texts(detail.getView());
        assertTrue(shown.contains("Margherita"));
        assertTrue(shown.contains("Tomato, mozzarella, basil"));
        assertTrue(shown.contains("$ 9.5"));
        assertTrue(shown.contains("48-hour dough"));
        // The image list must hold two entries from the server's product record.
        assertEquals(2, ((RecyclerView) detail.getView().findViewById(R.id.image_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void addToCartGoesThroughAddonsOnlyWhenTheProductHasGroups() throws Exception {
        MainActivity main = home(1);
        openDetail(main, 0).getView().findViewById(R.id.btn_addcart).performClick(); // Margherita: addon groups
        settle();
        assertTrue(shown(main) instanceof AddonFragment);

        // The two backs leave the addon screen and then the detail screen, so the next bestseller
        // row is tapped on the home screen.
        main.onBackPressed();
        settle();
        main.onBackPressed();
        settle();
        openDetail(main, 2).getView().findViewById(R.id.btn_addcart).performClick(); // Garlic Bread: plain
        settle();
        // A product with no addon groups goes straight into the saved cart, so the cart's first
        // item carries that product's id.
        CartItem item = AppHelper.getCart(context).getItems().values().iterator().next();
        assertEquals(201, item.getAttributes().getProduct_id());
    }

    @Test
    public void beforeTheProductLoadsAddDoesNothingAndLeavingIsSafe() throws Exception {
        MainActivity main = home(1);
        bestseller(main, 2).findViewById(R.id.productLinearLayout).performClick(); // Garlic Bread
        // executePendingTransactions shows the detail fragment without letting its product request
        // answer, so the add tap hits a screen with no product. Back is pressed before settle, and
        // the late answer must leave the home screen showing.
        main.getSupportFragmentManager().executePendingTransactions();
        shown(main).getView().findViewById(R.id.btn_addcart).performClick();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void theVariantsSheetListsAProductsVariants() throws Exception {
        MainActivity main = home(1);
        bestseller(main, 1).findViewById(R.id.btn_addcart).performClick(); // Pepperoni, two larger sizes
        later(500);
        assertEquals("Pepperoni", ((TextView) main.findViewById(R.id.txt_product_title)).getText().toString());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyclerViewVariants)).getAdapter().getItemCount());
        // The sheet must be fully expanded, not merely present.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.findViewById(R.id.bottomSheetVariants)).getState());
    }

    /**
     * Taps the row body rather than its add button and casts whatever is on top; a tap that opens
     * any other screen fails the cast.
     */
    private static ProductDetailFragment openDetail(MainActivity main, int position) {
        bestseller(main, position).findViewById(R.id.productLinearLayout).performClick();
        settle();
        return (ProductDetailFragment) shown(main);
    }
}
