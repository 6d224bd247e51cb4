/*
 * A RadioButton that, whether built in code or inflated from XML, uses the bold Nunito font from
 * the app's assets.
 */
package com.alvedor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonNunitoBold extends RadioButton {
    public RadioButtonNunitoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public RadioButtonNunitoBold(Context context) {
        super(context);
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
