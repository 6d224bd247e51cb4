/*
 * Turns a coordinate into a street address off the main thread and hands the outcome to a Handler.
 * A new thread asks the platform Geocoder for one match. It then posts a message to the handler
 * with the coordinates, the first address line and the sub-admin area.
 */
package com.alvedor.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddressResolver {

    /**
     * Returns at once; the result is delivered later on the thread that runs the handler's looper.
     */
    public static void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                String area = null;
                try {
                    List<Address> addressList = geocoder.getFromLocation(
                            latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        result = address.getAddressLine(0);
                        area = address.getSubAdminArea();
                    }
                } catch (IOException e) {
                    Log.e("LocationAddress", "Unable connect to Geocoder", e);
                } finally {
                    Message msg = Message.obtain();
                    msg.setTarget(handler);
                    if (result != null) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latitude", latitude);
                        bundle.putDouble("longitude", longitude);
                        bundle.putString("address", result);
                        bundle.putString("area", area);
                        msg.setData(bundle);
                    } else {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latitude", latitude);
                        bundle.putDouble("longitude", longitude);
                        bundle.putString("address", result);
                        bundle.putString("area", area);
                        msg.setData(bundle);
                    }
                    msg.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
