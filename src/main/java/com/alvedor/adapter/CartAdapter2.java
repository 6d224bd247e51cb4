/*
 * Shows the cart's products in a RecyclerView and lets the user change each quantity or remove a
 * product. setProducts supplies the list and redraws every row. bindHolder fills in the title,
 * subtitle and quantity, and bindPrice computes line totals with the selected store's currency.
 * Each holder listens on its plus, minus and remove buttons and passes taps with the adapter
 * position to handleClick. handleClick edits the stored list and its Product objects in place,
 * refreshes the affected rows and then notifies the CartChangeListener.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.model.Product;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;

import java.util.List;

public class CartAdapter2 extends RecyclerView.Adapter {
    /**
     * Null until setProducts is first called, and getItemCount reports zero during that time.
     */
    private List<Product> products;
    private final Context context;
    /**
     * Called at the end of every handleClick, after the list and the rows have been updated.
     */
    CartChangeListener listener;

    public CartAdapter2(Context context, CartChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
        // A full refresh is used because the new list can differ from the old one in both size and
        // order.
        this.notifyDataSetChanged();
    }

    public CartViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false);
        return new CartViewHolder(view);
    }

    public void bindHolder(CartViewHolder holder, int position) {
        final Product product = this.products.get(position);
        holder.nameView.setText(product.getTitle());
        // Visibility is set in both branches because holders are reused. A row that last showed a
        // product without a subtitle must make the view visible again.
        if(product.getSubtitle() != null) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(product.getSubtitle());
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        holder.quantityView.setText(String.valueOf(product.getSelectedQuantity()));
        bindPrice(holder, product);

    }

    /**
     * Each total is quantity times unit price. For example, quantity 2, MRP 150.0 and price 120.0
     * give a struck-through currency plus "300.0" and a price of currency plus "240.00". The MRP
     * total is concatenated unformatted, while the price is formatted to two decimals.
     */
    private void bindPrice(CartViewHolder holder, Product product) {
        // Needs a selected store, because its currency is read with no null check.
        Store store = AppHelper.getSelectedStore(this.context);
        double mrpTotal = (double)product.getSelectedQuantity() * product.getMrp();
        double priceTotal = (double)product.getSelectedQuantity() * product.getSelling_price();
        // The struck-through MRP total appears only when it is larger than the selling total.
        // Otherwise the view is hidden.
        if(mrpTotal > priceTotal) {
            holder.mrpView.setText(store.getCurrency() + mrpTotal);
            holder.mrpView.setVisibility(View.VISIBLE);
            // The strike flag is OR-ed into the existing paint flags, so other flags on the view
            // are kept.
            holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.mrpView.setVisibility(View.GONE);
        }

        holder.priceView.setText(store.getCurrency() + String.format("%.2f", product.getSelling_price() * product.getSelectedQuantity()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((CartViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    public int getItemCount() {
        return this.products == null?0:this.products.size();
    }

    /**
     * Plus adds one and redraws only that row. Minus lowers the quantity by one, unless that would
     * leave zero or less, in which case the product is removed. Remove drops the product whatever
     * its quantity. Removals call notifyDataSetChanged because every later row moves up one
     * position.
     */
    public void handleClick(CartViewHolder holder, int position, View clickedView) {
        Product product = this.products.get(position);
        if(clickedView == holder.plusButton) {
            product.setSelectedQuantity(product.getSelectedQuantity() + 1);
            this.notifyItemChanged(position);
        } else if(clickedView == holder.minusButton) {
            // For example, quantity 1 gives 1 - 1 = 0, so the product is removed rather than kept
            // at zero.
            if(product.getSelectedQuantity() - 1 <= 0) {
                this.products.remove(position);
                this.notifyDataSetChanged();
            } else {
                product.setSelectedQuantity(product.getSelectedQuantity() - 1);
                this.notifyItemChanged(position);
            }
        } else if(clickedView == holder.removeButton) {
            this.products.remove(position);
            this.notifyDataSetChanged();
        }

        // Runs after whichever edit was made, once the rows have been refreshed.
        this.listener.onCartChanged();
    }

    public interface CartChangeListener {
        void onCartChanged();
    }

    /**
     * The holder is the listener for the remove, minus and plus buttons only. handleClick compares
     * the clicked view against those fields to choose the action.
     */
    class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout childLayout;
        ImageView imageView;
        RelativeLayout modifyLayout;
        TextView mrpView;
        TextView nameView;
        TextView otherView;
        TextView plusButton;
        TextView minusButton;
        TextView priceView;
        TextView quantityView;
        TextView removeButton;
        TextView subtitleView;

        public CartViewHolder(View view) {
            super(view);
            this.nameView = (TextView)view.findViewById(R.id.item_name);
            this.imageView = (ImageView)view.findViewById(R.id.item_image);
            this.subtitleView = (TextView)view.findViewById(R.id.item_sub_title);
            this.otherView = (TextView)view.findViewById(R.id.item_other);
            this.mrpView = (TextView)view.findViewById(R.id.item_mrp);
            this.priceView = (TextView)view.findViewById(R.id.item_price);
            this.quantityView = (TextView)view.findViewById(R.id.item_quantity_selected);
            this.plusButton = (TextView)view.findViewById(R.id.item_plus_button);
            this.minusButton = (TextView)view.findViewById(R.id.item_minus_button);
            this.modifyLayout = (RelativeLayout)view.findViewById(R.id.layoutModifyQty);
            this.childLayout = (LinearLayout)view.findViewById(R.id.layoutChildProducts);
            this.removeButton = (TextView) view.findViewById(R.id.item_remove);
            this.removeButton.setOnClickListener(this);
            this.minusButton.setOnClickListener(this);
            this.plusButton.setOnClickListener(this);
        }

        public void onClick(View view) {
            // Until the rows are laid out again after a removal the position is NO_POSITION, and
            // the tap is dropped.
            if (this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                CartAdapter2.this.handleClick(this, this.getAdapterPosition(), view);
            }
        }
    }
}
