/*
 * Lists offers as cards built from message_layout, each showing a title, a description, an offer
 * image and a store logo. The logo comes from the stores saved through AppHelper, matched on the
 * offer's store id. When showStores is set, tapping a card saves the matching store through
 * AppHelper and then starts MainActivity.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.activities.MainActivity;
import com.alvedor.model.Offer;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;

public class OfferAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * May be null; getItemCount then reports no rows.
     */
    Offer[] offers;
    /**
     * Read only when a holder is built, so a later change affects only holders created after it.
     */
    boolean showStores;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindOffer((OfferViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createOfferViewHolder(viewGroup, viewType);
    }


    public OfferAdapter(Context context, Offer[] offers, boolean showStore) {
        this.context = context;
        this.offers = offers;
        this.showStores = showStore;
    }

    public OfferViewHolder createOfferViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored, so every row uses message_layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_layout, viewGroup, false);

        return new OfferViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // An empty or null array gives an empty list.
        return offers == null ? 0 : offers.length;
    }

    public void bindOffer(OfferViewHolder holder, int position) {
        Offer offer = offers[position];

        holder.descriptionText.setText(offer.getDescription());
        holder.titleText.setText(offer.getTitle());

        // When there is no image, the placeholder drawable itself is loaded, so a recycled card
        // does not keep the previous offer's picture.
        if (offer.getImage() != null) {
            Glide.with(context).load(offer.getImage())
                    .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur)).into(holder.offerImage);
        } else {
            Glide.with(context).load(R.drawable.bg_logo_blur).into(holder.offerImage);
        }
        // Takes the first saved store whose id equals the offer's store id. If no store matches,
        // or none are saved, storeImage is not touched in this bind.
        if (AppHelper.getStores(context) != null && AppHelper.getStores(context).length > 0) {
            for (Store store : AppHelper.getStores(context)) {
                if (store.getId() == offer.getStore_id()) {
                    if (store.getImage_path() != null) {
                        Glide.with(context).load(store.getImage_path())
                                .apply(new RequestOptions().placeholder(R.drawable.logo)).into(holder.storeImage);
                    } else {
                        Glide.with(context).load(R.drawable.logo).into(holder.storeImage);
                    }
                    break;
                }
            }
        }
    }

    class OfferViewHolder extends RecyclerView.ViewHolder  {
        ImageView offerImage;
        ImageView storeImage;
        TextView titleText,descriptionText;
        public OfferViewHolder(@NonNull View itemView) {
            super(itemView);
            // message_layout must contain the image id along with img_store,
            // txt_title and txt_description.
            offerImage=itemView.findViewById(R.id.image);
            storeImage=itemView.findViewById(R.id.img_store);
            titleText=itemView.findViewById(R.id.txt_title);
            descriptionText=itemView.findViewById(R.id.txt_description);

            if (showStores) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The offer is looked up at tap time through getAdapterPosition, so it
                        // follows the row's current place in the list.
                        Store[] allStores = AppHelper.getStores(context);
                        Store store = null;
                        // With no stores saved nothing can match, and the tap does nothing.
                        if (allStores == null) {
                            return;
                        }
                        for (Store s : allStores) {
                            if (s.getId() == offers[getAdapterPosition()].getStore_id()) {
                                store = s;
                                break;
                            }
                        }

                        // With no matching store the tap does nothing. Otherwise the store is
                        // saved first and MainActivity is started after it.
                        if (store != null) {
                            AppHelper.saveStore(context, store);
                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }
}
