package com.alvedor.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager used in layouts as com.alvedor.other.Pager.
 */
public class Pager extends ViewPager {

    public Pager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
