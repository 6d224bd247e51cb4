/*
 * Shows banner images in a RecyclerView. setBanners swaps in the list and redraws. Each row
 * inflates the banner layout, and Glide loads the banner's image path into the row's ImageView,
 * showing the blurred logo drawable while it loads.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.model.Banner;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    /**
     * Null until setBanners is called. Until then getItemCount reports 0, so onBindViewHolder is
     * never reached without a list.
     */
    private List<Banner> banners;
    private Context context;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
        // The whole list reference is replaced rather than edited in place, so every row is
        // redrawn.
        notifyDataSetChanged();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.banner_listview, parent, false);
        BannerViewHolder itemViewHolder = new BannerViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        Banner banner = this.banners.get(position);
        Glide.with(this.context).load(banner.getImage_path()).apply( (new RequestOptions()).placeholder(R.drawable.bg_logo_blur)).into(holder.image);
    }

    public int getItemCount() {
        return (this.banners == null ) ? 0 : this.banners.size();
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public BannerViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.img_banner);
        }
    }
}
