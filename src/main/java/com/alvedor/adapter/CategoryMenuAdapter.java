/*
 * Lists categories as menu rows showing each category's title and how many products it holds.
 * setCategories replaces the array and redraws. onBindViewHolder casts the generic holder back to
 * the private holder type and hands it to bindHolder.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.model.Category;

public class CategoryMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Public, so callers can read the array shown. Assigning it directly skips the
     * notifyDataSetChanged that setCategories makes.
     */
    public Category[] categories;

    public CategoryMenuAdapter(Context context) {
        this.context = context;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.category_menu_item,parent,false);
        return new CategoryMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only CategoryMenuViewHolder and there
        // are no view types.
        CategoryMenuViewHolder catHolder = (CategoryMenuViewHolder) holder;
        bindHolder(catHolder, position);

    }

    @Override
    public int getItemCount() {
        return (this.categories == null)? 0 : this.categories.length;
    }
    private class CategoryMenuViewHolder extends  RecyclerView.ViewHolder {
        TextView name;
        TextView count;
        public CategoryMenuViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.txt_name);
            this.count = (TextView) itemView.findViewById(R.id.txt_count);
        }
    }

    private void bindHolder(CategoryMenuViewHolder holder, int position) {
        Category category = this.categories[position];

        holder.name.setText(category.getTitle());
        // A null product array shows no count, not a recycled row's. An empty array shows "0".
        if (category.getProducts() != null) {
            // The empty-string prefix turns the int length into text, so 12 products show "12".
            // Passed alone, the int would be read as a string resource id.
            holder.count.setText("" + category.getProducts().length);
        } else {
            holder.count.setText("");
        }
    }


}
