// Stand-in for the Razorpay Android SDK: the app only preloads the checkout, which needs nothing here.
package com.razorpay;

import android.content.Context;

public class Checkout {
    public static void preload(Context context) {
    }
}
