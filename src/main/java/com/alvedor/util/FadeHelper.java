/*
 * Fades a view from fully opaque to transparent over 500 ms, then calls an optional listener when
 * the animation ends.
 */
package com.alvedor.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FadeHelper {

    public static void fadeOut(View view) {
        fadeOut(view, null);
    }

    public static void fadeOut(View view, final OnFadeEndListener listener) {
        // Alpha is reset to 1 first, so the fade always starts from fully visible, even on a view
        // that is already faded.
        view.setAlpha(1);
        view.animate()
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null)
                            listener.onFadeEnd();
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(0);
    }

    /**
     * Callback run from onAnimationEnd once the fade completes.
     */
    public interface OnFadeEndListener {
        public void onFadeEnd();
    }
}
