/*
 * Draws three dots that bounce up and down in turn as a loading indicator. The constructor takes
 * the view's background color for the dots and builds three equal-width frames, each holding one
 * dot. The first layout then sizes the dots from the measured width and starts one repeating
 * animator per dot. Detaching from the window stops the animators, and since the first-layout flag
 * is never cleared, a reattached view does not start them again.
 */
package com.alvedor.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewLoadingDotsBounce extends LinearLayout {

    private ImageView[] dots;
    private ObjectAnimator[] animators;
    /**
     * One drawable is shared by all three dots, so they always have the same color and shape.
     */
    private GradientDrawable dotShape = new GradientDrawable();
    boolean laidOut = false;
    private Context context;

    public ViewLoadingDotsBounce(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setupDots();
    }

    /**
     * Falls back to gray unless the background is a plain color; the background is then cleared so
     * only the dots show.
     */
    private void setupDots() {
        //get int from color
        int color=Color.GRAY;
        Drawable background = getBackground();
        if (background instanceof ColorDrawable)
            color = ((ColorDrawable) background).getColor();
        setBackgroundColor(Color.TRANSPARENT);
        //Setup view
        removeAllViews();
        dots = new ImageView[3];
        //make the background of each dot
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(color);
        dotShape.setSize(200, 200);
        //make each dot
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
        // Zero width with weight 1 splits the width into equal thirds.
        params.weight = 1;
        LinearLayout[] frames = new LinearLayout[3];
        for (int i = 0; i < 3; i++) {
            frames[i] = new LinearLayout(context);
            frames[i].setGravity(Gravity.CENTER);
            frames[i].setLayoutParams(params);
            dots[i] = new ImageView(context);
            dots[i].setBackgroundDrawable(dotShape);
            frames[i].addView(dots[i]);
            addView(frames[i]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //run this only the first time onlayout is called
        if (laidOut) return;
        laidOut = true;
        //fix params of dots
        LayoutParams params = new LayoutParams(getWidth() / 5, getWidth() / 5);
        for (int i = 0; i < 3; i++)
            dots[i].setLayoutParams(params);
        startAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //end all of the animations
        for (int i = 0; i < 3; i++) {
            // The null check covers detaching before the first layout, when no animators exist
            // yet. isStarted also covers the dots still waiting on their start delay.
            if (animators != null && animators[i].isStarted()) {
                animators[i].removeAllListeners();
                animators[i].end();
                animators[i].cancel();
            }
        }
    }

    private void startAnimations() {
        animators = new ObjectAnimator[3];
        for (int i = 0; i < 3; i++) {
            // Each dot starts a sixth of the height below center, moves to a sixth above and then
            // reverses; with a height of 120 that is +20 to -20 over 500 ms each way.
            dots[i].setTranslationY(getHeight() / 6);
            PropertyValuesHolder translationY =
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -getHeight() / 6);
            PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0);
            animators[i] = ObjectAnimator.ofPropertyValuesHolder(dots[i], translationX, translationY);
            animators[i].setRepeatCount(ObjectAnimator.INFINITE);
            animators[i].setRepeatMode(ObjectAnimator.REVERSE);
            animators[i].setDuration(500);
            // Start delays of 0, 166 and 332 ms stagger the dots into a wave.
            animators[i].setStartDelay(166 * i);
            animators[i].start();
        }
    }
}
