/*
 * Fills in the order number, status and grand total from the Order passed as a parcel; if the
 * extra is absent the views keep their layout text. The home button returns to MainActivity and
 * closes this screen.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.apps149.johnnypizza.R;
import com.alvedor.base.BaseActivity;
import com.alvedor.model.Order;
import com.alvedor.util.AppHelper;

/**
 * Confirms the placed order passed as "order" and leads back to the home screen.
 */
public class ConfirmedOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmed_order);

        // Order is a JsonParcelable, so this is a fresh object rebuilt from its JSON.
        Order order = getIntent().getParcelableExtra("order");
        TextView orderIdText = (TextView) findViewById(R.id.txt_order_id);
        TextView orderStatusText = (TextView) findViewById(R.id.txt_order_status);
        TextView orderTotalText = (TextView) findViewById(R.id.txt_order_total);
        if (order != null) {
            orderIdText.setText("Order #" + order.getOrder_id());
            orderStatusText.setText(order.getStatus());
            if (order.getOrder_totals() != null) {
                for (Order.OrderTotal orderTotal : order.getOrder_totals()) {
                    // Takes the first entry named "total" in any case; e.g. a name "Total" with
                    // amount "12.50" shows the store currency followed by "12.50". If no entry
                    // matches, the total view keeps its layout text.
                    if (orderTotal.getName().equalsIgnoreCase("total")) {
                        orderTotalText.setText(AppHelper.getSelectedStore(this).getCurrency() + orderTotal.getAmount());
                        break;
                    }
                }
            }
        }

        Button homeButton = (Button) findViewById(R.id.btn_go_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmedOrderActivity.this, MainActivity.class);
                // CLEAR_TOP closes everything above MainActivity if it is already in the back
                // stack, so the checkout screens are removed too.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
