package com.alvedor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
        return (long) position;
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the Brand.
        return Integer.valueOf(position);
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
}
