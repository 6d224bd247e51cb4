/*
 * Styles a bottom navigation bar as soon as it is built from layout. Each item's label gets one
 * color when checked and a grey otherwise, and both of its label views get the shared bold font.
 * The work reaches into the Material menu view's child layout, so it depends on the menu view
 * being child 0 and the labels sitting inside each item's second child.
 */
package com.alvedor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.apps149.johnnypizza.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.BaselineLayout;

public class FHBottomNavigationView extends BottomNavigationView {

    public FHBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupNavigation(context);
    }

    @SuppressLint("RestrictedApi")
    private void setupNavigation(Context context) {
        // The item count is read once here, so items added to the menu after construction are not
        // styled.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView)
                getChildAt(0);
        int itemCount=menuView.getChildCount();

        Typeface boldFont = FontManager.getBoldFont(getContext());
        // This first pass syncs each item's checked look with its menu item; any error is only
        // logged, and the styling loop below still runs.
        try {

            for (int i = 0; i < menuView.getChildCount(); i++) {

                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);

                item.setChecked(item.getItemData().isChecked());
            }
        } catch (Throwable t) {
            Log.e("BNVHelper", "Unable to get shift mode field", t);
        }
        for (int i = 0; i < itemCount; i++) {
            BottomNavigationItemView item = (BottomNavigationItemView)
                    menuView.getChildAt(i);
            item.setChecked(item.getItemData().isChecked());

            // ColorStateList takes the first spec that matches, so the checked spec must come
            // before the empty spec, which matches every state.
            int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{},

            };

            int[] colors = new int[]{
                context.getResources().getColor(R.color.card_bg),
                context.getResources().getColor(R.color.text_color_grey),


            };

            ColorStateList textColors = new ColorStateList(states, colors);
            item.setTextColor(textColors);

            // the item's second child holds its large and small labels
            BaselineLayout itemLayout = (BaselineLayout) item.getChildAt(1);

            TextView largeTextView = (TextView) itemLayout.getChildAt(0);
            largeTextView.setTypeface(boldFont);
            TextView smallTextView = (TextView) itemLayout.getChildAt(1);
            smallTextView.setTypeface(boldFont);
        }

    }
}
