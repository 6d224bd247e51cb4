/*
 * Cart screen: binds the item list, the empty-cart layout, the total views and a continue button
 * that opens OrderPaymentActivity. The cart is read through AppHelper when the view is built, and
 * onResume calls refreshCart each time the screen returns to the foreground.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Cart;
import com.alvedor.util.AppHelper;

public class CartFragment extends BaseFragment {

    Context context;
    RecyclerView cartItemList;
    LinearLayout continueLayout;
    LinearLayout emptyCartLayout;
    TextView cartTotalView;
    Cart cart;

    private TextView actualOrderValueView;
    private TextView deliveryChargeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cart, container, false);
        emptyCartLayout = (LinearLayout) v.findViewById(R.id.linearEmptycart);
        continueLayout = (LinearLayout) v.findViewById(R.id.linearContinue);
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue starts OrderPaymentActivity with no extras; this screen passes no cart
                // data to it.
                Intent intent = new Intent(getActivity(), OrderPaymentActivity.class);
                startActivity(intent);
            }
        });

        actualOrderValueView = (TextView) v.findViewById(R.id.actual_order_value);
        deliveryChargeView = (TextView) v.findViewById(R.id.delivery_charge);


        cartItemList = (RecyclerView) v.findViewById(R.id.cart_item_list_rv);
        // Uses the context saved in onAttach, which runs before onCreateView.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        cartItemList.setLayoutManager(mLayoutManager);
        // Fixed size tells RecyclerView that adapter content changes never change its own size, so
        // it can skip re-measuring on updates.
        cartItemList.setHasFixedSize(true);

        TextView cartView = (TextView) v.findViewById(R.id.cart_view);
        // A snapshot of the saved cart taken when the view is built; this method does not reload
        // it later.
        cart = AppHelper.getCart(context);

        cartTotalView = (TextView) v.findViewById(R.id.cart_total_view);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the view-building code in onCreateView, which runs after attach.
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so a visit to payment or another screen comes back through
        // refreshCart.
        refreshCart();
    }

    public void refreshCart() {

    }


}
