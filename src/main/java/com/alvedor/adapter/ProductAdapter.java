/*
 * Lists the products chosen for a combo, labelling each row by its place, "First Item" to "Tenth
 * Item". Each row shows the title, total, addons and image, plus a delete icon that hands the
 * product to the OnProductClickListener. Products arrive through setProducts, which replaces the
 * list and redraws every row; until it is called the adapter shows nothing. The store, and so its
 * currency, is read once in the constructor, so a later change of selected store does not show
 * here.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.model.Product;
import com.alvedor.model.ProductAddon;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private final Context context;
    private ArrayList<Product> products;
    Store store;
    /**
     * Maps the 1-based positions 1 to 10 to ordinal words; any position beyond ten finds no entry.
     */
    Map<Integer, String> ordinalNames = new HashMap<>();
    OnProductClickListener listener;
    /**
     * Callback for the delete icon; it receives the product of the row that was tapped.
     */
    public interface OnProductClickListener{
        void onProductClick(Product product);
    }
    public ProductAdapter(Context context, OnProductClickListener listener) {
        this.context = context;
        this.store = AppHelper.getSelectedStore(context);
        this.listener = listener;
        ordinalNames.put(1, "First");
        ordinalNames.put(2, "Second");
        ordinalNames.put(3, "Third");
        ordinalNames.put(4, "Fourth");
        ordinalNames.put(5, "Fifth");
        ordinalNames.put(6, "Sixth");
        ordinalNames.put(7, "Seventh");
        ordinalNames.put(8, "Eighth");
        ordinalNames.put(9, "Ninth");
        ordinalNames.put(10, "Tenth");
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public ProductViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.combo_product_litem_view, parent, false);
        return new ProductViewHolder(view);
    }

    public void bindHolder(ProductViewHolder holder, int position) {
        final Product product = products.get(position);
        // Example: position 0 looks up key 1 and gives "First Item". Position 10 looks up key 11,
        // gets null and falls back to "Item".
        String ordinalName = ordinalNames.get(position+1);

        if(ordinalName != null){
            holder.titleText.setText(ordinalName + " Item");
        }else {
            holder.titleText.setText("Item");
        }
        // A null title leaves both nameText and amountText unchanged.
        if(product.getTitle() != null){
            holder.nameText.setText(product.getTitle());
        }
        if (product.getTitle() != null) {
            holder.amountText.setText(store.getCurrency() + product.getProduct_total());
        }
        // The listener is set again on each bind, so it captures the product currently bound to
        // this row.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductClick(product);
            }
        });
        if(product.getSelectedAddonItem() != null && product.getSelectedAddonItem().size() > 0){
            holder.otherText.setVisibility(View.VISIBLE);
            // Uses the same summary format as the cart: an addon with qty above 1 gets "(xN)", and
            // each addon is followed by ", ". Here the label is bold but has no colour.
            String addons = "<b>Customize : </b> ";
            for (ProductAddon addon : product.getSelectedAddonItem()) {
                if (addon.getQty() > 1) {
                    addons += addon.getName() + " (x" + addon.getQty() + "), ";
                } else {
                    addons += addon.getName() + ", ";
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.otherText.setText(Html.fromHtml(addons, Html.FROM_HTML_MODE_COMPACT));
            }else {
                holder.otherText.setText(Html.fromHtml(addons));
            }
        } else {
            holder.otherText.setVisibility(View.GONE);
        }

        // Glide shows bg_logo_blur while the image loads, then replaces it in this row's
        // ImageView.
        Glide.with(context)
                .load(product.getImage_path())
                .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView,deleteImage;
        TextView titleText, nameText,amountText,otherText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.item_title);
            nameText = (TextView) itemView.findViewById(R.id.item_name);
            amountText = (TextView) itemView.findViewById(R.id.item_amount);
            otherText = (TextView) itemView.findViewById(R.id.item_other);
            deleteImage = (ImageView) itemView.findViewById(R.id.img_delete);

            imageView = (ImageView) itemView.findViewById(R.id.item_image);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
