/*
 * A CheckBox that, when inflated from XML, replaces its typeface with the bold Nunito font bundled
 * in the app's assets.
 */
package com.alvedor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckboxNunitoBold extends CheckBox {

    public CheckboxNunitoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        // In the layout editor preview the asset is not loaded, so the default font shows.
        if (!isInEditMode()) {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_bold.ttf");
            setTypeface(myTypeface);
        }
    }
}
