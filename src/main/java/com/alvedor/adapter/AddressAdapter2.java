/*
 * Shows an array of addresses in a RecyclerView and turns taps on its rows into AddressListener
 * calls. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder, which
 * inflate a row and fill in its contact line, type and joined address text. Each holder listens on
 * both the row layout and the more button, and it passes the tapped view and the adapter position
 * to handleItemClick. The more button opens a popup menu. Its delete entry asks for confirmation
 * and then calls deleteAddress, and its edit entry calls editAddress. The listener is supplied
 * after construction through setCallback.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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

public class AddressAdapter2 extends RecyclerView.Adapter {
    /**
     * Backs the list. getItemCount reports its length, or zero while it is null.
     */
    Address[] addresses;

    private Context context;
    /**
     * Receives select, edit and delete requests. It is null until setCallback is called.
     */
    private AddressListener callback;

    public AddressAdapter2(Context context, Address[] addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public void setCallback(AddressListener callback) {
        this.callback = callback;
    }

    public AddressViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates the row without attaching it to parent, because RecyclerView attaches rows
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_content, parent, false);
        return new AddressViewHolder(view);
    }

    /**
     * The contact line reads "name - mobile". The address line starts with getAddress() and
     * appends ", landmark" and ", locality" for each one that is non-null. For example, address
     * "12 Main St" with a null landmark and locality "Old Town" shows "12 Main St, Old Town".
     */
    public void bindHolder(AddressViewHolder holder, int position) {
        Address address = this.addresses[position];
        String text = address.getAddress();
        holder.nameView.setText(address.getName() + " - " + address.getMobile_no());
        // The type is written only when it holds something other than whitespace.
        if(address.getType() != null && address.getType().trim().length() != 0 ) {
            holder.typeView.setText(address.getType());
        }

        if(address.getLandmark() != null) {
            text = text + ", " + address.getLandmark();
        }

        if(address.getLocality() != null) {
            text = text + ", " + address.getLocality();
        }

        holder.addressView.setText(text);
        AppHelper.getAddress(this.context);
    }

    public int getItemCount() {
        return this.addresses == null?0:this.addresses.length;
    }

    /**
     * ImageView clicks open the popup menu. Any other registered view (the row layout) goes to
     * selectAddress, but only when a callback is set.
     */
    public void handleItemClick(final AddressAdapter2.AddressViewHolder holder, int position, final View clickedView) {
        // The position comes from getAdapterPosition in the holder's onClick.
        final Address address = this.addresses[position];
        // The more button is the only ImageView the holder registers, so this test tells it apart
        // from the row layout.
        if(clickedView instanceof ImageView) {
            // Anchoring to the holder's more button opens the menu beside the tapped row.
            final PopupMenu popupMenu = new PopupMenu(this.context, holder.moreButton);
            popupMenu.getMenuInflater().inflate(R.menu.address_more_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch(item.getItemId()) {
                        case R.id.address_delete:
                            AlertBuilder dialogBuilder = new AlertBuilder(AddressAdapter2.this.context);
                            // Selecting Yes passes the address id to deleteAddress; both buttons
                            // dismiss the dialog.
                            dialogBuilder.setTitle("Delete Address!").setMessage("Would you like to delete this address?").setCancelable(true).setCanceledOnTouchOutside(false).setPositiveButton("Yes", new ButtonListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    AddressAdapter2.this.callback.deleteAddress(address.getId());
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("No", new ButtonListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                            break;
                        case R.id.address_edit:
                            // Edit passes the whole Address object, while delete passes only its
                            // id.
                            AddressAdapter2.this.callback.editAddress(address);
                            break;
                        default:
                            break;
                    }
                    // Returning false tells PopupMenu that the item was not consumed. The chosen
                    // action has already run by this point.
                    return false;
                }
            });
            popupMenu.show();
        } else if(AddressAdapter2.this.callback != null) {
            AddressAdapter2.this.callback.selectAddress(address);
        }

    }

    /**
     * The cast holds because createHolder only ever builds AddressViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((AddressViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * Acts as the click listener for its own row layout and more button, so a single onClick
     * serves both views.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout addressLayout;
        TextView addressView;
        TextView nameView;
        TextView typeView;
        ImageView moreButton;

        public AddressViewHolder(View view) {
            super(view);
            this.typeView = (TextView)view.findViewById(R.id.contact_type);
            this.nameView = (TextView)view.findViewById(R.id.contact_name);
            this.addressView = (TextView)view.findViewById(R.id.contact_address);
            this.addressLayout = (LinearLayout)view.findViewById(R.id.addressLayout);
            this.addressLayout.setOnClickListener(this);
            this.moreButton = (ImageView)view.findViewById(R.id.content_more);
            this.moreButton.setOnClickListener(this);
        }

        public void onClick(View view) {
            // Passes the tapped view along so that handleItemClick can choose between the menu and
            // selection.
            AddressAdapter2.this.handleItemClick(this, this.getAdapterPosition(), view);
        }
    }
}
