/*
 * Holds app-wide typefaces in static fields; only the bold face is loaded here, created from the
 * asset font on first request and reused after that.
 */
package com.alvedor.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    private static Typeface fallbackFont;

    public static Typeface boldFont;

    public static Typeface getBoldFont(Context context) {
        if (boldFont == null) {
            //create font
            boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/nunito_bold.ttf");
        }
        return boldFont;
    }

    public static Typeface italicFont;

    public static Typeface lightFont;

    public static Typeface blackFont;

    public static Typeface semiBoldFont;
}
