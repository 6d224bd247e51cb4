/*
 * Lets the user choose addons for one product and shows the resulting price. onCreate reads the
 * product and quantity from the launching intent, fills the title views, prices the bare product
 * and then calls buildAddonViews. buildAddonViews creates a radio group for each "one" group and
 * checkboxes for each "many" group. Every button's id is its index in addonList, so its check
 * listener can find its addon, update the product's selected addon list and call updateTotalPrice.
 * Tapping the add row returns the changed product to the caller with result code 222.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.apps149.johnnypizza.R;
import com.alvedor.font.CheckboxNunitoRoboto;
import com.alvedor.font.RadioButtonRegularNunito;
import com.alvedor.font.TextViewNunitoSemiBold;
import com.alvedor.model.Product;
import com.alvedor.model.ProductAddon;
import com.alvedor.model.ProductAddonGroup;
import com.alvedor.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class AddonActivity extends AppCompatActivity {

    ScrollView scrollView;
    LinearLayout addItemLayout;
    TextView titleView;
    TextView subtitleView;
    TextView totalPriceView;
    Product product;
    /**
     * Multiplies the displayed total; it is 1 when the intent has no "qty" extra.
     */
    int quantity;

    /**
     * Flat list of every addon shown, in build order; the listeners map a button back to its addon
     * through this list.
     */
    List<ProductAddon> addonList = new ArrayList<>();
    String currency = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon);

        currency = AppHelper.getSelectedStore(this).getCurrency();
        product = getIntent().getParcelableExtra("product");
        quantity = getIntent().getIntExtra("qty", 1);

        scrollView = findViewById(R.id.addonScrolllayout);
        addItemLayout = findViewById(R.id.additemLinear);
        // The product carries the selections made by the listeners, so returning it here hands the
        // chosen addons and product_total back to the activity that started this screen.
        addItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("product", product);
                setResult(222, returnIntent);
                finish();
            }
        });

        totalPriceView = findViewById(R.id.txt_total_price);
        titleView = findViewById(R.id.txt_title);
        titleView.setText(product.getTitle());
        subtitleView = findViewById(R.id.txt_subtitle);
        subtitleView.setText(product.getSubtitle());
        // Prices the product before any addon view exists, so a total is shown even when the
        // product has no addon groups.
        updateTotalPrice(product);

        buildAddonViews();

    }


    /**
     * Builds all addon controls into one vertical LinearLayout and attaches that layout to the
     * scroll view once, after every group is handled. Groups are processed in order. A group whose
     * select is neither "one" nor "many" adds no views and no entries to addonList.
     */
    private void buildAddonViews() {

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Counts addons across all groups, not groups. Before each add it equals addonList.size(),
        // so add(addonPosition, ...) appends and the id matches the index.
        int addonPosition = 0;

        for (ProductAddonGroup addonGroup : product.getAddon_groups()) {

            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(5, 50, 0, 20);
            TextViewNunitoSemiBold tv = new TextViewNunitoSemiBold(AddonActivity.this);
            tv.setText(addonGroup.getName());
            tv.setLayoutParams(labelParams);
            tv.setTextColor(getResources().getColor(R.color.titleColor));

            // Single choice: the addons go into a RadioGroup, which unchecks the previous button
            // when another is checked. The listener therefore removes the old addon and adds the
            // new one.
            if (addonGroup.getSelect().equals("one")) {

                ProductAddon[] productAddons = addonGroup.getProduct_addon();
                // The body of this loop runs exactly once for each group.
                for (int j = 0; j < 1; j++) {
                    RadioGroup rg = new RadioGroup(this);
                    rg.setOrientation(LinearLayout.VERTICAL);
                    rg.setId(addonPosition+1000);

                        for (int x = 0; x < productAddons.length; x++) {

                            addonList.add(addonPosition, productAddons[x]);
                            RadioButtonRegularNunito rb = new RadioButtonRegularNunito(this);
                            rb.setButtonDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radiobutton_selector));
                            rb.setId(addonPosition);
                            rb.setTextColor(getResources().getColor(R.color.main_color_grey_800));
                            rb.setPadding(15, 15, 15, 15);
                            StringBuilder addonName = new StringBuilder(productAddons[x].getName());
                            String priceText = "";
                            // Only addons with a positive price get the " - add " suffix. For
                            // example, "Cheese" at 1.5 becomes "Cheese - add " + currency + "1.5",
                            // while a free addon shows its name alone.
                            if (productAddons[x].getPrice() > 0f) {
                                priceText = " - add " + AppHelper.getSelectedStore(this).getCurrency() + productAddons[x].getPrice();
                                addonName.append(priceText);
                            }
                            rb.setText(addonName.toString());
                            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    int selId = buttonView.getId();
                                    // Looks the addon up by the button id set above, which is its
                                    // index in addonList.
                                    ProductAddon selAddon = addonList.get(selId);
                                    // The product's selection list is created on the first change
                                    // if the product arrived without one.
                                    if (product.getSelectedAddonItem() == null) {
                                        ArrayList<ProductAddon> selectedAdOns = new ArrayList<>();
                                        product.setSelectedAddonItem(selectedAdOns);
                                    }
                                    if (isChecked) {
                                        product.getSelectedAddonItem().add(selAddon);
                                    } else {
                                        product.getSelectedAddonItem().remove(selAddon);
                                    }
                                    // Recomputed on every change, for checks and unchecks alike.
                                    updateTotalPrice(product);
                                }
                            });
                            rg.addView(rb);
                            // The listener is already set, so checking the first button here adds
                            // that addon to the selection at once. Every "one" group therefore
                            // starts with its first addon chosen and priced.
                            if (x == 0) {
                                rb.setChecked(true);
                            }
                            addonPosition = addonPosition +1;
                        }
                        // The label and the group are added only after all buttons are built,
                        // whereas "many" groups add their label first; either way the label sits
                        // above its controls.
                        layout.addView(tv);
                        layout.addView(rg);
                    }
            }

            // Multiple choice: each addon is an independent checkbox and none starts checked, so
            // these addons count toward the total only when the user ticks them.
            if (addonGroup.getSelect().equals("many")) {

                layout.addView(tv);
                ProductAddon[] productAddons = addonGroup.getProduct_addon();
                for (int x = 0; x < productAddons.length; x++) {
                    addonList.add(addonPosition, productAddons[x]);
                    CheckboxNunitoRoboto cb = new CheckboxNunitoRoboto(AddonActivity.this);
                    cb.setId(addonPosition);
                    cb.setPadding(15, 15, 15, 15);
                    cb.setTextColor(getResources().getColor(R.color.main_color_grey_800));
                    cb.setButtonDrawable(getApplicationContext().getResources().getDrawable(R.drawable.checkbox_selector));

                     StringBuilder addonBuilder = new StringBuilder(productAddons[x].getName());

                    String priceText = "";
                    if (productAddons[x].getPrice() > 0f) {
                        priceText = " - add " + AppHelper.getSelectedStore(this).getCurrency() + productAddons[x].getPrice();
                        addonBuilder.append(priceText);
                    }
                    cb.setText(addonBuilder.toString());
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int selId = buttonView.getId();
                            ProductAddon selAddon = addonList.get(selId);
                            if (product.getSelectedAddonItem() == null) {
                                ArrayList<ProductAddon> selectedAdOns = new ArrayList<>();
                                product.setSelectedAddonItem(selectedAdOns);
                            }
                            if (isChecked) {
                                product.getSelectedAddonItem().add(selAddon);
                            } else {
                                product.getSelectedAddonItem().remove(selAddon);
                            }
                            updateTotalPrice(product);
                        }
                    });
                    addonPosition = addonPosition +1;
                    layout.addView(cb);
                }

            }

        }

        scrollView.addView(layout);

    }

    /**
     * The product total is the selling price plus each chosen addon's price, as the cart prices
     * it. For 12.5 and qty 2 it shows "Total Price " + currency + "12.50 * 2 = " + currency +
     * "25.00". %.2f follows the default locale.
     */
    private void updateTotalPrice(Product selProduct) {
        // The total is rebuilt from the selling price on each call rather than adjusted, so
        // repeated adds and removes do not accumulate. For example, a selling price of 10 with
        // addons of 1.5 and 1 gives 12.5.
        double productTotal = selProduct.getSelling_price();
        if (selProduct.getSelectedAddonItem() != null)
            for (ProductAddon addon : selProduct.getSelectedAddonItem())
                productTotal += addon.getPrice();
        // Stored on the product, so the returned product carries the per-unit price including
        // addons.
        selProduct.setProduct_total(productTotal);

        // The quantity only multiplies the displayed total; product_total stays a per-unit value.
        double totalPrice = selProduct.getProduct_total() * quantity;
        String totalPriceStr = String.format("%.2f", totalPrice);

        String prodTotalStr = String.format("%.2f", selProduct.getProduct_total());
        totalPriceView.setText("Total Price " + AppHelper.getSelectedStore(this).getCurrency() + prodTotalStr + " * " + quantity + " = " + AppHelper.getSelectedStore(this).getCurrency() + totalPriceStr);

    }

}
