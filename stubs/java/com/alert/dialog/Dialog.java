// Stand-in for the alert-dialog builder library: the built dialog; a button click goes to its listener, which dismisses it.
package com.alert.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

public class Dialog {
    private final AlertDialog dialog;
    private final ButtonListener positiveListener, negativeListener;

    Dialog(AlertDialog dialog, ButtonListener positiveListener, ButtonListener negativeListener) {
        this.dialog = dialog;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    public void show() {
        dialog.show();
        // The buttons exist once shown; a listener replaces AlertDialog's own close-on-click.
        bind(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveListener);
        bind(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeListener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void bind(Button button, final ButtonListener listener) {
        if (button == null || listener == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(Dialog.this);
            }
        });
    }
}
