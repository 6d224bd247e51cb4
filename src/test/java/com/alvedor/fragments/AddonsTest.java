/*
 * Checks the addon screen that opens when adding Margherita: single-choice and limited
 * multi-choice groups, the quantity stepper of a chosen addon, the running item total, and the
 * line that reaches the server cart. Each test signs in, taps Margherita's add button on the home
 * frame, taps addon rows found by their label, and reads the total text. After "add item" the test
 * fetches the server cart and compares price and addon names, formatted by addons().
 */
package com.alvedor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.CartTestBase;
import com.alvedor.model.CartItem;
import com.apps149.johnnypizza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** AddonFragment: the addon groups of a product, their rules, the running item total and the add. */
public class AddonsTest extends CartTestBase {

    /**
     * The home frame shared by the helpers and the tests; set by openMargherita, so any test must
     * open it first.
     */
    private View frame;

    private View openMargherita() throws Exception {
        signIn(1, 0);
        frame = startMain().findViewById(R.id.frameLayout);
        tap(frame, "Margherita", R.id.btn_addcart);
        return frame;
    }

    /** Opens Margherita's addons, checks Extra cheese and gives its row. */
    private View checkCheese() throws Exception {
        openMargherita();
        tap(view(frame, "Extra cheese - add $1.5"));
        // The checkbox sits directly in the row, so its parent gives the row that holds the
        // quantity buttons.
        return (View) view(frame, "Extra cheese - add $1.5").getParent();
    }

    private String total() {
        return texts(frame.findViewById(R.id.txt_total_price)).trim();
    }

    @Test
    public void chosenAddonsAndTheirQuantityGoIntoTheCartWithTheProduct() throws Exception {
        openMargherita();
        // Margherita alone costs $9.50 before any addon is chosen.
        assertEquals("Item Total $9.50", total());
        tap(view(frame, "Large 14\" - add $4.5"));
        tap(view(frame, "Extra cheese - add $1.5"));
        tap(((View) view(frame, "Extra cheese - add $1.5").getParent()).findViewById(R.id.item_plus_button));
        tap(view(frame, "Olives - add $1.0"));
        // 9.50 + 4.50 large + 2 × 1.50 cheese + 1.00 olives = 18.00.
        assertEquals("Item Total $18.00", total());
        tap(frame.findViewById(R.id.additemLinear));
        // The server cart holds one line here, so the first value is the Margherita just added.
        CartItem line = serverCart().getItems().values().iterator().next();
        assertEquals(18.0, line.getPrice(), 0.001);
        assertEquals("Large 14\" Extra cheese x2 Olives ", addons(line));
        // After the add the screen closes, so no view with "ADD ITEM" is found.
        assertNull(view(frame, "ADD ITEM"));
    }

    @Test
    public void oneGroupKeepsOnlyTheLastChoice() throws Exception {
        openMargherita();
        tap(view(frame, "Medium 12\" - add $2.5"));
        tap(view(frame, "Large 14\" - add $4.5"));
        // Choosing Large replaces Medium, so the total is 9.50 + 4.50 = 14.00, not 16.50.
        assertEquals("Item Total $14.00", total());
        tap(frame.findViewById(R.id.additemLinear));
        assertEquals("Large 14\" ", addons(serverCart().getItems().values().iterator().next()));
    }

    @Test
    public void manyGroupRefusesAChoicePastItsLimit() throws Exception {
        openMargherita();
        tap(view(frame, "Olives - add $1.0"));
        tap(view(frame, "Jalapenos - add $0.75"));
        tap(view(frame, "Mushrooms - add $1.0"));
        tap(view(frame, "Extra cheese - add $1.5"));
        assertEquals("Max Limit is 3", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) view(frame, "Extra cheese - add $1.5")).isChecked());
        // The fourth pick is refused at the limit of 3: 9.50 + 1.00 + 0.75 + 1.00 = 12.25, with
        // cheese left out and unchecked.
        assertEquals("Item Total $12.25", total());
    }

    @Test
    public void addonQuantityNeverGoesBelowOne() throws Exception {
        View row = checkCheese();
        tap(row.findViewById(R.id.item_minus_button));
        assertEquals("1", texts(row.findViewById(R.id.item_quantity_selected)).trim());
        // Minus at quantity 1 keeps 1, so the total stays 9.50 + 1.50 = 11.00.
        assertEquals("Item Total $11.00", total());
    }

    @Test
    public void aReusedToppingRowShowsItsOwnCheckAndQuantity() throws Exception {
        View cheese = checkCheese();
        tap(cheese.findViewById(R.id.item_plus_button));
        RecyclerView toppings = (RecyclerView) cheese.getParent();
        RecyclerView.ViewHolder row = toppings.getChildViewHolder(cheese);
        // Binding another position into the same holder copies how a scrolled list reuses rows;
        // the olives row must not inherit cheese's check or stepper.
        toppings.getAdapter().bindViewHolder(row, 2); // Olives, not chosen
        assertFalse(((CheckBox) cheese.findViewById(R.id.addon_checkbox)).isChecked());
        assertEquals(View.GONE, cheese.findViewById(R.id.layoutQtyButton).getVisibility());
        toppings.getAdapter().bindViewHolder(row, 1); // the cheese again
        assertEquals("2", texts(cheese.findViewById(R.id.item_quantity_selected)).trim());
        // Binding the cheese back restores quantity 2, and the total, 9.50 + 2 × 1.50 = 12.50, is
        // unchanged by the rebinding.
        assertEquals("Item Total $12.50", total());
    }

    @Test
    public void aCommaDecimalLocaleTotalsTheChosenAddon() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so the total must still be summed right
        // when amounts are formatted that way.
        Locale.setDefault(Locale.GERMANY);
        try {
            checkCheese();
            assertEquals("Item Total $11,00", total());
            tap(frame.findViewById(R.id.additemLinear));
            // The cart price stays 11.0, so the comma shown on screen does not leak into the value
            // sent to the server.
            assertEquals(11.0, serverCart().getItems().values().iterator().next().getPrice(), 0.001);
        } finally {
            // The default locale is process-wide, so it is restored even on failure to keep other
            // tests unaffected.
            Locale.setDefault(locale);
        }
    }

    private static String addons(CartItem line) {
        StringBuilder out = new StringBuilder();
        for (CartItem.Attribute.Addon addon : line.getAttributes().getAddons()) {
            // Each addon gives its name, then " xN" only when its quantity is above 1, then a
            // space, so the result always ends with a space.
            out.append(addon.getName()).append(addon.getQty() > 1 ? " x" + addon.getQty() : "").append(' ');
        }
        return out.toString();
    }
}
