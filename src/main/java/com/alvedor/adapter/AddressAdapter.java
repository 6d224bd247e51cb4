/*
 * Binds an array of saved addresses into RecyclerView rows and passes row actions to an
 * AddressListener. Each row shows name and mobile number, the type, and an address line joined
 * from the address, landmark and locality. A tap on the row or on its more button goes through the
 * view holder's onClick to handleClick, with the adapter position at tap time. The listener is set
 * after construction with setListener; the row tap checks it for null, while the popup's edit and
 * delete actions call it directly, so it must be set before the popup is used.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alert.dialog.AlertBuilder;
import com.alert.dialog.ButtonListener;
import com.alert.dialog.Dialog;
import com.alvedor.api.AddressListener;
import com.alvedor.model.Address;
import com.alvedor.util.AppHelper;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    private Context context;
    /**
     * Package-visible and held by reference. Positions index straight into this array, and a null
     * array gives zero rows.
     */
    Address[] addresses;
    private AddressListener listener;

    public AddressAdapter(Context context, Address[] addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public void setListener(AddressListener listener){
        this.listener = listener;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Inflates address_content without attaching it to the parent, because RecyclerView adds the
     * row view itself.
     */
    public AddressViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_content, parent, false);
        AddressViewHolder viewHolder = new AddressViewHolder(view);
        return viewHolder;
    }

    /**
     * Example: address "12 Main St", landmark "Near Park" and a null locality give "12 Main St,
     * Near Park". A null part is skipped, but an empty non-null part still adds ", ".
     */
    public void bindHolder(AddressViewHolder holder, int position) {
        Address address = addresses[position];
        String address_str = address.getAddress();
        // The parts are joined by plain string concatenation, so a null name or mobile number
        // appears as the text null.
        holder.nameText.setText(address.getName() + " - " + address.getMobile_no());
        // A null or blank type shows no type, not the type a reused row showed before.
        if (address.getType() != null && address.getType().trim().length() != 0) {
            holder.typeText.setText(address.getType());
        } else {
            holder.typeText.setText("");
        }
        if (address.getLandmark() != null) {
            address_str += ", " + address.getLandmark();
        }
        if (address.getLocality() != null) {
            address_str += ", " + address.getLocality();
        }

        holder.addressText.setText(address_str);

        AppHelper.getAddress(context);
    }

    @Override
    public int getItemCount() {
        return addresses == null ? 0 : addresses.length;
    }

    /**
     * Holds one row's views. The row layout and moreButton share this holder as their click
     * listener, so handleClick tells the two apart by the view that was clicked.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView typeText, nameText, addressText;
        ImageView moreButton;
        LinearLayout layout;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.typeText = (TextView) itemView.findViewById(R.id.contact_type);
            this.nameText = (TextView) itemView.findViewById(R.id.contact_name);
            this.addressText = (TextView) itemView.findViewById(R.id.contact_address);

            this.layout = (LinearLayout) itemView.findViewById(R.id.addressLayout);
            this.layout.setOnClickListener(this);

            this.moreButton = (ImageView) itemView.findViewById(R.id.content_more);
            this.moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at the moment of the click, not the
            // position it was bound at.
            handleClick(this, getAdapterPosition(), v);
        }
    }

    /**
     * position indexes the addresses array directly, so it must lie within the current array.
     */
    public void handleClick(AddressViewHolder holder, int position, View view){
        final Address address = addresses[position];

        // Only the more button is an ImageView here, so it opens the edit/delete popup; a tap on
        // the row layout sends the address to listener.selectAddress when a listener is set.
        if (view instanceof ImageView) {
            // The popup is anchored on this holder's more button, so it opens beside the row that
            // was tapped.
            PopupMenu popup = new PopupMenu(context, holder.moreButton);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.address_more_popup, popup.getMenu());
            //adding click listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.address_edit:
                            listener.editAddress(address);
                            break;
                        case R.id.address_delete:
                            // Delete asks for confirmation, and only the "Yes" handler passes
                            // address.getId() to listener.deleteAddress.
                            new AlertBuilder(context)
                                    .setTitle("Delete Address!")
                                    .setMessage("Would you like to delete this address?")
                                    .setCancelable(true)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("Yes", new ButtonListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            listener.deleteAddress(address.getId());
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("No", new ButtonListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            break;
                    }
                    // Returning false reports the menu item as not consumed by this listener.
                    return false;
                }
            });
            popup.show();//showing popup menu
        } else{
            if(listener != null)
                listener.selectAddress(address);
        }
    }
}
