/*
 * Shows an update prompt that cannot be cancelled, built from the app_update_dialog layout, with
 * the app name, an optional message and one or two buttons. The constructor only stores values.
 * show creates the Dialog on its first call and wires the buttons. The yes button opens the stored
 * url with a view intent when it is non-blank, and both buttons end in dismiss. dismiss must
 * follow show, since the dialog field stays null until then.
 */
package com.alvedor;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.apps149.johnnypizza.R;

public class UpdateDialog {
    private Context context;
    private Dialog dialog;
    private int buttonType;
    private String message,url;

    public UpdateDialog(Context context, int buttonType,String message,String url) {
        this.context = context;
        this.buttonType = buttonType;
        this.message = message;
        this.url = url;
    }

    //Show dialog
    public void show(){
        // The Dialog is created once and reused on later calls, but its content view, texts and
        // listeners are set again on each call.
        if(dialog == null)
            dialog = new Dialog(context);

           dialog.setContentView(R.layout.app_update_dialog);
           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//transparent dialog
           dialog.show();
           dialog.setCancelable(false);
           dialog.setCanceledOnTouchOutside(false);

            ((TextView) dialog.findViewById(R.id.txt_app_name)).setText(context.getResources().getString(R.string.app_name));
            TextView tv = ((TextView) dialog.findViewById(R.id.txt_message));
            // A null or blank message leaves the layout's own message text in place.
            if (message != null && message.trim().length() > 0)
                tv.setText(message);

        TextView btnYes = ((TextView) dialog.findViewById(R.id.yes_action));
        TextView btnNo = ((TextView) dialog.findViewById(R.id.no_action));
        // buttonType 1 gives a single-button dialog by hiding no_action; any other value shows
        // both buttons.
        if(buttonType == 1) {
            btnNo.setVisibility(View.GONE);
        } else {
            btnNo.setVisibility(View.VISIBLE);
        }
        btnNo.setOnClickListener(dismissListener);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(url != null && url.trim().length() > 0)
                    openUrl();
                dismiss();
            }
        });
    }

    protected void openUrl(){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            // If no activity takes the flagged intent, a plain ACTION_VIEW intent for the same url
            // is started instead.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    //Cancel Dialog
    public void dismiss(){
        dialog.dismiss();
    }
}
