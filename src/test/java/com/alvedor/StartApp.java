/*
 * Runs the app from its launcher activity against the local API server and records the screen it
 * ends on. start() follows each activity the previous one starts, then passes the final decor view
 * to draw(), which paints a PNG and fills one text buffer in a single walk. Parents are drawn
 * before their children, so children paint over them and the texts follow view tree order.
 */
package com.alvedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps149.johnnypizza.R;
import com.google.android.material.shape.MaterialShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubserver.ApiServer;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the stand-in API server, then the app as Android
 * starts it on Robolectric (the manifest's application class, then its launcher activity), follows the screens it
 * opens, prints the screen reached (activity and texts) and saves a plain picture of its views, their colours,
 * outlines and texts, to target/screen.png (the host draws nothing itself).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server listens on the port of the base_url resource so the app's requests reach it,
        // and the finally block stops it even when a screen fails.
        ApiServer server = ApiServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            // Each pass builds and sets up the activity the intent names, then polls for the next
            // one it starts; when none comes the intent is null and screen keeps the last
            // activity.
            while (intent != null) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Up to 30 rounds, each advancing the main looper 100 ms and sleeping 20 ms of
                // real time so background responses can post back, so a screen gets at most 3 s of
                // looper time to start another.
                for (int i = 0; i < 30 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
            }
            View root = screen.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            // BufferedImage rejects a zero width or height, so an unmeasured decor view still
            // gives a 1 by 1 picture.
            BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            // An RGB image starts black; the white fill leaves every undrawn area white.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            draw(root, g, texts);
            File file = new File("target/screen.png");
            ImageIO.write(image, "png", file);
            System.out.println("Screen reached: " + screen.getClass().getName() + "\n" + texts + "Picture: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Draws each shown view's background colour, outline and text at its place on the screen. */
    private static void draw(View view, Graphics2D g, StringBuilder texts) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Drawable background = view.getBackground() == null ? null : view.getBackground().getCurrent();
        // Peels layers down to their first layer and wrappers to their inner drawable, so a ripple
        // or inset around a shape yields the shape itself.
        while (background instanceof LayerDrawable || background instanceof DrawableWrapper) {
            background = background instanceof LayerDrawable ? ((LayerDrawable) background).getDrawable(0) : ((DrawableWrapper) background).getDrawable();
        }
        // A background tint wins over the drawable's own colour; with no tint and none of these
        // drawables there is no fill.
        ColorStateList fill = view.getBackgroundTintList() != null ? view.getBackgroundTintList()
                : background instanceof GradientDrawable ? ((GradientDrawable) background).getColor()
                : background instanceof MaterialShapeDrawable ? ((MaterialShapeDrawable) background).getFillColor() : null;
        if (background instanceof ColorDrawable || fill != null) {
            // The colour is picked for the view's current state, 0 (transparent) when no state
            // matches; alpha is kept, so translucent fills blend over what lies below.
            g.setColor(new Color(fill == null ? ((ColorDrawable) background).getColor() : fill.getColorForState(view.getDrawableState(), 0), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        if (!(view instanceof ViewGroup)) {
            g.setColor(Color.LIGHT_GRAY);
            // Leaf views get a grey outline one pixel inside their bounds.
            g.drawRect(at[0], at[1], view.getWidth() - 1, view.getHeight() - 1);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean hint = text.getText().length() == 0;
            CharSequence shown = hint ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                texts.append("  ").append(shown).append(hint ? " (hint)\n" : "\n");
                g.setColor(new Color(hint ? text.getCurrentHintTextColor() : text.getCurrentTextColor(), true));
                // The baseline sits 5 px below the middle but never below the bottom: a 48 px view
                // draws at 29, a 6 px view at 6.
                g.drawString(shown.toString(), at[0] + 4, at[1] + Math.min(view.getHeight(), view.getHeight() / 2 + 5));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(((ViewGroup) view).getChildAt(i), g, texts);
            }
        }
    }
}
