/*
 * Holds the splash layout and routes the user once a network connection is available. Each resume
 * checks connectivity: with a connection, navigateNext waits 800 ms and then calls
 * AppHelper.refreshStores if an API token is stored, or opens login if not. Without a connection a
 * NoInternetDialog is shown, and closing it finishes this activity.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.apps149.johnnypizza.R;
import com.alvedor.util.AppHelper;
import com.alvedor.util.NoInternetDialog;

public class SplashScreensActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppHelper.isNetworkAvailable(this)) {
            navigateNext();
        } else {
            NoInternetDialog dialog = new NoInternetDialog(this, true) {
                @Override
                protected void onRetry(boolean dialogClosed) {
                    // Only closing the dialog ends the screen; a retry without closing does
                    // nothing here.
                    if (dialogClosed) {
                        finish();
                    }
                }
            };
            dialog.showNoInternetDialog();
        }
    }

    public void navigateNext() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A non-null token skips login, and the next screen is left to refreshStores.
                if (AppHelper.getApiToken(SplashScreensActivity.this) != null) {
                    AppHelper.refreshStores(SplashScreensActivity.this);
                } else {
                    Intent loginIntent = new Intent(SplashScreensActivity.this, LoginActivity.class);
                    // CLEAR_TASK removes this screen and any others in the task, so back from
                    // login does not return here.
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                    finish();
                }
            }
        }, 800);
    }
}
