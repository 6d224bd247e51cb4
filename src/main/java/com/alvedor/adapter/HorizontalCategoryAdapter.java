/*
 * Shows categories as a horizontal strip of image-and-name items and opens a category when its
 * item is tapped. The list is fixed at construction and read on each bind. Outside MainActivity,
 * the tap handler starts an activity and passes either the subcategory array or the category id as
 * an intent extra. Inside MainActivity, it replaces the content of frameLayout with a subcategory
 * or product fragment and adds the step to the back stack. In both cases, a category with at least
 * one subcategory goes to the subcategory view and any other goes to its products.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.ProductListActivity;
import com.alvedor.activities.SubcategoriesActivity;
import com.alvedor.fragments.ProductsFragment;
import com.alvedor.fragments.SubcategoryFragment;
import com.alvedor.model.Category;

import java.util.List;

public class HorizontalCategoryAdapter extends RecyclerView.Adapter<HorizontalCategoryAdapter.HorizontalCategoryViewHolder> {
    /**
     * getItemCount calls size() on it directly, so the constructor must receive a non-null list.
     */
    private final List<Category> categories;
    private final HorizontalCategoryCallback callback;
    private Context context = null;
    private RecyclerView recyclerView;

    public interface HorizontalCategoryCallback {
    }

    public class HorizontalCategoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        public HorizontalCategoryViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.food_name);
            this.image = (ImageView) itemView.findViewById(R.id.food_image);
        }
    }

    public HorizontalCategoryAdapter(Context context, List<Category> categories, HorizontalCategoryCallback callback) {
        this.categories = categories;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public HorizontalCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.food_item, parent, false);
        HorizontalCategoryViewHolder itemViewHolder = new HorizontalCategoryViewHolder(view);
        this.recyclerView = (RecyclerView) parent.findViewById(R.id.horizontal_recycler_view);

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(HorizontalCategoryViewHolder holder, int position) {
        Category category = categories.get(position);

        // Falls back to the app logo when the category has no image.
        if (category.getImage_path() != null) {
            // skipMemoryCache(true) keeps Glide from serving or storing this image in its memory
            // cache, so each bind loads it again.
            Glide.with(this.context).load(category.getImage_path()).skipMemoryCache(true).apply(new RequestOptions()).into(holder.image);
        } else {
            Glide.with(this.context).load(R.drawable.bg_logo_blur).skipMemoryCache(true).apply((new RequestOptions())).into(holder.image);
        }


        holder.name.setText(category.getTitle());

        // A new listener is set on every bind and captures this row's category, so a recycled item
        // opens the category it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Off MainActivity (CatalogActivity's strip) the activities that show the same
                // open instead of its fragments.
                if (!(context instanceof MainActivity)) {
                    // For example, a category with 2 subcategories sends them under
                    // "subcategories" to SubcategoriesActivity. A category with a null or empty
                    // array sends only its id, under "category_id", to ProductListActivity.
                    context.startActivity(category.getSubcategories() != null && category.getSubcategories().length > 0
                            ? new Intent(context, SubcategoriesActivity.class).putExtra("subcategories", category.getSubcategories())
                            : new Intent(context, ProductListActivity.class).putExtra("category_id", category.getId()));
                    return;
                }
                if (category.getSubcategories() != null && category.getSubcategories().length > 0) {
                    Fragment fragment = new SubcategoryFragment();
                    FragmentTransaction fragmentTransaction = ((MainActivity) HorizontalCategoryAdapter.this.context).getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category_id", category.getId());
                    bundle.putString("category_name", category.getTitle());
                    // Only this branch passes the subcategory array, as a parcelable array, next
                    // to the id and name that both branches send.
                    bundle.putParcelableArray("subcategories", category.getSubcategories());
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frameLayout, fragment, "subcategory").addToBackStack(null).commit();
                } else {
                    Fragment fragment = new ProductsFragment();
                    // The cast to FragmentActivity, like the MainActivity cast above, can only be
                    // reached after the instanceof MainActivity check has passed.
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) HorizontalCategoryAdapter.this.context).getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category_id", category.getId());
                    bundle.putString("category_name", category.getTitle());
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frameLayout, fragment, "productlist").addToBackStack(null).commit();
                }
            }
        });
    }

    public int getItemCount() {
        return categories.size();
    }
}
