/*
 * Renders the cart as RecyclerView rows from a map of cart items keyed by string, and forwards
 * quantity and remove taps to the hosting OrderPaymentActivity. A position maps to an entry by
 * copying the map's key set into a list, on each bind and on each click. The row order is
 * therefore the map's iteration order, which must stay the same between the two. Each bind fills
 * the name, subtitle, addon summary, combo child products, quantity and prices. bindPrices shows a
 * struck-through MRP total only when it exceeds the selling total. Taps need network access;
 * without it, a no-internet dialog is shown instead.
 */
package com.alvedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.font.TextViewNunitoSemiBold;
import com.alvedor.model.CartItem;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.alvedor.util.NoInternetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    private final Context context;
    /**
     * Held by reference, so later changes to the same map are seen by getItemCount and by the next
     * bind.
     */
    private Map<String, CartItem> cartItems;
    /**
     * handleClick casts this to OrderPaymentActivity, so it must be an instance of that activity.
     */
    Activity activity;

    public CartAdapter(Context context, Activity activity, Map<String, CartItem> cartItems) {
        this.context = context;
        this.cartItems = cartItems;
        this.activity = activity;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public CartViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false);
        return new CartViewHolder(view);
    }

    public void bindHolder(CartViewHolder holder, int position) {
        Store store = AppHelper.getSelectedStore(context);
        // The key list is rebuilt on every bind, and position i picks the i-th key in iteration
        // order. For example, keys a, b, c with position 1 give item b.
        List<String> keys = new ArrayList<>(cartItems.keySet());

        final CartItem item = cartItems.get(keys.get(position));

        holder.nameText.setText(item.getName());

        // A null subtitle hides the view, so a reused row does not keep another item's subtitle.
        if(item.getSub_title() != null){
            holder.subTitleText.setVisibility(View.VISIBLE);
            holder.subTitleText.setText(item.getSub_title());
        } else {
            holder.subTitleText.setVisibility(View.GONE);
        }

        // With no addons, optionsHtml stays empty and optionsText gets empty text without a visibility
        // change.
        String optionsHtml = "";

        if (item.getAttributes().getAddons() != null && item.getAttributes().getAddons().length > 0) {
            holder.optionsText.setVisibility(View.VISIBLE);
            CartItem.Attribute.Addon[] addons = item.getAttributes().getAddons();
            // Example: addons Cheese with qty 2 and Olives with qty 1 give the bold orange label
            // followed by "Cheese (x2), Olives, ", with the trailing comma and space kept.
            optionsHtml = "<b style='color:#f68c1e;'>Customize : </b> ";
            for (CartItem.Attribute.Addon addon : addons) {
                if (addon.getQty() > 1) {
                    optionsHtml += addon.getName() + " (x" + addon.getQty() + "), ";
                } else {
                    optionsHtml += addon.getName() + ", ";
                }
            }
        }
        // FROM_HTML_MODE_COMPACT needs API 24 (N); older versions use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.optionsText.setText(Html.fromHtml(optionsHtml, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.optionsText.setText(Html.fromHtml(optionsHtml));
        }

        // Combo items (is_combo == 1) hide the quantity controls but keep their space, because
        // INVISIBLE still takes up layout room. Other items show them.
        if (item.getAttributes().getIs_combo() == 1) {
            holder.modifyLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.modifyLayout.setVisibility(View.VISIBLE);
        }

        // A combo's child products are built in code on each bind, in place of the ones a reused
        // row showed, and placed between two dividers.
        holder.childProductsLayout.removeAllViews();
        if (item.getAttributes().getProducts() != null && item.getAttributes().getProducts().length > 0) {
            View dividerView = new View(context);
            // Dividers are full width and 2 pixels tall. LayoutParams sizes and these setMargins
            // values are in pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
            params.setMargins(0, 10, 0, 20);
            dividerView.setLayoutParams(params);
            dividerView.setBackgroundColor(context.getResources().getColor(R.color.main_color_grey_400));
            holder.childProductsLayout.addView(dividerView);
            // Each child product becomes a vertical block. Its first line is horizontal and holds
            // the name, the quantity and the price; an addon line follows only when the child has
            // addons.
            for (CartItem cartItem : item.getAttributes().getProducts()) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout subLayout = new LinearLayout(context);
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 0);
                subLayout.setLayoutParams(params);
                // Width 0 with weight 1 lets the name take whatever width the quantity and price
                // texts leave.
                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                TextViewNunitoSemiBold textView = new TextViewNunitoSemiBold(context);
                textView.setText(cartItem.getName());
                // setTextSize with a single argument is in sp units.
                textView.setTextSize(12);
                textView.setLayoutParams(params);
                textView.setTextColor(context.getResources().getColor(R.color.titleColor));
                subLayout.addView(textView);
                TextViewNunitoSemiBold textViewQty = new TextViewNunitoSemiBold(context);
                textViewQty.setText("Qty : " + cartItem.getQuantity());
                textViewQty.setTextSize(12);
                textViewQty.setPadding(20, 0, 20, 0);
                textViewQty.setTextColor(context.getResources().getColor(R.color.titleColor));
                subLayout.addView(textViewQty);
                TextViewNunitoSemiBold textViewPrice = new TextViewNunitoSemiBold(context);
                // A child's price is the store currency followed by the raw price value, without
                // the two-decimal format used for the row total.
                textViewPrice.setText(AppHelper.getSelectedStore(context).getCurrency() + cartItem.getPrice());
                textViewPrice.setTextSize(12);
                textViewPrice.setPadding(40, 0, 0, 0);
                textViewPrice.setTextColor(context.getResources().getColor(R.color.titleColor));
                subLayout.addView(textViewPrice);
                linearLayout.addView(subLayout);
                if (cartItem.getAttributes().getAddons() != null && cartItem.getAttributes().getAddons().length > 0) {
                    CartItem.Attribute.Addon[] addons = cartItem.getAttributes().getAddons();
                    // Child addon summaries use the same format as the item's own summary, shown
                    // in black at 10sp.
                    String addonsString = "<b style='color:#f68c1e;'>Customize : </b> ";
                    for (CartItem.Attribute.Addon addon : addons) {
                        if (addon.getQty() > 1) {
                            addonsString += addon.getName() + " (x" + addon.getQty() + "), ";
                        } else {
                            addonsString += addon.getName() + ", ";
                        }
                    }
                    TextViewNunitoRegular textViewAddons = new TextViewNunitoRegular(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textViewAddons.setText(Html.fromHtml(addonsString, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        textViewAddons.setText(Html.fromHtml(addonsString));
                    }
                    textViewAddons.setTextSize(10);
                    textViewAddons.setTextColor(context.getResources().getColor(R.color.black));
                    linearLayout.addView(textViewAddons);
                }
                holder.childProductsLayout.addView(linearLayout);
            }
            dividerView = new View(context);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
            params.setMargins(0, 30, 0, 20);
            dividerView.setLayoutParams(params);
            dividerView.setBackgroundColor(context.getResources().getColor(R.color.main_color_grey_400));
            holder.childProductsLayout.addView(dividerView);
        }

        holder.quantityText.setText(String.valueOf(item.getQuantity()));
        bindPrices(holder, item);
    }

    private void bindPrices(CartViewHolder holder, CartItem item) {
        Store store = AppHelper.getSelectedStore(context);
        // Example: quantity 2, MRP 5.0 and price 4.0 give tempMrp 10.0 and tempSp 8.0, so 10.0 is
        // shown struck through. An MRP total equal to or below the selling total hides the view.
        double tempMrp = item.getQuantity() * item.getAttributes().getMrp();
        double tempSp = item.getPrice() * item.getQuantity();
        if (tempMrp > tempSp) {
            // The MRP total goes through String.valueOf, so its decimals are not fixed, while the
            // price below is always formatted to two decimals.
            holder.mrpText.setText(AppHelper.getSelectedStore(context).getCurrency() + String.valueOf(tempMrp));
            holder.mrpText.setVisibility(View.VISIBLE);
            // The strike-through flag is OR-ed onto the existing paint flags, so the other flags
            // stay set.
            holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.mrpText.setVisibility(View.GONE);
        }
        // %.2f rounds the total to two decimals in the default locale's number format; for
        // example, 2 × 3.335 shows as 6.67.
        holder.priceText.setText(store.getCurrency() +String.format("%.2f", item.getPrice() * item.getQuantity()));
    }

    @Override
    public int getItemCount() {
        return cartItems == null ? 0 : cartItems.size();
    }

    /**
     * Holds one cart row's views. The plus, minus and remove buttons share this holder as their
     * listener, and handleClick tells them apart by comparing view references.
     */
    class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText, subTitleText, optionsText, mrpText, priceText, quantityText;
        ImageView imageView;
        RelativeLayout modifyLayout;
        LinearLayout childProductsLayout;
        TextView plusButton, minusButton, removeButton;

        public CartViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.item_name);
            this.imageView = (ImageView) itemView.findViewById(R.id.item_image);
            this.subTitleText = (TextView) itemView.findViewById(R.id.item_sub_title);
            this.optionsText = (TextView) itemView.findViewById(R.id.item_other);
            this.mrpText = (TextView) itemView.findViewById(R.id.item_mrp);
            this.priceText = (TextView) itemView.findViewById(R.id.item_price);
            this.quantityText = (TextView) itemView.findViewById(R.id.item_quantity_selected);
            this.plusButton = (TextView) itemView.findViewById(R.id.item_plus_button);
            this.minusButton = (TextView) itemView.findViewById(R.id.item_minus_button);
            this.modifyLayout = (RelativeLayout) itemView.findViewById(R.id.layoutModifyQty);
            this.childProductsLayout = (LinearLayout) itemView.findViewById(R.id.layoutChildProducts);
            this.removeButton = (TextView) itemView.findViewById(R.id.item_remove);
            this.removeButton.setOnClickListener(this);
            this.minusButton.setOnClickListener(this);
            this.plusButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            handleClick(this, getAdapterPosition(), v);
        }
    }

    public void handleClick(CartViewHolder holder, int position, View view) {
        // The network is checked first, so a tap made offline changes nothing and only shows the
        // dialog.
        if (AppHelper.isNetworkAvailable(context)) {
            // The position is resolved through a fresh key list, the same way bindHolder does it.
            List<String> keys = new ArrayList<>(cartItems.keySet());
            final CartItem item = cartItems.get(keys.get(position));
            // Plus and minus pass a delta of 1 or -1 to updateCartItemQuantity, and the row at the
            // same position is then redrawn.
            if (view == holder.plusButton) {
                ((OrderPaymentActivity) activity).updateCartItemQuantity(item, 1);
                notifyItemChanged(position);
            } else if (view == holder.minusButton) {
                ((OrderPaymentActivity) activity).updateCartItemQuantity(item, -1);
                notifyItemChanged(position);
            } else if (view == holder.removeButton) {
                ((OrderPaymentActivity) activity).removeCartItem(item);
                notifyItemChanged(position);
            }
        } else {
            new NoInternetDialog(context, false).showNoInternetDialog();
        }
    }
}
