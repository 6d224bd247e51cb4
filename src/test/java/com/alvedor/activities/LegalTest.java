/*
 * Checks that LegalActivity loads the URL passed in its "url" extra into its WebView and shows its
 * "type" extra as the title, and that it loads nothing when no URL is given.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvedor.AppTest;
import com.apps149.johnnypizza.R;

import org.junit.Test;

public class LegalTest extends AppTest {

    /**
     * Reads the last URL handed to the WebView's shadow, which stays null when the activity never
     * calls loadUrl.
     */
    private static String loaded(LegalActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.help_webview)).getLastLoadedUrl();
    }

    @Test
    public void theTermsLinkShowsThePageOfItsUrlUnderItsTitle() {
        String url = context.getString(R.string.url_legal_terms);

        LegalActivity activity = start(LegalActivity.class,
                new Intent(context, LegalActivity.class).putExtra("url", url).putExtra("type", "Term & Conditions"));

        assertEquals(url, loaded(activity));
        assertEquals("Term & Conditions", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withoutAUrlNothingLoads() {
        // The activity is started with no extras at all, so there is no "url" to load.
        assertNull(loaded(start(LegalActivity.class)));
    }
}
