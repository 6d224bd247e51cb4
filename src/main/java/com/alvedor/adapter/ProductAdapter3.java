/*
 * Binds products into menu rows on top of BaseProductAdapter, which supplies the context, the
 * padding flag and getProduct. A row shows a category header when its category differs from the
 * row above, along with the name, veg mark, image, favourite state and price. Once the product is
 * in the cart, a quantity stepper replaces the add button, showing the total across its cart
 * entries. One listener per holder first checks the network, then routes each tap by the view that
 * was tapped. Variants go to VariantListener, addon and detail screens open inside MainActivity
 * (or as ProductDetailActivity elsewhere), and plain cart changes go through CartManager.
 */
package com.alvedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.ProductDetailActivity;
import com.alvedor.base.BaseProductAdapter;
import com.alvedor.base.LoadMoreListener;
import com.alvedor.fragments.AddonFragment;
import com.alvedor.fragments.ProductDetailFragment;
import com.alvedor.model.CartItem;
import com.alvedor.model.Product;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;
import com.alvedor.util.NoInternetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductAdapter3 extends BaseProductAdapter<Product> {
    VariantListener listener;
    /**
     * The same list handed to the base class. It is read directly to compare a row's category with
     * the row above.
     */
    List<Product> products;

    /**
     * This form also passes loadMoreListener to the base class; the second constructor leaves it
     * out.
     */
    public ProductAdapter3(Context context,
                           Activity activity,
                           RecyclerView recyclerView,
                           List<Product> products,
                           boolean withPadding,
                           LoadMoreListener loadMoreListener, VariantListener listener) {
        super(context,activity,recyclerView,products,withPadding,loadMoreListener);
        this.listener=listener;
        this.products=products;

    }
    public ProductAdapter3(Context context,
                           Activity activity,
                           RecyclerView recyclerView,
                           List<Product> products,
                           boolean withPadding, VariantListener listener) {
        super(context,activity,recyclerView,products,withPadding);
        this.listener=listener;
        this.products=products;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_product, parent, false);
        // The padded layout replaces the plain one. Both are bound by the same holder type, so
        // they need the same view ids.
        if (withPadding) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_product_with_padding, parent, false);
        }

        ProductViewHolder productViewHolder = new ProductViewHolder(view);
        // The listener is set once per holder and gets the clicked position from
        // ProductViewHolder, so the product is looked up at tap time.
        productViewHolder.setListener(new ProductClickListener() {
            @Override
            public void onItemClick(ProductViewHolder holder, int clickedPosition, View v) {
                // Offline, every tap only shows the dialog, the favourite toggle included.
                if (!AppHelper.isNetworkAvailable(context)) {
                    new NoInternetDialog(context, false).showNoInternetDialog();
                    return;
                }
                Product product = getProduct(clickedPosition);
                if (product != null) {
                    if (v == holder.addToCartButton) {
                        if (product.getVariants() != null
                                && product.getVariants().length > 0) {
                            // show variants
                            final List<Product> variants = new ArrayList<>();
                            // The product comes first, then its variants; for example, a product
                            // with two variants gives a list of three.
                            variants.add(product);
                            variants.addAll(Arrays.asList(product.getVariants()));
                            listener.showVariants(variants);
                        } else {
                            // check addons
                            if (product.hasAddonGroup()) {
                                // Outside MainActivity the detail activity takes over, and nothing
                                // else runs here.
                                if (openDetailOffMain(product)) return;
                                Fragment fragment = new AddonFragment();
                                FragmentTransaction transaction =  ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("product", product);
                                bundle.putInt("qty", 1);
                                fragment.setArguments(bundle);
                                // The addon screen starts at quantity 1 and replaces the current
                                // screen, so Back returns here.
                                transaction.replace(R.id.frameLayout, fragment, "addon").addToBackStack(null).commit();
                            } else {
                                CartManager cartManager = new CartManager(context);
                                // With no variants and no addon groups, one unit goes straight
                                // into the cart, with this adapter passed to CartManager.
                                cartManager.addProductToCart(product, 1, ProductAdapter3.this);
                            }
                        }
                    } else if (v == holder.plusButton) {
                        CartItem[] cartItems = AppHelper.getCartItemsByProduct(context
                                , product.getId());
                        // Needs at least one cart entry for the product, and the last entry
                        // returned is the one changed.
                        CartItem cartItem = cartItems[cartItems.length - 1];
                        // With addon groups, the options sheet edits the entry instead, so the
                        // label is not changed here.
                        if (product.getAddon_groups() != null &&
                                product.getAddon_groups().length > 0) {
                            // show addon
                            if (openDetailOffMain(product)) return;
                            ((MainActivity) context).showItemOptions(product, cartItem, ProductAdapter3.this);
                        } else {
                            updateCartQuantity(cartItem, 1);
                            // The label, the sum across all entries, goes up by one.
                            holder.quantitySelected.setText(String.valueOf(Integer.parseInt(holder.quantitySelected.getText().toString()) + 1));
                        }
                    } else if (v == holder.minusButton) {
                        CartItem[] cartItems = AppHelper.getCartItemsByProduct(context
                                , product.getId());
                        CartItem cartItem = cartItems[cartItems.length - 1];

                        // For an entry at quantity 1, updateCartQuantity takes its zero-or-below
                        // branch. The label still drops by one, for example from 1 to 0.
                        updateCartQuantity(cartItem, -1);
                        holder.quantitySelected.setText(String.valueOf(Integer.parseInt(holder.quantitySelected.getText().toString()) - 1));
                    } else if (v == holder.productLayout) {
                        // The row opens the detail fragment only while the johnnypizza feature is
                        // on; otherwise the tap does nothing.
                        if (AppHelper.isFeatureEnabled("johnnypizza")) {
                            if (openDetailOffMain(product)) return;
                            Fragment fragment = new ProductDetailFragment();
                            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putInt("product_id", product.getId());
                            bundle.putString("product_name", product.getTitle());
                            fragment.setArguments(bundle);

                            transaction.replace(R.id.frameLayout, fragment, "productdetail").addToBackStack(null).commit();
                        }
                    } else if (v == holder.favouriteButton) {
                        // The state is flipped first and then read, so isFav carries the new
                        // state: 1 when now selected, 0 when cleared. The product keeps it for
                        // the next bind.
                        holder.favouriteButton.setSelected(!(holder.favouriteButton.isSelected()));
                        int isFav = 0;
                        if (holder.favouriteButton.isSelected()) {
                            isFav = 1;
                        }
                        product.setIs_favourite(isFav);
                        // The new state is set on the product, so the next bind shows it, and is
                        // also stored through AppHelper.
                        AppHelper.updateFavourite(context, product.getId(), isFav);
                    }
                }

            }
        });
        return productViewHolder;
    }
    @Override
    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ProductViewHolder viewHolder = (ProductViewHolder) holder;
        Product product = getProduct(position);
        // A header shows on the first row, when either category title is null, or when the title
        // differs from the row above. For example, titles A, A, B put headers on rows 0 and 2.
        if (position > 0 && products.get(position - 1).getCategory_title() != null
                && product.getCategory_title()!= null
                && products.get(position - 1).getCategory_title().equals(product.getCategory_title())) {
            // Each section view is null-checked, so a layout that lacks one still binds.
            if (viewHolder.sectionLayout != null){
                viewHolder.sectionLayout.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder.categoryName != null) {
                viewHolder.categoryName.setText(product.getCategory_title());
            }
            if (viewHolder.categorySubtitle != null){
                viewHolder.categorySubtitle.setText(product.getCategory_subtitle());
            }

            if (viewHolder.sectionLayout != null) {
                viewHolder.sectionLayout.setVisibility(View.VISIBLE);
            }
            if (viewHolder.categoryImage != null) {
                Glide.with(context).load(product.getCategory_image())
                        .apply(new RequestOptions().placeholder(R.drawable.defautl_category_menu_image))
                        .into(viewHolder.categoryImage);
            }
        }
        viewHolder.itemName.setText(product.getTitle());
        if (product.getSubtitle()!=null){
            viewHolder.itemSubtitle.setText(product.getSubtitle());
            viewHolder.itemSubtitle.setVisibility(View.VISIBLE);
        }else {
            viewHolder.itemSubtitle.setVisibility(View.GONE);
        }

        // The label is the sum over all of the product's cart entries; for example, entries of 2
        // and 1 show 3.
        CartItem[] cartItems = AppHelper.getCartItemsByProduct(context, product.getId());
        if (cartItems != null && cartItems.length > 0) {
            int totalQuantity = 0;
            for (CartItem item : cartItems) {
                totalQuantity += item.getQuantity();
            }
            viewHolder.quantitySelected.setText(String.valueOf(totalQuantity));
        }

        // The stepper replaces the add button only when the variants array is null and the product
        // is in the cart. A product with any variants array keeps the add button.
        if (product.getVariants() == null && cartItems != null && cartItems.length > 0) {
            viewHolder.qtyButtonLayout.setVisibility(View.VISIBLE);
            viewHolder.addToCartButton.setVisibility(View.GONE);
        } else {
            viewHolder.qtyButtonLayout.setVisibility(View.GONE);
            viewHolder.addToCartButton.setVisibility(View.VISIBLE);
        }

        // A value of 1 shows the non_veg mark, 2 shows the veg mark, and any other value hides the
        // icon.
        if (product.isIs_non_veg() == 1) {
            viewHolder.nonVegIcon.setVisibility(View.VISIBLE);
            viewHolder.nonVegIcon.setBackgroundResource(R.drawable.non_veg);
        } else if (product.isIs_non_veg() == 2) {
            viewHolder.nonVegIcon.setVisibility(View.VISIBLE);
            viewHolder.nonVegIcon.setBackgroundResource(R.drawable.veg);
        } else {
            viewHolder.nonVegIcon.setVisibility(View.GONE);
        }

        if (viewHolder.itemImage != null) {
            Glide.with(context).load(product.getImage_path())
                    .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur)).into(viewHolder.itemImage);
        }
        // The icon is selected exactly when the product's favourite flag is 1.
        viewHolder.favouriteButton.setSelected(product.getIs_favourite() == 1);
        bindPrice(viewHolder, product);

    }
    private void bindPrice(ProductViewHolder viewHolder, Product product) {
        // Both prices are prefixed with the selected store's currency, so a store must be
        // selected.
        Store store = AppHelper.getSelectedStore(context);
        // The MRP shows, struck through, only when it is above the selling price. For example, an
        // MRP of 12 over a price of 10 shows both; equal values show only the price.
        if (product.getMrp() > product.getSelling_price()) {
            viewHolder.itemMrp.setText(store.getCurrency() + product.getMrp());
            viewHolder.itemMrp.setVisibility(View.VISIBLE);
            viewHolder.itemMrp.setPaintFlags(viewHolder.itemMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.itemMrp.setVisibility(View.GONE);
        }

        viewHolder.itemPrice.setText(store.getCurrency() + product.getSelling_price());
    }
    /**
     * The addon screen, the customize sheet and the detail screen are a fragment and a sheet of
     * MainActivity. On another screen ProductDetailActivity opens instead, which adds the product
     * itself (through AddonActivity where it has addon groups). True when it was opened.
     */
    private boolean openDetailOffMain(Product product) {
        if (context instanceof MainActivity) return false;
        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("product_id", product.getId()));
        return true;
    }

    public void updateCartQuantity(CartItem cartItem, int quantity) {
        CartManager cartManager = new CartManager(context);
        // The change is passed, not the new total. If it would bring the entry to zero or below,
        // updateCartItemNote is called with null fields instead. For example, an entry at 1 given
        // -1 reaches 0 and takes that branch, while an entry at 3 given +1 calls updateCartItem
        // with 1.
        if ((cartItem.getQuantity() + quantity) <= 0) {
            cartManager.updateCartItemNote(cartItem, null, null, this);
        } else {
            cartManager.updateCartItem(cartItem
                    , quantity
                    , null, null, this);
        }
    }

    /**
     * Receives the product followed by its variants when add is tapped on a product that has
     * variants.
     */
    public interface VariantListener {
        void showVariants(List<Product> variants);
    }
}
