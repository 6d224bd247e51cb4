/*
 * Shows an array of products as cards in a RecyclerView and reports taps on each card's add button
 * to a ProductClickListener. The selected store is read once, in the constructor, and every bind
 * reuses it for the currency prefix. When it is null, prices are shown without a prefix.
 * setProducts swaps in a new array and redraws all rows. bindHolder fills in the title, subtitle,
 * veg marker, prices and image, and attaches a new add-button listener that captures the bound
 * product.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.model.Product;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;

public class ProductGridAdapter extends RecyclerView.Adapter {

    private Product[] products;
    private Context context;
    ProductClickListener listener;
    /**
     * Read once at construction and not read again on bind. It may be null, and bindHolder handles
     * that by dropping the currency prefix.
     */
    Store store;

    public ProductGridAdapter(Context context, ProductClickListener listener) {
        this.context = context;
        this.listener = listener;
        store = AppHelper.getSelectedStore(context);
    }

    public void setProducts(Product[] products) {
        this.products = products;
        // Redraws every row, because the new array can differ from the old one in length.
        notifyDataSetChanged();
    }

    public ProductGridViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);
        return new ProductGridViewHolder(view);
    }

    public void bindHolder(ProductGridViewHolder holder, int position) {
        // Requires setProducts to have supplied an array. getItemCount keeps positions within its
        // length.
        final Product product = products[position];
        holder.nameView.setText(product.getTitle());
        // Both branches set visibility, so a recycled card whose last product had no subtitle
        // shows the view again.
        if(product.getSubtitle() != null) {
            holder.subtitleView.setText(product.getSubtitle());
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        // non-veg
        if(product.isIs_non_veg() == 1) {
            holder.nonVegIcon.setVisibility(View.VISIBLE);
            holder.nonVegIcon.setBackgroundResource(R.drawable.non_veg);
        } else if(product.isIs_non_veg() == 2) {
            holder.nonVegIcon.setVisibility(View.VISIBLE);
            holder.nonVegIcon.setBackgroundResource(R.drawable.veg);
        } else {
            holder.nonVegIcon.setVisibility(View.GONE);
        }

        // The MRP is shown struck through only when it is above the selling price. For example,
        // MRP 199.0 and price 149.0 with a store show currency plus "199.0" crossed out, next to
        // currency plus "149.0".
        if(product.getMrp() > product.getSelling_price()) {
            if(store != null) {
                holder.mrpView.setText(store.getCurrency() + product.getMrp());
            } else {
                // The empty-string concatenation uses Java's default rendering of a double, so
                // 149.0 reads "149.0".
                holder.mrpView.setText(""+product.getMrp());
            }

            holder.mrpView.setVisibility(View.VISIBLE);
            holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.mrpView.setVisibility(View.GONE);
        }

        if(store != null) {
            holder.priceView.setText(store.getCurrency() + product.getSelling_price());
        } else {
            holder.priceView.setText(""+product.getSelling_price());
        }

        if(holder.imageView != null)
            Glide.with(this.context).load(product.getImage_path()).apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur)).into(holder.imageView);

        // A new listener is set on every bind, so a reused holder reports the product now at its
        // position rather than the one it showed before.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onProductClick(product);
            }
        });
    }

    public int getItemCount() {
        return this.products == null?0:this.products.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((ProductGridViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    public interface ProductClickListener {
        void onProductClick(Product product);
    }

    /**
     * Has no click handling of its own. The add button is the only view that gets a listener, and
     * it gets it in bindHolder.
     */
    class ProductGridViewHolder extends RecyclerView.ViewHolder {
        TextView addButton;
        TextView categoryNameView;
        ImageView categoryImage;
        TextView categorySubtitleView;
        ImageView imageView;
        LinearLayout qtyLayout;
        RelativeLayout sectionLayout;
        TextView mrpView;
        TextView nameView;
        ImageView nonVegIcon;
        TextView priceView;
        TextView subtitleView;

        public ProductGridViewHolder(View view) {
            super(view);
            this.categoryNameView = (TextView)view.findViewById(R.id.txt_category_name);
            this.categorySubtitleView = (TextView)view.findViewById(R.id.txt_category_subtitle);
            this.sectionLayout = (RelativeLayout)view.findViewById(R.id.layoutSection);
            // The section header in the shared list_item_product layout is hidden, because this
            // grid has no section rows.
            this.sectionLayout.setVisibility(View.GONE);
            this.addButton = (TextView) view.findViewById(R.id.btn_addcart);
            this.nameView = (TextView)view.findViewById(R.id.item_name);
            this.imageView = (ImageView)view.findViewById(R.id.item_image);
            this.nonVegIcon = (ImageView)view.findViewById(R.id.img_is_non_veg);
            this.subtitleView = (TextView)view.findViewById(R.id.item_sub_title);
            this.mrpView = (TextView)view.findViewById(R.id.item_mrp);
            this.priceView = (TextView)view.findViewById(R.id.item_price);
            this.qtyLayout = (LinearLayout)view.findViewById(R.id.layoutQtyButton);
            // The quantity controls in the layout are hidden, so a card offers only the add
            // button.
            this.qtyLayout.setVisibility(View.GONE);
            this.categoryImage = (ImageView)view.findViewById(R.id.img_category);
        }
    }
}
