/*
 * Shows the products passed to setProducts as menu rows. A row holds a category header where the
 * category changes, the name, veg mark, image, favourite state and price, and a cart quantity
 * stepper once the product is in the cart. Each holder is its own click listener and routes taps
 * to variant picking, addon or detail fragments in MainActivity, CartManager updates, or the
 * stored favourite flag. The constructor looks up MainActivity's "explore" fragment once, and
 * every addon screen opened from here targets it with request code 222.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.activities.MainActivity;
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

public class ProductListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Product> products;
    VariantSelectionListener listener;
    boolean withPadding;
    /**
     * Assigned only in the constructor. It is null if no fragment had the "explore" tag at that
     * moment.
     */
    Fragment exploreFragment;


    public ProductListAdapter2(Context context, VariantSelectionListener listener, boolean withPadding) {
        this.context = context;
        this.listener = listener;
        this.withPadding = withPadding;
        // context must be a MainActivity for this cast.
        exploreFragment = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("explore");
    }


    /**
     * Swaps in the new list and redraws every row; passing null shows no rows.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_product, parent, false);
        if (withPadding) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_product_with_padding, parent, false);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Product product = products.get(position);
        // A header shows on the first row, when either title is null, or when the title differs
        // from the row above. For example, titles A, A, B put headers on rows 0 and 2.
        if (position > 0 && products.get(position - 1).getCategory_title() != null
                && product.getCategory_title() != null
                && products.get(position - 1).getCategory_title().equals(product.getCategory_title())) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Section views are null-checked, so a layout without them still binds.
            if (viewHolder.sectionLayout != null) {
                viewHolder.sectionLayout.setVisibility(View.GONE);
            }
        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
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
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.itemName.setText(product.getTitle());
        if (product.getSubtitle()!=null){
            viewHolder.itemSubtitle.setText(product.getSubtitle());
            viewHolder.itemSubtitle.setVisibility(View.VISIBLE);
        }else {
            viewHolder.itemSubtitle.setVisibility(View.GONE);
        }

        // The label is the sum across the product's cart entries; for example, entries of 2 and 1
        // show 3.
        CartItem[] cartItems = AppHelper.getCartItemsByProduct(context, product.getId());
        if (cartItems != null && cartItems.length > 0) {
            int totalQuantity = 0;
            for (CartItem item : cartItems) {
                totalQuantity += item.getQuantity();
            }
            viewHolder.quantityText.setText(String.valueOf(totalQuantity));
        }

        // The stepper shows only for a product with a null variants array that is in the cart.
        // Otherwise the add button shows.
        if (product.getVariants() == null && cartItems != null && cartItems.length > 0) {
            viewHolder.quantityLayout.setVisibility(View.VISIBLE);
            viewHolder.addButton.setVisibility(View.GONE);
        } else {
            viewHolder.quantityLayout.setVisibility(View.GONE);
            viewHolder.addButton.setVisibility(View.VISIBLE);
        }

        // A value of 1 shows the non_veg mark, 2 shows the veg mark, and anything else hides the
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
        viewHolder.favouriteIcon.setSelected(product.getIs_favourite() == 1);
        bindPrice(viewHolder, product);
    }


    private void bindPrice(ItemViewHolder viewHolder, Product product) {
        Store store = AppHelper.getSelectedStore(context);
        // The MRP shows, struck through, only above the selling price. For example, MRP 12 and
        // price 10 show both, while equal values show only the price. Both prices are prefixed
        // with the selected store's currency.
        if (product.getMrp() > product.getSelling_price()) {
            viewHolder.itemMrp.setText(store.getCurrency() + product.getMrp());
            viewHolder.itemMrp.setVisibility(View.VISIBLE);
            viewHolder.itemMrp.setPaintFlags(viewHolder.itemMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.itemMrp.setVisibility(View.GONE);
        }

        viewHolder.itemPrice.setText(store.getCurrency() + product.getSelling_price());
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    public void updateCartQuantity(CartItem cartItem, int quantity) {
        CartManager cartManager = new CartManager(context);
        // The change is passed, not the new total. A result of zero or below goes to
        // updateCartItemNote with null fields; for example, an entry at 1 given -1 reaches 0.
        if ((cartItem.getQuantity() + quantity) <= 0) {
            cartManager.updateCartItemNote(cartItem, null, null, this);
        } else {
            cartManager.updateCartItem(cartItem
                    , quantity
                    , null, null, this);
        }
    }

    /**
     * Listeners are set unconditionally on the row layout, the add, plus and minus buttons and the
     * favourite icon, so both row layouts must contain them. The section views may be missing.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView categoryName,categorySubtitle;
        RelativeLayout sectionLayout;
        LinearLayout productLayout, quantityLayout;
        TextView itemName, itemSubtitle;
        ImageView itemImage;
        ImageView nonVegIcon;
        TextView itemMrp, itemPrice;
        TextView addButton, plusButton, minusButton, quantityText;
        ImageView favouriteIcon;
        ImageView categoryImage;

        public ItemViewHolder(View itemView) {
            super(itemView);

            categoryName = itemView.findViewById(R.id.txt_category_name);
            categorySubtitle = itemView.findViewById(R.id.txt_category_subtitle);
            sectionLayout = itemView.findViewById(R.id.layoutSection);

            productLayout = itemView.findViewById(R.id.productLinearLayout);
            productLayout.setOnClickListener(this);

            addButton = itemView.findViewById(R.id.btn_addcart);
            addButton.setOnClickListener(this);

            itemName = itemView.findViewById(R.id.item_name);
            itemImage = itemView.findViewById(R.id.item_image);
            nonVegIcon = itemView.findViewById(R.id.img_is_non_veg);
            itemSubtitle = itemView.findViewById(R.id.item_sub_title);

            itemMrp = itemView.findViewById(R.id.item_mrp);
            itemPrice = itemView.findViewById(R.id.item_price);


            plusButton = itemView.findViewById(R.id.item_plus_button);
            minusButton = itemView.findViewById(R.id.item_minus_button);

            plusButton.setOnClickListener(this);
            minusButton.setOnClickListener(this);
            quantityText = itemView.findViewById(R.id.item_quantity_selected);
            quantityLayout = itemView.findViewById(R.id.layoutQtyButton);

            favouriteIcon = itemView.findViewById(R.id.img_favourites);
            favouriteIcon.setOnClickListener(this);

            categoryImage = itemView.findViewById(R.id.img_category);
        }

        @Override
        public void onClick(View v) {
            // Offline, every tap only shows the dialog.
            if (!AppHelper.isNetworkAvailable(context)) {
                new NoInternetDialog(context, false).showNoInternetDialog();
                return;
            }
            // The position is read at click time, so the product matches the row's current place
            // in the list. Until the rows are laid out again after a change it is NO_POSITION, and
            // the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Product product = products.get(getAdapterPosition());

            if (product != null) {
                if (v == addButton) {
                    if (product.getVariants() != null
                            && product.getVariants().length > 0) {
                        // show variants
                        final List<Product> variants = new ArrayList<>();
                        // The product comes first, followed by its variants; for example, two
                        // variants give a list of three.
                        variants.add(product);
                        variants.addAll(Arrays.asList(product.getVariants()));
                        listener.showVariants(variants);
                    } else {
                        // check addons
                        if (product.hasAddonGroup()) {
                            // The addon fragment is added over the current screen rather than
                            // replacing it. It is marked as a "menu" product and targeted at the
                            // explore fragment with request code 222, for its result.
                            Fragment fragment = new AddonFragment();
                            FragmentTransaction transaction =  ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("product", product);
                            bundle.putInt("qty", 1);
                            bundle.putString("product_type", "menu");
                            fragment.setTargetFragment(exploreFragment, 222);
                            fragment.setArguments(bundle);
                            transaction.add(R.id.frameLayout, fragment, "addon").addToBackStack(null).commit();
                        } else {
                            CartManager cartManager = new CartManager(context);
                            // With no variants and no addon groups, one unit is added straight to
                            // the cart.
                            cartManager.addProductToCart(product, 1, ProductListAdapter2.this);
                        }
                    }
                } else if (v == plusButton) {
                    CartItem[] cartItems = AppHelper.getCartItemsByProduct(context
                            , product.getId());
                    // Needs at least one cart entry for the product, and the last entry returned
                    // is the one changed.
                    CartItem cartItem = cartItems[cartItems.length - 1];
                    // With addon groups, MainActivity's options sheet edits the entry, and the
                    // label is left alone.
                    if (product.getAddon_groups() != null &&
                            product.getAddon_groups().length > 0) {
                        // show addon
                        ((MainActivity) context).showItemOptions(product, cartItem,ProductListAdapter2.this);
                    } else {
                        updateCartQuantity(cartItem, 1);
                        // The label, the sum across all entries, goes up by one.
                        quantityText.setText(String.valueOf(Integer.parseInt(quantityText.getText().toString()) + 1));
                        // The slide-up animation marks an increase; minus plays the slide-down
                        // one.
                        quantityText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.text_slide_up));
                    }
                } else if (v == minusButton) {
                    CartItem[] cartItems = AppHelper.getCartItemsByProduct(context
                            , product.getId());
                    CartItem cartItem = cartItems[cartItems.length - 1];
                    // An entry at 1 takes updateCartQuantity's zero-or-below branch, and the label
                    // still drops by one, from 1 to 0.
                    updateCartQuantity(cartItem, -1);
                    quantityText.setText(String.valueOf(Integer.parseInt(quantityText.getText().toString()) - 1));
                    quantityText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.text_slide_down));
                } else if (v == productLayout) {
                    // The detail fragment opens only while the johnnypizza feature is on,
                    // replacing the current screen with Back returning here.
                    if (AppHelper.isFeatureEnabled("johnnypizza")) {
                        Fragment fragment = new ProductDetailFragment();
                        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putInt("product_id",product.getId());
                        bundle.putString("product_name",product.getTitle());

                        fragment.setArguments(bundle);
                        transaction.replace(R.id.frameLayout, fragment, "productdetail").addToBackStack(null).commit();
                    }
                } else if (v == favouriteIcon) {
                    // Flipped first and then read, so isFav reflects the new state, which the
                    // product keeps for the next bind.
                    favouriteIcon.setSelected(!favouriteIcon.isSelected());
                    int isFav = 0;
                    if (favouriteIcon.isSelected()) {
                        isFav = 1;
                    }
                    product.setIs_favourite(isFav);
                    // The flag set on the product is what the next bind shows. AppHelper stores it
                    // by product id.
                    AppHelper.updateFavourite(context, product.getId(), isFav);
                }
            }
        }
    }

    public interface VariantSelectionListener {
        void showVariants(List<Product> variants);
    }
}
