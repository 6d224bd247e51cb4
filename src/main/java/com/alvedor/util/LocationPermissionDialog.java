/*
 * Shows a dialog asking the user to turn on location, with cancel and turn-on buttons whose
 * actions subclasses supply through two empty hooks. Cancelling also stores today's date under
 * "previous_date" before calling the denied hook.
 */
package com.alvedor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.apps149.johnnypizza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationPermissionDialog {

    Date date;

    private Context context;
    private Dialog dialog;

    public LocationPermissionDialog(Context context) {
        this.context = context;
    }

    /**
     * Formatting today with a day-only pattern and parsing it back drops the time, so a call in
     * the afternoon stores midnight of that same day.
     */
    public void showPermissionDialog() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = format.parse(format.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // One Dialog is kept per instance; showing it again re-sets its content, which creates
        // fresh button views, so the listeners are bound again each time.
        if (dialog == null) {
            dialog = new Dialog(context);
        }
        dialog.setContentView(R.layout.dialog_user_location_permission);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView cancelBtn = (TextView) dialog.findViewById(R.id.txt_cancel);
        TextView turnOnBtn = (TextView) dialog.findViewById(R.id.txt_turn_on);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.savePreferenceObject(context, "previous_date", date);
                onPermissionDenied();
                dismissDialog();
            }
        });

        turnOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPermissionGranted();
                dismissDialog();
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    public void dismissDialog() {
        dialog.dismiss();
    }

    @SuppressWarnings("WeakerAccess")
    protected void onPermissionGranted() {

    }

    @SuppressWarnings("WeakerAccess")
    protected void onPermissionDenied() {

    }
}
