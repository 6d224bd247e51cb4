/*
 * Shows offer banners as pager pages at the default full width, with no click handling. Each page
 * inflates home_offer_item and loads its offer image with Glide.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.model.Offer;

public class OfferPagerAdapter extends PagerAdapter {

    private final Context context;
    private final Offer[] offers;

    public OfferPagerAdapter(Context context, Offer[] offers) {
        this.context = context;
        this.offers = offers;
    }

    @Override
    public int getCount() {
        // offers must be non-null here.
        return offers.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // A page matches only the root view instantiateItem returned for it. The cast here and the
        // one in destroyItem require that root to be a RelativeLayout.
        return view == ((RelativeLayout) o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        view = LayoutInflater.from(context)
                .inflate(R.layout.home_offer_item, container, false);
        ImageView imageView = view.findViewById(R.id.imageView);

        // bg_logo_blur shows until the load ends. A copy at half the target size is shown first.
        Glide.with(context).load(offers[position].getImage_path())
                .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur)).thumbnail(0.5f).into(imageView);

        // The adapter adds the page to the container itself, and destroyItem removes it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }
}
