/*
 * Tests the search tab: popular searches, submitted and typed keywords, results paged 25 at a
 * time, sorting, the veg filter, and leaving before results arrive. submit types into the tab's
 * field, fires the IME search action and checks that the results fragment is on top. results
 * returns that fragment's list. Products beyond the seed catalogue come from ShopTest's addSlices.
 */
package com.alvedor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.ShopTest;
import com.alvedor.activities.MainActivity;
import com.apps149.johnnypizza.R;

import org.junit.Test;

import java.util.Arrays;

public class SearchTest extends ShopTest {

    @Test
    public void tappingAPopularSearchRunsIt() throws Exception {
        MainActivity main = home(1);
        PopularSearchFragment popular = (PopularSearchFragment) tab(main, R.id.navigation_search);
        ListView list = popular.getView().findViewById(R.id.listViewPopularSearches);
        assertEquals(4, list.getAdapter().getCount());
        // performItemClick at position 2 runs that entry's search, so the results hold only the
        // one matching product.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // Garlic bread
        settle();
        assertEquals(Arrays.asList("Garlic Bread"), titles(results(main)));
    }

    @Test
    public void submittedTextIsSearchedInPagesOf25AndAShortPageEndsPaging() throws Exception {
        addSlices(30, 20);
        MainActivity main = home(1);
        submit(main, "slice");
        RecyclerView list = results(main);
        // 30 matches give a first page of 25; scrolling to the end fetches the last 5. A page of 5
        // is short of 25, so the next scroll adds no rows.
        assertEquals(25, titles(list).size());
        scrollToEnd(list);
        assertEquals(30, titles(list).size());
        scrollToEnd(list);
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewKeywordAfterASortPagesToItsEnd() throws Exception {
        // 60 matches give 25 rows on the first page, 50 after one scroll and 60 after the second.
        addSlices(60, 20);
        MainActivity main = home(1);
        submit(main, "pizza");
        View screen = shown(main).getView();
        screen.findViewById(R.id.layoutSort).performClick();
        screen.findViewWithTag("low_to_high").performClick();
        ((EditText) screen.findViewById(R.id.search_field)).setText("slice");
        settle();
        RecyclerView list = results(main);
        assertEquals(25, titles(list).size());
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(60, titles(list).size());
    }

    @Test
    public void leavingBeforeTheResultsArriveIsSafe() throws Exception {
        MainActivity main = home(1);
        EditText field = tab(main, R.id.navigation_search).getView().findViewById(R.id.search_field);
        field.setText("pizza");
        // The search is fired and its fragment shown without settle, so back pops it before the
        // response arrives. settle then delivers the response to a fragment that is gone.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertTrue(shown(main) instanceof PopularSearchFragment);
    }

    @Test
    public void shortKeywordsAreNotSearchedAndUnknownOnesShowTheEmptyView() throws Exception {
        MainActivity main = home(1);
        // "piz" has three letters and is not searched, so there are no rows and the not-found view
        // stays hidden. "zzzz" has four letters, is searched as it is typed and matches nothing,
        // so the not-found view shows.
        submit(main, "piz");
        assertEquals(0, results(main).getAdapter().getItemCount());
        View empty = shown(main).getView().findViewById(R.id.layoutItemNotFound);
        assertEquals(View.GONE, empty.getVisibility());
        ((EditText) shown(main).getView().findViewById(R.id.search_field)).setText("zzzz");
        settle();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void resultsSortAndFilter() throws Exception {
        MainActivity main = home(1);
        submit(main, "pizza");
        assertEquals(Arrays.asList("Margherita", "Farmhouse", "Pepperoni", "Chicken Tikka Pizza"), titles(results(main)));
        View screen = shown(main).getView();
        screen.findViewById(R.id.layoutSort).performClick();
        screen.findViewWithTag("low_to_high").performClick();
        // Sorting low to high reorders the same four pizzas; the veg filter then keeps only
        // Margherita and Farmhouse.
        assertEquals(Arrays.asList("Margherita", "Pepperoni", "Farmhouse", "Chicken Tikka Pizza"), titles(results(main)));
        screen.findViewById(R.id.layoutFilter).performClick();
        screen.findViewById(R.id.check_is_veg).performClick();
        screen.findViewById(R.id.txt_applyFilter).performClick();
        assertEquals(Arrays.asList("Margherita", "Farmhouse"), titles(results(main)));
    }

    private static void submit(MainActivity main, String text) {
        EditText field = tab(main, R.id.navigation_search).getView().findViewById(R.id.search_field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // later(100) runs before the top fragment is checked, so the search's screen change has
        // been applied.
        later(100);
        assertTrue(shown(main) instanceof ProductSearchListFragment);
    }

    private static RecyclerView results(MainActivity main) {
        return shown(main).getView().findViewById(R.id.search_item_list_rv);
    }
}
