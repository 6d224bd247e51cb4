/*
 * Builds one row per store for a list backed by ArrayAdapter. getView inflates a new row on every
 * call and fills in the name, an optional description and a comma-joined address. It then loads
 * the store image with Glide, or a default store drawable when there is no image path.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.model.Store;

import java.util.List;

public class StoreListAdapter extends ArrayAdapter<Store> {
    private Context context;

    public StoreListAdapter(Context context, List<Store> stores) {
        // The layout resource passed is 0 because getView inflates its own row, so ArrayAdapter's
        // default row creation is never used.
        super(context, 0, stores);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Store store = getItem(position);
        // Inflate a new row view
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.store_chooser_list, parent, false);

        // Lookup view for data population
        TextView nameView = (TextView)rowView.findViewById(R.id.txt_name);
        TextView descriptionView = (TextView)rowView.findViewById(R.id.txt_description);
        TextView addressView = (TextView)rowView.findViewById(R.id.txt_address);
        // Populate the data into the template view using the data object
        nameView.setText(store.getName());
        // When the description is null, the view keeps the text it was inflated with.
        if(store.getDescription() != null) {
            descriptionView.setText(store.getDescription());
        }

        // Starts from the street address, if there is one, and appends ", city" and ", state" for
        // each one that is non-null. For example, "12 Main St", "Springfield" and "IL" give "12
        // Main St, Springfield, IL".
        String address = "";
        if(store.getAddress() != null) {
            address = store.getAddress();
        }

        if(store.getCity() != null) {
            address = address + ", " + store.getCity();
        }

        if(store.getState() != null) {
            address = address + ", " + store.getState();
        }

        addressView.setText(address);
        ImageView storeImage = (ImageView)rowView.findViewById(R.id.img_store);
        // Without an image path, the default store drawable is loaded and is also set as the
        // placeholder.
        if(store.getImage_path() != null) {
            Glide.with(this.context).load(store.getImage_path()).apply(new RequestOptions()).into(storeImage);
        } else {
            Glide.with(this.context).load(this.context.getResources().getDrawable(R.drawable.ic_store_default)).apply(new RequestOptions().placeholder(R.drawable.ic_store_default)).into(storeImage);
        }

        // Return the completed view to render on screen
        return rowView;
    }

}
