/*
 * Starts AddWalletMoneyActivity with no extras and checks that the first child of its content view
 * is a FrameLayout, compared by exact class so a subclass fails.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvedor.AppTest;

import org.junit.Test;

public class AddWalletMoneyTest extends AppTest {

    @Test
    public void itOpensItsLayout() {
        AddWalletMoneyActivity activity = start(AddWalletMoneyActivity.class);

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
    }
}
