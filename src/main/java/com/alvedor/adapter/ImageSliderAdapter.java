/*
 * Shows a row of remote images as swipeable pages. Each page is built from one layout, and Glide
 * fills its image from the URL at that index. Pages are added to the pager's container on creation
 * and removed on destruction. The inflated page view itself serves as the page key.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageSliderAdapter extends PagerAdapter {
   private final Context context;
   private final String[] imageUrls;

   public ImageSliderAdapter(Context context, String[] imageUrls) {
      this.context = context;
      this.imageUrls = imageUrls;
   }

   @Override
   public int getCount() {
      return this.imageUrls.length;
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      // The cast requires the root of the page layout to be a RelativeLayout; any other root type
      // throws here.
      return view == ((RelativeLayout) object);
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {

      //inflate layout for each item of viewPager
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      // The view is inflated without attaching it so that it can be added by hand below, as the
      // pager requires.
      View view = layoutInflater.inflate(R.layout.reservation_image_slider_view, container, false);
      ImageView imageView = view.findViewById(R.id.image);
      //set Image
      Glide.with(context).load(this.imageUrls[position])
         .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur))
         .thumbnail(0.7f)
         .into(imageView);
      container.addView(view);
      return view;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      // Uses the same RelativeLayout cast as isViewFromObject.
      container.removeView((RelativeLayout) object);
   }


}
