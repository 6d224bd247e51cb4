/*
 * An EditText that, when inflated from XML, uses the semibold Nunito font from the app's assets.
 */
package com.alvedor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextNunitoSemiBold extends EditText {
    public EditTextNunitoSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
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
