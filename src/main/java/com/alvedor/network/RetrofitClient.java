/*
 * Builds one shared Retrofit instance when the class is first loaded, and creates API service
 * proxies from it.
 */
package com.alvedor.network;

import android.os.Handler;
import android.os.Looper;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.alvedor.FoodDeliveryApplication;
import com.alvedor.util.AppHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class RetrofitClient {

    public static Retrofit retrofit;

    /**
     * The Stetho interceptor sits on the network layer, so it sees each request as sent, including
     * headers OkHttp adds.
     */
    static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor());

    static {
        // Connect, read and write each time out after 59 seconds.
        httpClientBuilder.connectTimeout(59, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(59, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(59, TimeUnit.SECONDS);
        // The base URL is read once, at class load, so a later change to it takes effect only in a
        // new process.
        retrofit = new Retrofit.Builder()
                .baseUrl(AppHelper.getBaseUrl(FoodDeliveryApplication.getAppContext()))
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views: run them on the main thread, as Retrofit does by itself only on Dalvik.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /**
     * Each call returns a new proxy backed by the shared client and converter.
     */
    public static <X> X createService(Class<X> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
