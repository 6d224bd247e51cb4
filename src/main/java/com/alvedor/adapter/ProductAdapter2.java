/*
 * Shows a list of products with price, veg marker and image, plus either an add button or a
 * quantity control, and routes taps to a cart listener or to fragment screens. setProducts
 * supplies two lists: the products to display, and a full list that onBindViewHolder searches by
 * id. The number of matching entries picks between the add button and the quantity control. Each
 * holder sends clicks on its row and its add, plus and minus views to one listener set in
 * onCreateViewHolder. That listener first checks for a network connection and shows the
 * no-internet dialog without it. The context must be a MainActivity, because the constructor casts
 * it to find the fragment tagged "combo_offer".
 */
package com.alvedor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.alvedor.model.Product;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.alvedor.util.NoInternetDialog;

import java.util.ArrayList;

public class ProductAdapter2 extends RecyclerView.Adapter<ProductAdapter2.ProductViewHolder> {
    private final Context context;
    /**
     * Null until setProducts runs; getItemCount returns 0 meanwhile.
     */
    private Product[] displayedProducts;
    ProductCartListener cartListener;
    /**
     * Searched from start to end on every bind. A null or empty list makes every row show the add
     * button.
     */
    ArrayList<Product> allProducts;
    /**
     * Looked up once, in the constructor. It is whatever fragment carried that tag then, or null
     * if none did.
     */
    Fragment comboFragment;

    public ProductAdapter2(Context context, ProductCartListener listener) {
        this.context = context;
        this.cartListener = listener;
        this.comboFragment = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("combo_offer");
    }

    public void setProducts(Product[] products, ArrayList<Product> allProducts) {
        this.displayedProducts = products;
        this.allProducts = allProducts;
        notifyDataSetChanged();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_product_with_padding, parent, false);
        ProductViewHolder productViewHolder = new ProductViewHolder(view);
        productViewHolder.setClickListener(new ProductClickListener() {
            @Override
            public void onProductClick(ProductViewHolder holder, int position, View view) {
                // The network check comes before everything else, plus and minus included, so an
                // offline tap only shows the dialog.
                if (AppHelper.isNetworkAvailable(ProductAdapter2.this.context)) {
                    Product product = displayedProducts[position];
                    // A null entry in the displayed array makes the tap do nothing.
                    if (product != null) {
                        Bundle bundle;
                        if (view == holder.addButton) {
                            if (product.hasAddonGroup()) {
                                Fragment fragment = new AddonFragment();
                                FragmentTransaction fragmentTransaction = ((MainActivity) ProductAdapter2.this.context).getSupportFragmentManager().beginTransaction();
                                // The addon screen reports its result back to the combo offer fragment.
                                fragment.setTargetFragment(comboFragment, 211);

                                bundle = new Bundle();
                                bundle.putParcelable("product", product);
                                bundle.putString("product_type", "combo");
                                // The addon screen opens with quantity 1 and product type "combo".
                                // The cart listener is not called on this path.
                                bundle.putInt("qty",1);

                                fragment.setArguments(bundle);
                                fragmentTransaction.replace(R.id.frameLayout, fragment, "addon").addToBackStack(null).commit();
                            } else {
                                // Without an addon group, the displayed Product object itself is
                                // set to quantity 1 with a total of one selling price before it
                                // goes to the cart.
                                product.setProduct_total(product.getSelling_price());
                                product.setSelectedQuantity(1);
                                ProductAdapter2.this.cartListener.addToCart(product);
                            }
                        } else if (view == holder.plusButton) {
                            // The adapter neither changes counts nor redraws here. Plus and minus
                            // only report a step of +1 or -1 to the listener.
                            ProductAdapter2.this.cartListener.changeQuantity(product, 1);
                        } else if (view == holder.minusButton) {
                            ProductAdapter2.this.cartListener.changeQuantity(product, -1);
                        } else if (view == holder.container && AppHelper.isFeatureEnabled("johnnypizza")) {
                            Fragment fragment = new ProductDetailFragment();
                            FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                            bundle = new Bundle();
                            bundle.putInt("product_id", product.getId());
                            bundle.putString("product_name", product.getTitle());
                            fragment.setArguments(bundle);
                            fragmentTransaction.replace(R.id.frameLayout, fragment, "productdetail").addToBackStack(null).commit();
                        }
                    }
                } else {
                    new NoInternetDialog(ProductAdapter2.this.context, false).showNoInternetDialog();
                }
            }
        });
        return productViewHolder;
    }

    private void bindPrice(ProductViewHolder holder, Product product) {
        Store store = AppHelper.getSelectedStore(this.context);
        // For example, an mrp of 250 against a selling price of 199 shows both, with the mrp
        // struck through. An mrp equal to the selling price hides the mrp view. Both texts are
        // prefixed with the selected store's currency string.
        if (product.getMrp() > product.getSelling_price()) {
            holder.mrp.setText(store.getCurrency() + product.getMrp());
            holder.mrp.setVisibility(View.VISIBLE);
            // The strike-through flag is OR'd in so the other paint flags stay set.
            holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Hiding it on every bind keeps a recycled row from showing the previous product's
            // mrp.
            holder.mrp.setVisibility(View.GONE);
        }
        holder.price.setText(store.getCurrency() + product.getSelling_price());
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product product = this.displayedProducts[position];

        holder.name.setText(product.getTitle());
        if (product.getSubtitle() != null) {
            holder.subtitle.setText((product.getSubtitle()));
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // The count is the number of matching entries in the full list, not a quantity field, so
        // three entries with this id show "3".
        Product[] productArray = getProductsById(product.getId());
        // The text is only set when it will be shown. With no match the whole quantity layout is
        // hidden, so a recycled row's old count never appears.
        if (productArray != null && productArray.length > 0)
            holder.quantityText.setText("" + productArray.length);

        if (productArray != null && productArray.length > 0) {
            holder.quantityLayout.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
        } else {
            holder.quantityLayout.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        }

        // The int flag has three cases: 1 shows the non-veg drawable, 2 shows the veg drawable,
        // and any other value hides the marker.
        if (product.isIs_non_veg() == 1) {
            holder.nonVegIcon.setVisibility(View.VISIBLE);
            holder.nonVegIcon.setBackgroundResource(R.drawable.non_veg);
        } else if (product.isIs_non_veg() == 2) {
            holder.nonVegIcon.setVisibility(View.VISIBLE);
            holder.nonVegIcon.setBackgroundResource(R.drawable.veg);
        } else {
            holder.nonVegIcon.setVisibility(View.GONE);
        }
        Glide.with(this.context).load(product.getImage_path()).apply( (new RequestOptions()).placeholder(R.drawable.bg_logo_blur)).into(holder.image);
        bindPrice(holder, product);
    }

    public int getItemCount() {
        return (this.displayedProducts == null) ? 0 : this.displayedProducts.length;
    }

    // Returns every entry of the full product list with the given id; empty when there is none.
    public Product[] getProductsById(int id) {
        ArrayList<Product> productArray = new ArrayList();
        if (allProducts != null && allProducts.size() > 0) {
            for (int i = 0; i < allProducts.size(); i++) {
                if (allProducts.get(i).getId() == id) {
                    productArray.add(allProducts.get(i));
                }
            }
        }
        // Sized to the matches, so toArray fills it exactly. No match returns a zero-length array,
        // never null.
        Product[] products = new Product[productArray.size()];
        productArray.toArray(products);
        return products;

    }

    /**
     * Implemented by the host. The adapter calls addToCart for products without an addon group,
     * and changeQuantity for plus and minus taps.
     */
    public interface ProductCartListener {
        void addToCart(Product product);

        void changeQuantity(Product product, int change);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The click listener compares these views by identity against the tapped view to tell
         * which control was used.
         */
        TextView addButton;
        LinearLayout container;
        ImageView image;
        TextView mrp;
        ImageView nonVegIcon;
        TextView name;
        TextView price;
        TextView subtitle;
        TextView minusButton;
        TextView plusButton;
        TextView quantityText;
        LinearLayout quantityLayout;
        private ProductAdapter2.ProductClickListener clickListener;

        public ProductViewHolder(View view) {
            super(view);
            this.container = (LinearLayout) view.findViewById(R.id.productLinearLayout);
            // Four views register the holder as their click listener: the row container and the
            // add, plus and minus views.
            this.container.setOnClickListener(this);
            this.addButton = (TextView) view.findViewById(R.id.btn_addcart);
            this.addButton.setOnClickListener(this);
            this.name = (TextView) view.findViewById(R.id.item_name);
            this.image = (ImageView) view.findViewById(R.id.item_image);

            this.nonVegIcon = (ImageView) view.findViewById(R.id.img_is_non_veg);
            this.subtitle = (TextView) view.findViewById(R.id.item_sub_title);
            this.mrp = (TextView) view.findViewById(R.id.item_mrp);
            this.price = (TextView) view.findViewById(R.id.item_price);
            this.plusButton = (TextView) view.findViewById(R.id.item_plus_button);
            this.minusButton = (TextView) view.findViewById(R.id.item_minus_button);
            this.plusButton.setOnClickListener(this);
            this.minusButton.setOnClickListener(this);
            this.quantityText = (TextView) view.findViewById(R.id.item_quantity_selected);
            this.quantityLayout = (LinearLayout) view.findViewById(R.id.layoutQtyButton);
        }

        public void onClick(View view) {
            // Taps are ignored until setClickListener has been called. onCreateViewHolder always
            // sets it. A tap before the rows are laid out again after setProducts (NO_POSITION)
            // is ignored too.
            if (this.clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                this.clickListener.onProductClick(this, getAdapterPosition(), view);
            }
        }

        public void setClickListener(ProductAdapter2.ProductClickListener productClickListener) {
            this.clickListener = productClickListener;
        }
    }

    /**
     * Set once per holder in onCreateViewHolder. It receives the holder so the tapped view can be
     * compared with that holder's buttons.
     */
    public interface ProductClickListener {
        void onProductClick(ProductViewHolder productViewHolder, int position, View view);
    }
}
