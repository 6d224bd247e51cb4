/*
 * Shows a customer's orders in a RecyclerView. setOrders replaces the array and redraws every row.
 * Binding fills the date, order number, grand total, a one-line item summary and a coloured status
 * badge. It also chooses between the cancel and repeat actions: cancel for pending, packed or
 * dispatched orders, repeat for every other status. The view holder attaches its tap handlers once
 * and looks up the order by adapter position at tap time. Cancel goes to the OrderCancelListener,
 * repeat calls CartManager.proceedToPayment with the order id, and a tap on the row opens the
 * order's detail screen.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.OrderDetailActivity;
import com.alvedor.fragments.OrderDetailFragment;
import com.alvedor.model.Order;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {
    private Order[] orders;
    private Context context;
    OrderListAdapter.OrderCancelListener listener;

    public OrderListAdapter(Context context,OrderCancelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The array is kept as given and every row is redrawn; later changes to it show only after
     * another redraw.
     */
    public void setOrders(Order[] orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.order_item, viewGroup, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // Rows are only bound after setOrders, since getItemCount returns 0 while orders is null.
        Order order = this.orders[position];
        // Converts the placed-at time from "yyyy-MM-dd HH:mm:ss", so 14:05 shows as "02:05 PM".
        holder.dateText.setText(AppHelper.formatDate(order.getOrder_placed_at(),"yyyy-MM-dd HH:mm:ss","dd-MMM-yyyy hh:mm a"));
        holder.orderIdText.setText("Order #"+order.getOrder_id());
        String currency = AppHelper.getSelectedStore(context).getCurrency();
        // Only the first total named "total", in any case, is shown. If none matches, the amount
        // is blank, not a reused row's amount.
        holder.amountText.setText("");
        for(Order.OrderTotal orderTotal : order.getOrder_totals()){
            if(orderTotal.getName().equalsIgnoreCase("total")){
                holder.amountText.setText(currency+orderTotal.getAmount());
                break;
            }
        }
        // Joins products as "qty x name", with ", " only between entries; quantities 2 and 1 of
        // "Margherita" and "Coke" give "2 x Margherita, 1 x Coke", and an order without products
        // gives "".
        String items = "";
        for(int n=0; n < order.getOrder_products().length; n++){
            if(n < order.getOrder_products().length-1) {
                items = items.concat(order.getOrder_products()[n].getQty()+" x "+order.getOrder_products()[n].getProduct_name()+", ");
            }else{
                items = items.concat(order.getOrder_products()[n].getQty()+" x "+order.getOrder_products()[n].getProduct_name());
            }
        }
        holder.itemsText.setText(items);
        TextView statusView = holder.statusText;
        // Upper-casing does not change the matches below, because every comparison ignores case.
        String status = order.getStatus().toUpperCase();
        holder.statusText.setText((order.getStatus()).toUpperCase());
        // Visibility is reset on every bind so a reused holder does not keep the previous order's
        // buttons; only the in-progress branch swaps them.
        holder.repeatOrderLayout.setVisibility(View.VISIBLE);
        holder.cancelOrderLayout.setVisibility(View.GONE);
        if("Cancelled".equalsIgnoreCase(status)){
            statusView.setBackgroundResource(R.drawable.dash_red_border_background_light);
            // getColor(int, Theme) exists only from API 23, so older devices use the
            // single-argument form; each branch below repeats this split.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusView.setTextColor(context.getResources().getColor(R.color.material_red_500,context.getApplicationContext().getTheme()));
            } else {
                statusView.setTextColor(context.getResources().getColor(R.color.material_red_500));
            }
        } else if ("Delivered".equalsIgnoreCase(status)){
            statusView.setBackgroundResource(R.drawable.dash_green_border_background_light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusView.setTextColor(context.getResources().getColor(R.color.material_green_500,context.getApplicationContext().getTheme()));
            } else {
                statusView.setTextColor(context.getResources().getColor(R.color.material_green_500));
            }
        } else if ("Pending".equalsIgnoreCase(status) || "Packed".equalsIgnoreCase(status) || "Dispatched".equalsIgnoreCase(status)){
            statusView.setBackgroundResource(R.drawable.dash_yellow_border_background_light);
            holder.repeatOrderLayout.setVisibility(View.GONE);
            holder.cancelOrderLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusView.setTextColor(context.getResources().getColor(R.color.material_yellow_600,context.getApplicationContext().getTheme()));
            } else {
                statusView.setTextColor(context.getResources().getColor(R.color.material_yellow_600));
            }
        }else{
            statusView.setBackgroundResource(R.drawable.dash_grey_border_background_light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusView.setTextColor(context.getResources().getColor(R.color.material_grey_500,context.getApplicationContext().getTheme()));
            } else {
                statusView.setTextColor(context.getResources().getColor(R.color.material_grey_500));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setOrders gives an array, so the list can be attached before the orders
        // arrive.
        return orders == null ? 0 : orders.length;
    }


    /**
     * Handlers are set once per holder in the constructor and find their order through
     * getAdapterPosition at tap time, so rebinding never has to replace them.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView amountText,orderIdText,itemsText,statusText,dateText;
        LinearLayout cancelOrderLayout;
        LinearLayout repeatOrderLayout;

        public OrderViewHolder(View view) {
            super(view);
            amountText = (TextView) view.findViewById(R.id.order_amount);
            orderIdText = (TextView) view.findViewById(R.id.order_id);
            itemsText = (TextView) view.findViewById(R.id.order_items);
            statusText = (TextView) view.findViewById(R.id.order_status);
            dateText = (TextView) view.findViewById(R.id.order_date);
            cancelOrderLayout=(LinearLayout)view.findViewById(R.id.layOutCancelOrder);
            cancelOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until the rows are laid out again after a reload the position is
                    // NO_POSITION, and the tap is dropped; so for the other taps.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.cancelOrder(orders[getAdapterPosition()]);
                    }
                }
            });
            repeatOrderLayout=(LinearLayout)view.findViewById(R.id.layOutRepeatOrder);
            repeatOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // A new CartManager is built on each tap, using the adapter's context.
                        CartManager cartManager = new CartManager(context);
                        cartManager.proceedToPayment(orders[getAdapterPosition()].getId());
                    }
                }
            });
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                openOrderDetail(this, getAdapterPosition(), view);
            }
        }

    }
    /**
     * Opens the detail screen for the tapped row: in MainActivity its fragment, with the Order as a
     * Parcelable under the key "order"; elsewhere OrderDetailActivity with the "order_id".
     */
    public void openOrderDetail(OrderViewHolder holder, int position, View view) {
        Order order = this.orders[position];
        // Any context other than MainActivity, including a wrapped one, takes the activity route
        // and passes only the id.
        if (!(context instanceof MainActivity)) {
            context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra("order_id", order.getId()));
            return;
        }
        Fragment fragment = new OrderDetailFragment();
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        fragment.setArguments(bundle);
        // The detail fragment replaces the content of R.id.frameLayout under the tag
        // "orderdetail", and the back-stack entry lets Back return to the list.
        fragmentTransaction.replace(R.id.frameLayout, fragment,"orderdetail");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Implemented by the screen that owns the list; it receives the tapped order and carries out
     * the cancellation.
     */
    public interface OrderCancelListener{
        void cancelOrder(Order order);
    }

}
