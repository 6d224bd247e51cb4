/*
 * Shows an array of strings as a simple list, each string in the txt_name text view of a freshly
 * inflated popular-search row.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.apps149.johnnypizza.R;

public class PopularSearchAdapter extends ArrayAdapter<String> {

    private String[] items;

    public PopularSearchAdapter(Context context, String[] items) {
        // The same array goes to ArrayAdapter, which supplies the row count, and is kept here for
        // getView.
        super(context, R.layout.list_item_popular_searches, items);
        this.items = items;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = items[position];
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated on every call and convertView is not reused.
        View rowView = layoutInflater.inflate(R.layout.list_item_popular_searches, parent, false);

        TextView txtTitle = rowView.findViewById(R.id.txt_name);
        txtTitle.setText(item);
        return rowView;
    }
}
