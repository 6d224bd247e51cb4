/*
 * Lists the products of an order on the checkout screen, one freshly inflated row per product.
 * setProducts stores the array and loads it into the ArrayAdapter, and getView then reads its rows
 * from that stored array by position. Each row shows the name, an optional subtitle, the total
 * price and quantity, and a struck-through list price when that is higher than the total. It also
 * shows an HTML "Customize" line listing the addons. Products that carry nested products get extra
 * rows built in code between two grey dividers, each with its name, quantity, selling price and
 * its own addon line.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apps149.johnnypizza.R;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.font.TextViewNunitoSemiBold;
import com.alvedor.model.Order;
import com.alvedor.model.ProductAddon;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;

public class CheckoutItemAdapter extends ArrayAdapter<Order.OrderProducts> {
    private Context context;
    private Order.OrderProducts[] products;
    /**
     * The resource id is only handed to ArrayAdapter; getView always inflates checkout_item
     * itself.
     */
    public CheckoutItemAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.context=context;
    }
    /**
     * Must be called before any row is drawn, because getView indexes this array rather than the
     * adapter's own item list. Replacing both here keeps the count and the rows in step.
     */
    public void setProducts(Order.OrderProducts[] products) {
        this.products = products;
        this.clear();
        this.addAll(products);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Store store = AppHelper.getSelectedStore(getContext());
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so child views added in
        // code for one product never carry over to another.
        View rowView = layoutInflater.inflate(R.layout.checkout_item, parent, false);

        TextView quantitySelected = rowView.findViewById(R.id.item_quantity_selected);
        TextView itemMrp = rowView.findViewById(R.id.item_mrp);
        TextView itemPrice = rowView.findViewById(R.id.item_price);
        TextView itemSubtitle = rowView.findViewById(R.id.item_sub_title);
        TextView itemName = rowView.findViewById(R.id.item_name);
        TextView itemExtra = rowView.findViewById(R.id.item_extra);
        LinearLayout childProductLayout = rowView.findViewById(R.id.layoutChildProducts);

        Order.OrderProducts orderProduct = products[position];
        itemName.setText(orderProduct.getProduct_name());
        if (orderProduct.getSubtitle() != null) {
            itemSubtitle.setText(orderProduct.getSubtitle());
        } else {
            // A null subtitle hides the view; an empty string would still be set and shown.
            itemSubtitle.setVisibility(View.GONE);
        }
        // Example: qty 2 and mrp 150 give 300.0. If the total is 250 the row shows the currency
        // followed by "300.0" struck through; if the total is 300 or more the list price is
        // hidden.
        double totalMrp = (double)orderProduct.getQty() * orderProduct.getMrp();
        if (totalMrp > orderProduct.getTotal()) {
            itemMrp.setText(AppHelper.getSelectedStore(context).getCurrency() + String.valueOf(totalMrp));
            itemMrp.setVisibility(View.VISIBLE);
            // ORing the flag keeps the paint flags the text view already had.
            itemMrp.setPaintFlags(itemMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            itemMrp.setVisibility(View.GONE);
        }
        if (orderProduct.getProduct_addon() != null && orderProduct.getProduct_addon().length > 0) {
            ProductAddon[] productAddons = orderProduct.getProduct_addon();
            // Each addon is appended with ", ", including the last. Addons Cheese with qty 2 and
            // Olives with qty 1 give "<b>Customize : </b> Cheese (x2), Olives, ".
            String addOnTitle = "<b>Customize : </b> ";
            for (ProductAddon productAddon : productAddons) {
                if (productAddon.getQty() > 1) {
                    addOnTitle = addOnTitle.concat(productAddon.getName() + " (x" + productAddon.getQty() + "), ");
                } else {
                    addOnTitle = addOnTitle.concat(productAddon.getName() + ", ");
                }
            }
            // Html.fromHtml(String, int) exists only from API 24, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemExtra.setText(Html.fromHtml(addOnTitle,Html.FROM_HTML_MODE_COMPACT));
            } else {
                itemExtra.setText(Html.fromHtml(addOnTitle));
            }
        } else {
            itemExtra.setVisibility(View.GONE);
        }
        // Nested products add a top divider, a block for each product, then a bottom divider, all
        // into layoutChildProducts; without nested products that layout gets nothing.
        if(orderProduct.getProducts() != null && orderProduct.getProducts().length > 0) {
            View view = new View(context);
            // Divider height and the margins below are in pixels, since LayoutParams take raw
            // pixel values.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            linearLayoutParams.setMargins(0, 10, 0, 20);
            view.setLayoutParams(linearLayoutParams);
            view.setBackgroundColor(context.getResources().getColor(R.color.main_color_grey_400));
            childProductLayout.addView(view);
            for(Order.OrderProducts product : orderProduct.getProducts()){
                LinearLayout productLayout = new LinearLayout(context);
                productLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,10,0,0);
                linearLayout.setLayoutParams(params);

                TextView nameTextView = new TextViewNunitoSemiBold(context);
                // Width 0 with weight 1 lets the name take whatever width the quantity and price
                // leave in the row.
                LinearLayout.LayoutParams nameLayoutParam = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);
                nameTextView.setText(product.getProduct_name());
                // setTextSize(float) uses scaled pixels, so 12 follows the user's font-size
                // setting.
                nameTextView.setTextSize(12);
                nameTextView.setLayoutParams(nameLayoutParam);
                nameTextView.setTextColor(context.getResources().getColor(R.color.titleColor));
                linearLayout.addView(nameTextView);

                TextView quantityTextView = new TextViewNunitoSemiBold(context);
                quantityTextView.setText("Qty : "+ product.getQty());
                quantityTextView.setTextSize(12);
                quantityTextView.setPadding(20,0,20,0);
                quantityTextView.setTextColor(context.getResources().getColor(R.color.titleColor));
                linearLayout.addView(quantityTextView);

                TextView priceTextView = new TextViewNunitoSemiBold(context);
                priceTextView.setText(AppHelper.getSelectedStore(context).getCurrency() + product.getSelling_price());
                priceTextView.setTextSize(12);
                priceTextView.setPadding(40,0,0,0);
                priceTextView.setTextColor(context.getResources().getColor(R.color.titleColor));
                linearLayout.addView(priceTextView);

                productLayout.addView(linearLayout);

                if(product.getProduct_addon() != null && product.getProduct_addon().length > 0){
                    ProductAddon[] productAddons = product.getProduct_addon();
                    // Built like the row's own addon line, with the same trailing ", ", but the
                    // bold label also carries an inline colour style.
                    String addOnTitle = "<b style='color:#f68c1e;'>Customize : </b> ";
                    for (ProductAddon productAddon : productAddons) {
                        if (productAddon.getQty() > 1) {
                            addOnTitle = addOnTitle.concat(productAddon.getName() + " (x" + productAddon.getQty() + "), ");
                        } else {
                            addOnTitle = addOnTitle.concat(productAddon.getName() + ", ");
                        }
                    }
                    TextView extras = new TextViewNunitoRegular(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        extras.setText(Html.fromHtml(addOnTitle,Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        extras.setText(Html.fromHtml(addOnTitle));
                    }
                    extras.setTextSize(10);
                    extras.setTextColor(context.getResources().getColor(R.color.black));
                    productLayout.addView(extras);
                }

                // Each nested product is one vertical block: its name, quantity and price line,
                // then the addon line when it has addons.
                childProductLayout.addView(productLayout);

            }
            View bottomDivider = new View(context);
            LinearLayout.LayoutParams bottomDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            bottomDividerParams.setMargins(0, 30, 0, 20);
            bottomDivider.setLayoutParams(bottomDividerParams);
            bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.main_color_grey_400));
            childProductLayout.addView(bottomDivider);
        }
        // Attaches this row's product to the quantity view, so code given that view can get the
        // product back through getTag().
        quantitySelected.setTag(orderProduct);
        quantitySelected.setText("Qty:"+orderProduct.getQty());
        // The price shown is the product's total, prefixed with the currency of the store read at
        // the start of this method.
        itemPrice.setText(store.getCurrency() + orderProduct.getTotal());
        return rowView;
    }
}
