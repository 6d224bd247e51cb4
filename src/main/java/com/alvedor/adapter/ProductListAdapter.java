/*
 * Lists products through BaseProductAdapter and links each row to the cart. Bind reads the
 * product's cart entries through AppHelper and sums their quantities into a counter. It then shows
 * either the add button or the quantity controls. A single listener is set on each holder when it
 * is created. It checks the network, looks up the product at the tapped position and acts on the
 * tapped view. The actions are: add to the cart or open the addon screen, adjust the newest cart
 * entry by one, or open the product detail screen. CartManager and MainActivity calls receive this
 * adapter as an argument.
 */
package com.alvedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.activities.MainActivity;
import com.alvedor.base.BaseProductAdapter;
import com.alvedor.fragments.AddonFragment;
import com.alvedor.fragments.ProductDetailFragment;
import com.alvedor.model.CartItem;
import com.alvedor.model.Product;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;
import com.alvedor.util.NoInternetDialog;

import java.util.List;

/**
 * Product list adapter whose click handling is attached per holder in onCreateItemViewHolder.
 */
public class ProductListAdapter extends BaseProductAdapter<Product> {


    public ProductListAdapter(Context context, Activity activity, RecyclerView recyclerView, List<Product> products, boolean withPadding) {
        super(context, activity, recyclerView, products, withPadding);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // When withPadding is true, the padded layout replaces the plain one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);
        if(withPadding) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product_with_padding, parent, false);
        }
        ProductViewHolder holder = new ProductViewHolder(view);
        // The listener is created once per holder, so it reads the product by position at tap time
        // instead of capturing one.
        holder.setListener(new ProductClickListener() {
            @Override
            public void onItemClick(ProductViewHolder holder, int position, View view) {
                // Without a network connection, no cart or navigation action runs, and a
                // no-internet dialog is shown instead.
                if (AppHelper.isNetworkAvailable(context)) {
                    Product product = getProduct(position);
                    // A null product ends the tap with no action.
                    if (product != null) {
                        if (view == holder.addToCartButton) {
                            // A product with addon groups opens AddonFragment in frameLayout with
                            // the product and a quantity of 1. The fragment is put on the back
                            // stack so Back returns to the list. Other products go straight into
                            // the cart with quantity 1.
                            if(product.hasAddonGroup()) {
                                Fragment addonFragment = new AddonFragment();
                                // Precondition: the context must be a MainActivity, or this cast
                                // fails.
                                FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("product", product);
                                bundle.putInt("qty", 1);

                                addonFragment.setArguments(bundle);
                                fragmentTransaction.replace(R.id.frameLayout, addonFragment, "addon")
                                        .addToBackStack(null)
                                        .commit();
                            } else {
                                CartManager cartManager = new CartManager(context);
                                cartManager.addProductToCart(product, 1, ProductListAdapter.this);
                            }
                        } else if (view == holder.plusButton) {
                            // The product must already have at least one cart entry here. The last
                            // entry in the array is the one that gets changed.
                            CartItem[] itemList = AppHelper.getCartItemsByProduct(context, product.getId());
                            CartItem cartItem = itemList[itemList.length - 1];
                            // When addon groups are present, the change goes to
                            // MainActivity.showItemOptions with that entry instead of adding a
                            // plain unit.
                            if (product.getAddon_groups() != null && product.getAddon_groups().length > 0) {
                                ((MainActivity) context).showItemOptions(product, cartItem, ProductListAdapter.this);
                            } else {
                                changeQuantity(cartItem, 1);
                                // The label, which bind set to the sum across all entries, goes
                                // up by one.
                                holder.quantitySelected.setText(String.valueOf(Integer.parseInt(holder.quantitySelected.getText().toString()) + 1));
                            }
                        } else if (view == holder.minusButton) {
                            // As with plus, at least one cart entry must exist, and the last one
                            // is lowered by one through changeQuantity.
                            CartItem[] itemList = AppHelper.getCartItemsByProduct(context, product.getId());
                            CartItem cartItem = itemList[itemList.length - 1];
                            changeQuantity(cartItem, -1);
                            // The label, the sum across all entries, goes down by one.
                            holder.quantitySelected.setText(String.valueOf(Integer.parseInt(holder.quantitySelected.getText().toString()) - 1));
                        } else if (view == holder.productLayout) {
                            // The detail screen opens only when the feature check passes.
                            // Otherwise a tap on the row body does nothing.
                            if (AppHelper.isFeatureEnabled("johnnypizza")) {
                                Fragment productDetailFragment = new ProductDetailFragment();
                                FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                                Bundle bundle = new Bundle();
                                // The detail fragment receives only the product's id and title,
                                // not the Product object.
                                bundle.putInt("product_id", product.getId());
                                bundle.putString("product_name", product.getTitle());
                                productDetailFragment.setArguments(bundle);
                                fragmentTransaction.replace(R.id.frameLayout, productDetailFragment, "productdetail")
                                        .addToBackStack(null)
                                        .commit();
                            }
                        }
                    }
                } else {
                    NoInternetDialog noInternetDialog = new NoInternetDialog(context, false);
                    noInternetDialog.showNoInternetDialog();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        final Product product = getProduct(position);

        viewHolder.itemName.setText(product.getTitle());
        if(product.getSubtitle() != null) {
            viewHolder.itemSubtitle.setText(product.getSubtitle());
            viewHolder.itemSubtitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemSubtitle.setVisibility(View.GONE);
        }

        // The counter adds up every cart entry for the product. For example, entries with
        // quantities 2 and 1 show "3". With no entries the counter text is left as it was, but the
        // controls are hidden.
        CartItem[] itemList = AppHelper.getCartItemsByProduct(context, product.getId());
        int selectedQty = 0;
        if (itemList != null && itemList.length > 0) {
            for (CartItem cartItem : itemList) {
                selectedQty += cartItem.getQuantity();
            }
            viewHolder.quantitySelected.setText(String.valueOf(selectedQty));
        }

        // Either the quantity controls or the add button is visible, never both. Which one depends
        // on whether the product has any cart entry.
        if (itemList != null && itemList.length > 0) {
            viewHolder.qtyButtonLayout.setVisibility(View.VISIBLE);
            viewHolder.addToCartButton.setVisibility(View.GONE);
        } else {
            viewHolder.qtyButtonLayout.setVisibility(View.GONE);
            viewHolder.addToCartButton.setVisibility(View.VISIBLE);
        }

        // non-veg
        if(product.isIs_non_veg() == 1) {
            viewHolder.nonVegIcon.setVisibility(View.VISIBLE);
            viewHolder.nonVegIcon.setBackgroundResource(R.drawable.non_veg);
        } else if(product.isIs_non_veg() == 2) {
            viewHolder.nonVegIcon.setVisibility(View.VISIBLE);
            viewHolder.nonVegIcon.setBackgroundResource(R.drawable.veg);
        } else {
            viewHolder.nonVegIcon.setVisibility(View.GONE);
        }

        Glide.with(context).load(product.getImage_path()).apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur)).into(viewHolder.itemImage);
        bindPrice(viewHolder, product);
    }

    /**
     * Reads the selected store on each bind, and it must be non-null. The MRP is shown struck
     * through only when it is above the selling price. For example, 199.0 against 149.0 shows
     * both, with the MRP crossed out.
     */
    private void bindPrice(ProductViewHolder holder, Product item) {
        Store store = AppHelper.getSelectedStore(context);
        if (item.getMrp() > item.getSelling_price()) {
            holder.itemMrp.setText(store.getCurrency() + item.getMrp());
            holder.itemMrp.setVisibility(View.VISIBLE);
            holder.itemMrp.setPaintFlags(holder.itemMrp.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.itemMrp.setVisibility(View.GONE);
        }

        holder.itemPrice.setText(store.getCurrency() + item.getSelling_price());
    }

    /**
     * Picks the CartManager call from the resulting quantity. If the quantity would reach zero or
     * below, updateCartItemNote is called with null arguments. Otherwise updateCartItem receives
     * the diff itself. For example, quantity 1 with diff -1 gives 0 and takes the first path,
     * while quantity 3 with diff 1 gives 4 and takes the second.
     */
    public void changeQuantity(CartItem cartItem, int diff) {
        CartManager cartManager = new CartManager(context);
        if ((cartItem.getQuantity() + diff) <= 0) {
            cartManager.updateCartItemNote(cartItem, null, null, this);
        } else {
            cartManager.updateCartItem(cartItem, diff, null, null, this);
        }
    }
}
