package com.alvedor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.apps149.johnnypizza.R;
import com.alvedor.model.Brand;

import java.util.List;

/**
 * Brand checkbox list, where selectedIds decides which boxes start checked.
 */
public class BrandFilterAdapter extends BaseAdapter {
    Brand[] brands;
    private Context context;
    private List<Integer> selectedIds;

    public BrandFilterAdapter(Context context) {
        this.context = context;
    }

    public void setBrandsWithSelection(Brand[] list, List<Integer> selectedIds) {
        this.brands = list;
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.brands == null ? 0 : this.brands.length;
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the Brand.
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        Brand brand = brands[position];
        // A fresh row is inflated on every call, and the passed-in recycled view is ignored.
        View itemView = View.inflate(this.context, R.layout.list_item_brand_filter, null);
        ((TextView) itemView.findViewById(R.id.txt_brand_name)).setText(brand.getName());
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_brand);
        // With no selection list, the checkbox keeps its layout default.
        if (this.selectedIds != null) {
            checkBox.setChecked(this.selectedIds.contains(brand.getId()));
        }
        return itemView;
    }

    /** Row clicks of the brand list: the row's box is toggled by hand, and ids follows its new state. */
    public AdapterView.OnItemClickListener ticksInto(final List<Integer> ids) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes brands, the array this adapter shows.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_brand);
                checkBox.setChecked(!checkBox.isChecked());
                if (checkBox.isChecked()) {
                    // If selected, add the brand id to the list of selected brands
                    ids.add(brands[position].getId());
                } else {
                    // Otherwise, if the brand id is in the list, remove it
                    if (ids.contains(brands[position].getId())) {
                        // indexOf gives an int, so this is remove(int) and drops exactly one
                        // entry. If an id was added twice, one copy stays.
                        ids.remove(
                                ids.indexOf(brands[position].getId())
                        );
                    }
                }
            }
        };
    }
}
