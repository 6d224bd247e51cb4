/*
 * Holds the views of one product row. The row also contains category section views that an adapter
 * can fill or hide. The product area, add-to-cart button, plus and minus buttons and favourite
 * icon all go to this holder's single onClick. That method passes the holder, its adapter position
 * and the tapped view to one ProductClickListener, so the listener tells the actions apart by
 * comparing the view with these fields.
 */
package com.alvedor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;

public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView itemImage, categoryImage;
    ImageView favouriteButton, nonVegIcon;
    LinearLayout qtyButtonLayout, productLayout;
    TextView itemName, itemSubtitle, itemMrp, itemPrice;
    TextView addToCartButton;
    TextView quantitySelected;
    TextView plusButton, minusButton;
    TextView categoryName, categorySubtitle;
    RelativeLayout sectionLayout;

    /**
     * Stays null until setListener is called; taps before then are ignored.
     */
    private ProductClickListener listener;

    public ProductViewHolder(View itemView) {
        super(itemView);
        categoryName = (TextView) itemView.findViewById(R.id.txt_category_name);
        categorySubtitle = (TextView) itemView.findViewById(R.id.txt_category_subtitle);
        sectionLayout = (RelativeLayout) itemView.findViewById(R.id.layoutSection);
        productLayout = (LinearLayout) itemView.findViewById(R.id.productLinearLayout);
        // Only these five views get click handlers; the category views and images other than the
        // favourite icon do not respond to taps.
        productLayout.setOnClickListener(this);
        addToCartButton = (TextView) itemView.findViewById(R.id.btn_addcart);
        addToCartButton.setOnClickListener(this);
        itemName = (TextView) itemView.findViewById(R.id.item_name);
        itemImage = (ImageView) itemView.findViewById(R.id.item_image);
        nonVegIcon = (ImageView) itemView.findViewById(R.id.img_is_non_veg);
        itemSubtitle = (TextView) itemView.findViewById(R.id.item_sub_title);
        itemMrp = (TextView) itemView.findViewById(R.id.item_mrp);
        itemPrice = (TextView) itemView.findViewById(R.id.item_price);
        plusButton = (TextView) itemView.findViewById(R.id.item_plus_button);
        minusButton = (TextView) itemView.findViewById(R.id.item_minus_button);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        quantitySelected = (TextView) itemView.findViewById(R.id.item_quantity_selected);
        qtyButtonLayout = (LinearLayout) itemView.findViewById(R.id.layoutQtyButton);
        favouriteButton = (ImageView) itemView.findViewById(R.id.img_favourites);
        favouriteButton.setOnClickListener(this);
        categoryImage = (ImageView) itemView.findViewById(R.id.img_category);

    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The position is passed as getAdapterPosition returns it, which can be
            // RecyclerView.NO_POSITION while a layout is pending, so the listener must check it
            // before indexing.
            listener.onItemClick(this, getAdapterPosition(), view);
        }
    }

    /**
     * Can be called again on a reused holder to swap the listener, since onClick reads the field
     * at tap time.
     */
    public void setListener(ProductClickListener listener) {
        this.listener = listener;
    }
}
