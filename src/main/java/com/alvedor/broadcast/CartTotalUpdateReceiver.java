/*
 * Refreshes the cart badge on whatever activity ActivityHolder currently holds each time this
 * receiver gets a broadcast. It reads the saved cart through AppHelper and shows how many entries
 * its item map has, hiding the badge when the cart or its map is missing or empty.
 */
package com.alvedor.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.apps149.johnnypizza.R;
import com.alvedor.ActivityHolder;
import com.alvedor.model.Cart;
import com.alvedor.util.AppHelper;

import java.util.Map;

public class CartTotalUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppHelper.getSelectedStore(context);

        //update cart item count
        Activity activity = ActivityHolder.instance.getActivity();
        // With no held activity there is no badge to update, so the broadcast is dropped.
        if (activity == null) return;

        TextView cartCountview = (TextView) activity.findViewById(R.id.notifications_badge);
        Cart cart = AppHelper.getCart(context);
        if (cartCountview != null) {
            if (cart != null) {
                Map items = cart.getItems();
                if (items != null && items.size() > 0) {
                    // The badge shows the number of map keys, not a sum of quantities; a map with
                    // three entries shows "3".
                    cartCountview.setText("" + items.size());
                    cartCountview.setVisibility(View.VISIBLE);
                } else {
                    cartCountview.setVisibility(View.GONE);
                }
            } else {
                cartCountview.setVisibility(View.GONE);
            }
        }

    }

}
