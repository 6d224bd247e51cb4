/*
 * Asks the user for a custom tip amount and passes the result to onTipSelected, which subclasses
 * override. Cancel, empty input and unparseable input all report a tip of 0, and then the dialog
 * is closed.
 */
package com.alvedor.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.apps149.johnnypizza.R;

public class TipDialog {

    private Context context;
    private Dialog dialog;
    private EditText amountInput;

    public TipDialog(Context context) {
        this.context = context;
    }

    public void showTipDialog() {

        // The Dialog is reused across calls; setContentView replaces its views, so the input field
        // and buttons are looked up again.
        if (dialog == null) {
            dialog = new Dialog(context);
        }
        dialog.setContentView(R.layout.dialog_custom_tip);
        dialog.show();

        amountInput = (EditText) dialog.findViewById(R.id.edt_tip_amount);
        TextView okBtn = (TextView) dialog.findViewById(R.id.txt_ok);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.txt_cancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTipSelected(0);
                dismissDialog();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountInput.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    onTipSelected(0);
                } else {
                    double tip;
                    try {
                        // parseDouble accepts forms like "2.5" or "1e1" (giving 10.0) as well as
                        // negative values, which are passed on as they are.
                        tip = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        // Input that is no number, such as a lone ".", counts as a tip of 0 too.
                        tip = 0;
                    }
                    onTipSelected(tip);
                }
                dismissDialog();
            }
        });
    }

    /**
     * Only call this after showTipDialog, which creates the dialog.
     */
    @SuppressWarnings("WeakerAccess")
    public void dismissDialog() {
        dialog.dismiss();
    }

    @SuppressWarnings("WeakerAccess")
    protected void onTipSelected(double tip) {

    }

}
