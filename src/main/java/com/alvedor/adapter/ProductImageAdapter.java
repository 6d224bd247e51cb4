/*
 * Fills a list of product thumbnails from ProductImage paths. Tapping a thumbnail loads the same
 * path into a preview ImageView supplied by the caller, so every row writes to that one shared
 * view. Glide loads both the thumbnail and the preview, with the same blurred-logo placeholder.
 */
package com.alvedor.adapter;

import android.content.Context;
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
import com.alvedor.model.ProductImage;

import java.util.List;

public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.ProductImageHolder> {
   private final List<ProductImage> productImages;
   private Context context = null;
   private RecyclerView recyclerView;
   /**
    * This view is owned by the caller and is not part of any row, so it shows the last tapped
    * image until it is tapped again.
    */
   private ImageView previewImage;


   public ProductImageAdapter(Context context, List<ProductImage> productImages, ImageView previewImage) {
      this.productImages = productImages;
      this.context = context;
      this.previewImage = previewImage;
   }

   @NonNull
   @Override
   public ProductImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_image_list_view, parent, false);
      final ProductImageHolder viewHolder = new ProductImageHolder(itemView);
      // Searches the parent's subtree for the list view each time a holder is created, and keeps
      // the latest result.
      recyclerView = parent.findViewById(R.id.image_recycler_view);
      return viewHolder;
   }

   @Override
   public void onBindViewHolder(@NonNull ProductImageHolder holder, int position) {
      // The item is final so the click listener captures the image bound at this position. A later
      // rebind replaces the listener, so a recycled row never previews an old image.
      final ProductImage image = productImages.get(position);

      holder.foodImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // show the tapped image in the large preview
            Glide.with(context).load(image.getImage_path())
               .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur))
               .into(previewImage);
         }
      });
      Glide.with(context).load(image.getImage_path())
         .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur))
         .into(holder.foodImage);
   }


   @Override
   public int getItemCount() {
      return productImages.size();
   }

   public class ProductImageHolder extends RecyclerView.ViewHolder {
      final TextView foodName;
      final ImageView foodImage;

      public ProductImageHolder(@NonNull View itemView) {
         super(itemView);
         // Both views are looked up, but only the image is filled during binding.
         foodName = itemView.findViewById(R.id.food_name);
         foodImage = itemView.findViewById(R.id.food_image);

      }


   }
}
