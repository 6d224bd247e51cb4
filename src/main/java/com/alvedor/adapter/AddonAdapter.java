/*
 * Shows one addon group as a list. Adapter position 0 is a header with the group's name and
 * description, and each later position p shows addon p-1 of the group. The group's select value
 * picks the control: "one" uses radio buttons tracked by selectedPosition, and "many" uses
 * checkboxes tracked in checkedAddons. Every check, uncheck and quantity change is reported to the
 * AddonListener given at construction. A checked addon whose quantity can change also shows plus
 * and minus controls. In single-choice mode a check redraws all rows, so the binding code, not the
 * button, decides which row stays checked.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.model.ProductAddon;
import com.alvedor.model.ProductAddonGroup;
import com.alvedor.util.AppHelper;

import java.util.ArrayList;

public class AddonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for addon rows; the header uses TYPE_HEADER, and getItemViewType picks between
     * them by position alone.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    private Context context;
    ProductAddonGroup productAddonGroup;
    AddonListener listener;
    String currency;
    RecyclerView recyclerView;
    // adapter position of the checked option when only one may be chosen
    public int selectedPosition = 1;
    // addons checked when several may be chosen
    ArrayList<ProductAddon> checkedAddons = new ArrayList<>();


    // data is passed into the constructor
    public AddonAdapter(Context context,ProductAddonGroup productAddonGroup,AddonListener listener) {
        this.context = context;
        this.productAddonGroup = productAddonGroup;
        this.listener=listener;
        // Reads the selected store's currency once, when the adapter is built.
        currency = AppHelper.getSelectedStore(context ).getCurrency();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the radio-button handler can ask whether the list is in the middle of a layout
        // before it asks for a full redraw.
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Note that unlike in ListView adapters, types don't have to be contiguous
        if(isHeader(position)){
            return TYPE_HEADER;
        }else
            return TYPE_ITEM;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addon_listview, parent, false);
            return new AddonItemViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addon_header, parent, false);
            return new AddonHeaderViewHolder(view);
        }
        // Any view type other than TYPE_ITEM or TYPE_HEADER ends here, since getItemViewType only
        // returns those two.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }


    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof AddonHeaderViewHolder){
            AddonHeaderViewHolder addonHeaderViewHolder = (AddonHeaderViewHolder)holder;
            addonHeaderViewHolder.titleText.setText(productAddonGroup.getName());
            addonHeaderViewHolder.descriptionText.setText(productAddonGroup.getDescription());
        }else if(holder instanceof AddonItemViewHolder){

            // position 0 is the group header
            final ProductAddon addon = productAddonGroup.getProduct_addon()[position-1];

            // The select value is compared without regard to case. A value other than "one" or
            // "many" makes neither control visible in this method.
            if(productAddonGroup.getSelect().equalsIgnoreCase("one")) {
                final AddonItemViewHolder itemViewHolder = (AddonItemViewHolder) holder;
                itemViewHolder.radioButton.setVisibility(View.VISIBLE);
                ((AddonItemViewHolder) holder).radioButton.setText(addon.getName());
                // An addon priced above zero gets " - add " followed by the store currency and its
                // price appended to its name. Zero or negative prices show the name alone.
                if (productAddonGroup.getProduct_addon()[position-1].getPrice() > 0) {
                    ((AddonItemViewHolder) holder).radioButton.setText(addon.getName() + " - add " + AppHelper.getSelectedStore(context).getCurrency() + productAddonGroup.getProduct_addon()[position-1].getPrice());
                }
                ((AddonItemViewHolder) holder).radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            // In single-choice mode the boolean returned by onAddonSelected is
                            // ignored; the row becomes the selected one whatever the listener
                            // answers.
                            listener.onAddonSelected(compoundButton, productAddonGroup, addon);
                            selectedPosition = holder.getAdapterPosition();
                            if (addon.getChangeable_qty() == 1) {
                                ((AddonItemViewHolder) holder).qtyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ((AddonItemViewHolder) holder).quantityText.setText("1");
                            ((AddonItemViewHolder) holder).qtyLayout.setVisibility(View.GONE);
                            // Unchecking resets the shown quantity to 1 and hides the controls
                            // before the removal is reported.
                            listener.onAddonRemoved(addon);
                        }
                        // The redraw is skipped while recyclerView is null, i.e. before
                        // attachment, and whenever isComputingLayout() returns true.
                        if (recyclerView != null && !recyclerView.isComputingLayout()) {
                            // A full redraw rebinds every row, and the selectedPosition test below
                            // then unchecks whichever radio row was chosen before. RecyclerView
                            // throws if this call comes during layout, which is why it is guarded.
                            notifyDataSetChanged();
                        }
                    }
                });
                // The checked state comes from selectedPosition alone. With the initial value 1,
                // the first addon (position 1) starts checked.
                if (selectedPosition == holder.getAdapterPosition()) {
                    itemViewHolder.radioButton.setChecked(true);
                } else {
                    itemViewHolder.radioButton.setChecked(false);
                    // Every bind of a row that is not selected reports its addon as removed, so
                    // the listener can receive the same removal many times and must tolerate that.
                    listener.onAddonRemoved(addon);
                }
            }else if(productAddonGroup.getSelect().equalsIgnoreCase("many")){
                final AddonItemViewHolder itemViewHolder = (AddonItemViewHolder) holder;
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                ((AddonItemViewHolder)holder).checkBox.setText(addon.getName());
                // A reused holder may still show another addon's check: the check is set from
                // checkedAddons while no listener is attached, so nothing is reported.
                itemViewHolder.checkBox.setOnCheckedChangeListener(null);
                itemViewHolder.checkBox.setChecked(checkedAddons.contains(addon));
                ((AddonItemViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Only when the listener returns true is the addon recorded. After a
                            // false, the next bind of this row reads checkedAddons and shows it
                            // unchecked.
                            boolean result = listener.onAddonSelected(buttonView, productAddonGroup, addon);
                            if (result) {
                                checkedAddons.add(addon);
                                if(addon.getChangeable_qty() == 1) {
                                    ((AddonItemViewHolder) holder).qtyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // ArrayList.remove(Object) matches by equals and drops only the first
                            // match; removing an addon that was never recorded changes nothing.
                            checkedAddons.remove(addon);
                            ((AddonItemViewHolder) holder).quantityText.setText("1");
                            ((AddonItemViewHolder) holder).qtyLayout.setVisibility(View.GONE);
                            listener.onAddonRemoved(addon);
                        }
                    }
                });
                if (productAddonGroup.getProduct_addon()[position-1].getPrice() > 0) {
                    ((AddonItemViewHolder) holder).checkBox.setText(addon.getName() + " - add " + AppHelper.getSelectedStore(context).getCurrency() + productAddonGroup.getProduct_addon()[position-1].getPrice());
                }
            }

            // A reused holder may still show another addon's quantity: the controls show only for
            // a checked addon whose quantity can change, with that addon's quantity.
            boolean checked = ((AddonItemViewHolder) holder).checkBox.isChecked() || ((AddonItemViewHolder) holder).radioButton.isChecked();
            ((AddonItemViewHolder) holder).qtyLayout.setVisibility(checked && addon.getChangeable_qty() == 1 ? View.VISIBLE : View.GONE);
            ((AddonItemViewHolder) holder).quantityText.setText(checked ? String.valueOf(addon.getQty()) : "1");

            ((AddonItemViewHolder) holder).plusButton.setOnClickListener(new View.OnClickListener() {
                // Plus reads the number currently shown, adds 1, writes it back and reports the
                // new value; for example "2" becomes "3" and onAddonQuantityChanged(addon, 3) is
                // called.
                @Override
                public void onClick(View view) {
                    ((AddonItemViewHolder) holder).quantityText.setText(String.valueOf(Integer.parseInt(((AddonItemViewHolder) holder).quantityText.getText().toString())+1));
                    listener.onAddonQuantityChanged(addon,Integer.parseInt(((AddonItemViewHolder) holder).quantityText.getText().toString()));
                }
            });

            ((AddonItemViewHolder) holder).minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Minus acts only above 1, so these buttons never take the quantity below 1;
                    // for example "2" becomes "1" and is reported, while a further tap on "1" does
                    // nothing.
                    if(Integer.parseInt(((AddonItemViewHolder) holder).quantityText.getText().toString()) > 1){
                        ((AddonItemViewHolder) holder).quantityText.setText(String.valueOf(Integer.parseInt(((AddonItemViewHolder) holder).quantityText.getText().toString())-1));
                        listener.onAddonQuantityChanged(addon,Integer.parseInt(((AddonItemViewHolder) holder).quantityText.getText().toString()));
                    }

                }
            });

        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One extra row for the header; a group with 3 addons gives 4 rows, and addon index 2 sits
        // at position 3.
        return productAddonGroup.getProduct_addon().length+1;
    }

    private boolean isHeader(int position) {
        return position==0;
    }

    /**
     * Header row views, filled from the group's name and description.
     */
    class AddonHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView descriptionText;
        public AddonHeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txt_addongroup);
            descriptionText = (TextView) itemView.findViewById(R.id.txt_description);
        }
    }
    /**
     * Addon row views. Each row holds both a checkbox and a radio button, and binding makes the
     * one matching the group's select mode visible.
     */
    public class AddonItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout qtyLayout;
        CheckBox checkBox;
        RadioButton radioButton;
        TextView plusButton,minusButton;
        TextView quantityText;

        public AddonItemViewHolder(View itemView) {
            super(itemView);
            qtyLayout = (LinearLayout)itemView.findViewById(R.id.layoutQtyButton);
            checkBox = (CheckBox)itemView.findViewById(R.id.addon_checkbox);
            radioButton = (RadioButton)itemView.findViewById(R.id.addon_radio);
            minusButton = (TextView)itemView.findViewById(R.id.item_minus_button);
            plusButton = (TextView)itemView.findViewById(R.id.item_plus_button);
            quantityText = (TextView)itemView.findViewById(R.id.item_quantity_selected);
        }
    }
    /**
     * Callbacks to the screen that owns the adapter. onAddonSelected's result is only used in
     * "many" mode, to decide whether the addon counts as checked.
     */
    public interface AddonListener {
        boolean onAddonSelected(CompoundButton buttonView, ProductAddonGroup productAddonGroup, ProductAddon productAddon);
        void onAddonRemoved(ProductAddon productAddon);
        void onAddonQuantityChanged(ProductAddon productAddon,int quantity);
    }


}
