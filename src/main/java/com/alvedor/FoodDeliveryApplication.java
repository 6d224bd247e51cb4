package com.alvedor;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import co.paystack.android.PaystackSdk;

import com.bugsnag.android.Bugsnag;
import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;

/**
 * Application subclass that keeps the application context in a static field, so getAppContext can
 * reach it from code that has no Context.
 */
public class FoodDeliveryApplication extends MultiDexApplication {
    private static Context appContext;
    private static FoodDeliveryApplication instance;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so secondary dex files load before onCreate touches classes in
        // them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Stetho.initializeWithDefaults(this);
        // On a phone FirebaseInitProvider does this first; this host starts no providers by itself.
        FirebaseApp.initializeApp(this);
        PaystackSdk.initialize(getApplicationContext());
        // The payment screens report declined cards to Bugsnag; its API key is in the manifest.
        Bugsnag.init(this);
        // getAppContext returns null until this line has run.
        appContext = getApplicationContext();
        instance = this;
        super.onCreate();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
