// Stand-in for the alert-dialog builder library: builds its Dialog on android.app.AlertDialog.
package com.alert.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class AlertBuilder {
    private final Context context;
    private String title, message, positiveText, negativeText;
    private boolean cancelable = true, canceledOnTouchOutside = true;
    private ButtonListener positiveListener, negativeListener;

    public AlertBuilder(Context context) {
        this.context = context;
    }

    public AlertBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public AlertBuilder setPositiveButton(String text, ButtonListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public AlertBuilder setNegativeButton(String text, ButtonListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (positiveText != null) builder.setPositiveButton(positiveText, null);
        if (negativeText != null) builder.setNegativeButton(negativeText, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return new Dialog(alertDialog, positiveListener, negativeListener);
    }
}
