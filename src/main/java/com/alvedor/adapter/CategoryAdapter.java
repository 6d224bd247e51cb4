/*
 * Lists categories as cards with a title, a subtitle and a Glide-loaded thumbnail, and turns a tap
 * on a card into a fragment switch. setCategories replaces the array and redraws. Each view holder
 * listens for clicks on its whole row and passes its adapter position to openCategory.
 * openCategory casts the adapter's context to MainActivity and replaces the content of its
 * frameLayout. It adds the step to the back stack, so Back returns to the category list.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.activities.MainActivity;
import com.alvedor.fragments.ProductsFragment;
import com.alvedor.fragments.SubcategoryFragment;
import com.alvedor.model.Category;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;
    /**
     * Null until setCategories runs; getItemCount reports 0 meanwhile.
     */
    private Category[] categories;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.category_item, parent, false);
        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(view);

        return categoryViewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category category = this.categories[position];

        holder.title.setText(category.getTitle());
        holder.subtitle.setText(category.getSubtitle());

        // The blurred logo drawable is shown as a placeholder until the image path has loaded.
        Glide.with(this.context).load(category.getImage_path()).apply( (new RequestOptions()).placeholder(R.drawable.bg_logo_blur)).into(holder.thumbnail);
    }

    public int getItemCount() {
        return (this.categories == null) ? 0 : this.categories.length;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView subtitle;
        ImageView thumbnail;

        public CategoryViewHolder(View view) {
            super(view);
            this.title = (TextView)view.findViewById(R.id.txt_title);
            this.subtitle = (TextView)view.findViewById(R.id.txt_subtitle);
            this.thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);

            // The listener is set once per holder, at creation. onClick reads getAdapterPosition
            // at tap time, so a recycled holder opens the category it currently shows.
            view.setOnClickListener(this);
        }

        public void onClick(View view) {
            openCategory(getAdapterPosition());
        }
    }

    // Opens the subcategory list when the category has subcategories, otherwise its product list.
    public void openCategory(int position) {
        Category category = this.categories[position];
        // A null subcategory array and an empty one both take the product branch. For example, a
        // category with 3 subcategories opens SubcategoryFragment, and one with none opens
        // ProductsFragment.
        if (category.getSubcategories() != null && category.getSubcategories().length > 0) {
            Fragment fragment = new SubcategoryFragment();
            FragmentTransaction fragmentTransaction = ((MainActivity) this.context).getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            // Both fragments get the same two arguments, under "category_id" and "category_name".
            // Only the fragment class and its tag ("subcategory" or "productlist") differ.
            bundle.putInt("category_id", category.getId());
            bundle.putString("category_name", category.getTitle());
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frameLayout, fragment, "subcategory").addToBackStack(null).commit();
        } else {
            Fragment fragment = new ProductsFragment();
            FragmentTransaction fragmentTransaction = ((MainActivity) this.context).getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", category.getId());
            bundle.putString("category_name", category.getTitle());
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frameLayout, fragment, "productlist").addToBackStack(null).commit();
        }
    }
}
