/*
 * A TextView that, whether built in code or inflated from XML, uses the semibold Nunito font from
 * the app's assets.
 */
package com.alvedor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewNunitoSemiBold extends TextView {
    public TextViewNunitoSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewNunitoSemiBold(Context context) {
        super(context);
        applyFont();
    }

    private void applyFont() {
        // In the layout editor preview the asset is not loaded, so the default font shows.
        if (!isInEditMode()) {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/nunito_semibold.ttf");
            setTypeface(myTypeface);
        }
    }


}
