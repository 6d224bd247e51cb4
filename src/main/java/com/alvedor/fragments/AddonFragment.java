/*
 * Lets the user choose add-ons for one product and shows a running item total. onCreateView reads
 * the product, qty and product_type arguments and builds one RecyclerView per add-on group. Each
 * group's AddonAdapter calls back into onAddonSelected, onAddonQuantityChanged and onAddonRemoved,
 * which edit selectedAddons and then recompute through updateTotals. Pressing add writes the
 * chosen add-ons and prices into the product. Combo or menu products are returned to the target
 * fragment; other products are added to the cart. In both cases the fragment is popped.
 */
package com.alvedor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.MainActivity;
import com.alvedor.adapter.AddonAdapter;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Product;
import com.alvedor.model.ProductAddon;
import com.alvedor.model.ProductAddonGroup;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AddonFragment extends BaseFragment implements AddonAdapter.AddonListener {

    TextView subtitleView;
    TextView totalPriceView;
    LinearLayout addItemLayout;

    Context context;
    int quantity;
    Product product;

    /**
     * Add-ons chosen across all groups; null until the first selection.
     */
    ArrayList<ProductAddon> selectedAddons;
    /**
     * Running totals set by updateTotals from the product's base prices plus the selected add-ons,
     * then written back to the product on add.
     */
    double sellingPrice;
    double mrp;
    String currency = "";
    NestedScrollView addonScrollView;

    String productType = null;
    DecimalFormat formatter = new DecimalFormat("#.##");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_addon, container, false);
        ((MainActivity) context).hideVariantsSheet();

        currency = AppHelper.getSelectedStore(context).getCurrency();
        product = getArguments().getParcelable("product");
        quantity = getArguments().getInt("qty");
        productType = getArguments().getString("product_type");

        addonScrollView = (NestedScrollView) view.findViewById(R.id.addonScrolllayout);
        addItemLayout = (LinearLayout) view.findViewById(R.id.additemLinear);
        addItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product.setSelectedAddonItem(selectedAddons);
                product.setMrp(mrp);
                product.setSelling_price(sellingPrice);
                // Combo or menu products are not carted here. They go back as an intent extra with
                // quantity 1, through the target fragment's onActivityResult, so the caller must
                // have set a target fragment.
                if (productType != null && (productType.equals("combo") || productType.equals("menu"))) {
                    product.setSelectedQuantity(1);
                    Intent intent = new Intent(context, AddonFragment.class);
                    intent.putExtra("product", product);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    getFragmentManager().popBackStack();
                } else {
                    // Other products go straight to the cart with the quantity passed in the
                    // arguments.
                    CartManager cartManager = new CartManager(context);
                    cartManager.addProductToCart(product, quantity, null);
                    ((MainActivity) context).getSupportFragmentManager().popBackStack();
                }
            }
        });

        totalPriceView = (TextView) view.findViewById(R.id.txt_total_price);
        subtitleView = (TextView) view.findViewById(R.id.txt_subtitle);
        subtitleView.setText(product.getSubtitle());

        // The groups must be built before updateTotals, and both after totalPriceView is bound,
        // which updateTotals writes to.
        buildAddonGroups();
        updateTotals(product);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void buildAddonGroups() {
        LinearLayout llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);

        for (ProductAddonGroup addonGroup : product.getAddon_groups()) {
            RecyclerView addonRecyclerView = new RecyclerView(context);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            addonRecyclerView.setLayoutManager(layoutManager);
            addonRecyclerView.setNestedScrollingEnabled(false);
            AddonAdapter addonAdapter = new AddonAdapter(context, addonGroup, AddonFragment.this);
            addonRecyclerView.setAdapter(addonAdapter);

            llMain.addView(addonRecyclerView);
        }
        addonScrollView.addView(llMain);
    }

    /**
     * Starts from the product's mrp and selling price and adds price times qty for each selected
     * add-on to both. For example, a base of 10.00 with add-ons 1.50 x2 and 0.75 x1 gives 13.75.
     */
    private void updateTotals(Product product) {

        mrp = product.getMrp();
        sellingPrice = product.getSelling_price();

        if (this.selectedAddons != null) {
            for (ProductAddon addon : this.selectedAddons) {
                double price = addon.getPrice();
                double qty = addon.getQty();
                price = price * qty;
                // The line total is rounded to two decimals. Locale.US keeps the separator a dot
                // so parseDouble can read it back, while the display string below uses the default
                // locale.
                addon.setTotal(Double.parseDouble(String.format(Locale.US, "%.2f", price)));
                mrp = mrp + price;
                sellingPrice = sellingPrice + price;
            }
        }

        String formattedPrice = String.format("%.2f", sellingPrice);

        product.setProduct_total(sellingPrice);

        totalPriceView.setText("Item Total " + currency + formattedPrice);
    }

    @Override
    public boolean onAddonSelected(CompoundButton buttonView, ProductAddonGroup group, ProductAddon addon) {
        int count = 0;

        if (selectedAddons == null)
            selectedAddons = new ArrayList<>();

        if (!selectedAddons.contains(addon)) {
            selectedAddons.add(addon);
        }

        if (group.getLimit() != 0 && group.getSelect().equalsIgnoreCase("many")) {
            for (ProductAddon ad : selectedAddons) {
                if (ad.getProduct_addon_group_id() == group.getId()) {
                    count++;
                }
            }
        }

        if (count > group.getLimit()) {
            selectedAddons.remove(addon);
            if (buttonView instanceof CheckBox) {
                ((CheckBox) buttonView).setChecked(false);
            }

            Toast.makeText(context, "Max Limit is " + group.getLimit(), Toast.LENGTH_SHORT).show();
            return false;
        }

        addon.setQty(1);
        updateTotals(product);
        return true;
    }

    @Override
    public void onAddonQuantityChanged(ProductAddon addon, int quantity) {
        // A new quantity is stored only for add-ons already selected, but the totals are
        // recomputed either way.
        if (selectedAddons.contains(addon)) {
            addon.setQty(quantity);
        }
        updateTotals(product);
    }

    @Override
    public void onAddonRemoved(ProductAddon addon) {
        // Removing the add-on from the list drops its price from the next updateTotals pass.
        selectedAddons.remove(addon);
        updateTotals(product);
    }
}
