/*
 * Keeps one shared Activity reference in a static singleton; setActivity stores it, getActivity
 * returns it, possibly null.
 */
package com.alvedor;

import android.app.Activity;

public class ActivityHolder {
    public static ActivityHolder instance = new ActivityHolder();
    private Activity activity;

    private ActivityHolder(){
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
