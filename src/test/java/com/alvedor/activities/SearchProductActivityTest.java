/*
 * Drives SearchProductActivity through its search field and result list. Each edit starts the
 * search over, and results arrive in pages as the list scrolls. A stale page must not mix into
 * newer results. A result row opens the product detail screen.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.ShopTest;
import com.apps149.johnnypizza.R;

import org.junit.Test;

import java.util.Arrays;

public class SearchProductActivityTest extends ShopTest {

    @Test
    public void searchPagesAndStartsOverOnEachEdit() throws Exception {
        signIn(1);
        addSlices(30, 20);
        SearchProductActivity search = start(SearchProductActivity.class);
        EditText field = search.findViewById(R.id.search_field);
        RecyclerView list = search.findViewById(R.id.search_item_list_rv);
        field.setText("slice");
        later(100);
        // The first page holds 25 of the 30 matching slices, and scrolling to the end loads the
        // last 5.
        assertEquals(25, titles(list).size());
        scrollToEnd(list);
        assertEquals(30, titles(list).size());

        field.setText("cola");
        later(100);
        assertEquals(Arrays.asList("Cola"), titles(list));

        field.setText("slice");
        later(100);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle(); // asks for the next page of "slice"
        // The query changes while the next "slice" page is still pending.
        field.setText("cola");
        later(100);
        assertEquals(Arrays.asList("Cola"), titles(list)); // that page is not added

        // Clearing the field straight after a search must leave the progress bar hidden, not stuck
        // showing.
        field.setText("slice");
        field.setText("");
        later(100);
        assertEquals(View.GONE, ((ProgressBar) search.findViewById(R.id.progress_indicator)).getVisibility());
    }

    @Test
    public void aResultRowAndAddOnAProductWithAddonsOpenProductDetailActivity() throws Exception {
        signIn(1);
        SearchProductActivity search = start(SearchProductActivity.class);
        ((EditText) search.findViewById(R.id.search_field)).setText("margherita");
        later(100);
        View row = ((RecyclerView) search.findViewById(R.id.search_item_list_rv)).getChildAt(0);
        // The row body and its add button are both expected to open the detail screen for product
        // 101. Each click's started intent is taken in turn.
        for (int id : new int[]{R.id.productLinearLayout, R.id.btn_addcart}) {
            row.findViewById(id).performClick();
            Intent detail = nextStarted();
            assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(101, detail.getIntExtra("product_id", 0));
        }
    }
}
