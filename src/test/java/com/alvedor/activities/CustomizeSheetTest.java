/*
 * Tests the customize sheet for a Margherita cart line with addons. Plus on that line opens the
 * sheet, which lists the chosen addons; Repeat adds one more of the same line, while Choose
 * reopens addon selection.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alvedor.CartTestBase;
import com.apps149.johnnypizza.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;

/** The customize sheet that plus opens on a product with addons already in the cart: repeat, or choose again. */
public class CustomizeSheetTest extends CartTestBase {

    private MainActivity openSheet() throws Exception {
        signIn(1, 0);
        addToCart(101, 1, 3, 5);
        MainActivity main = startMain();
        tap(main.findViewById(R.id.frameLayout), "Margherita", R.id.item_plus_button);
        return main;
    }

    @Test
    public void repeatAddsOneMoreOfTheSameLine() throws Exception {
        MainActivity main = openSheet();
        assertEquals("Large 14\", Olives,", texts(main.findViewById(R.id.txt_choose_addons)).trim());
        tap(main.findViewById(R.id.btn_repeat));
        // Repeat raises the existing line's quantity to 2 rather than adding a second line.
        assertEquals(1, serverCart().getItems().size());
        assertEquals(2, quantityInCart(101));
    }

    @Test
    public void chooseOpensTheAddonScreenAgain() throws Exception {
        MainActivity main = openSheet();
        tap(main.findViewById(R.id.btn_choose));
        // Choose shows the ADD ITEM addon screen, collapses the sheet and leaves the quantity at
        // one.
        assertNotNull(view(main.findViewById(R.id.frameLayout), "ADD ITEM"));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(main.findViewById(R.id.layoutBottomCustomize)).getState());
        assertEquals(1, quantityInCart(101));
    }
}
