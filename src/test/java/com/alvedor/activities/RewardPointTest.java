/*
 * Opens the reward-points screen through the account page's rewards link and checks what it shows:
 * the balance, the number of transactions, the text of two rows, and the amount colour, which
 * depends on the amount's sign. Row 0 holds a negative amount (-20.0) and is expected in red. Row
 * 1 is expected in green.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.AppTest;
import com.alvedor.fragments.OrderListTest;
import com.apps149.johnnypizza.R;

import org.junit.Test;

public class RewardPointTest extends AppTest {

    /**
     * Reads the text colour of a row's amount view. The row is a child position, so the list must
     * have been laid out before this is called.
     */
    private int colour(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_amount)).getCurrentTextColor();
    }

    @Test
    public void theRewardsLinkShowsTheStoresPointsAndSignedColouredTransactions() throws Exception {
        signIn(1);
        OrderListTest.openAccount(context).findViewById(R.id.linearRewardPoint).performClick();

        RewardPointActivity activity = start(RewardPointActivity.class, nextStarted());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Without a layout pass, getChildAt would find no rows to read.
        OrderListTest.layOut(list);
        assertEquals("115", ((TextView) activity.findViewById(R.id.txt_balance)).getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains("Redeemed on order #530\nMar 02, 2024\n-20.0"));
        assertTrue(texts(list.getChildAt(2)).contains("Welcome bonus\nJan 05, 2024\n100.0"));
        assertEquals(context.getColor(R.color.material_red_700), colour(list, 0));
        assertEquals(context.getColor(R.color.material_green_700), colour(list, 1));
    }
}
