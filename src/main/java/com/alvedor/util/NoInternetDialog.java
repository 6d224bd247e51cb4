/*
 * Shows a no-connection dialog with a button that opens the system settings and an OK button that
 * closes the dialog and then calls onRetry with the flag given at construction. onRetry does
 * nothing here, and a subclass overrides it to react.
 */
package com.alvedor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.apps149.johnnypizza.R;

public class NoInternetDialog {

    private Context context;
    private Dialog dialog;
    /**
     * Not read by this class except to be passed to onRetry.
     */
    private boolean retry;

    public NoInternetDialog(Context context, boolean retry) {
        this.context = context;
        this.retry = retry;
    }

    public void showNoInternetDialog() {

        if (dialog == null) {
            dialog = new Dialog(context, R.style.CustomDialogTheme);
        }
        dialog.setContentView(R.layout.dialog_no_internet_connection);
        dialog.show();
        TextView settings = (TextView) dialog.findViewById(R.id.txt_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        TextView ok = (TextView) dialog.findViewById(R.id.txt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                onRetry(retry);
            }
        });

    }

    @SuppressWarnings("WeakerAccess")
    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Runs after the dialog is dismissed; canRetry is the constructor's retry flag, passed through
     * unchanged.
     */
    protected void onRetry(boolean canRetry) {

    }

}
