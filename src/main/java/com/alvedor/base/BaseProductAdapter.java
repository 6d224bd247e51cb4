package com.alvedor.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Product list adapter with an optional load-more footer. When a LoadMoreListener is given, scrolling
 * to the last row adds a null row (the footer) and calls onLoadMore; addProducts(null) removes it.
 */
public abstract class BaseProductAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    protected Context context;
    protected boolean withPadding;
    private List<T> products;
    private boolean loading;

    public BaseProductAdapter(Context context, Activity activity, RecyclerView recyclerView, List<T> products, boolean withPadding) {
        this.context = context;
        this.products = products;
        this.withPadding = withPadding;
    }

    public BaseProductAdapter(Context context, Activity activity, final RecyclerView recyclerView, List<T> products, boolean withPadding, final LoadMoreListener loadMoreListener) {
        this(context, activity, recyclerView, products, withPadding);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                if (loading || dy <= 0 || layoutManager == null
                        || layoutManager.findLastVisibleItemPosition() < getItemCount() - 1) {
                    return;
                }
                loading = true;
                // The footer is added after the scroll callback, where RecyclerView allows changes.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseProductAdapter.this.products.add(null);
                        notifyItemInserted(BaseProductAdapter.this.products.size() - 1);
                        loadMoreListener.onLoadMore();
                    }
                });
            }
        });
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return products.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public T getProduct(int position) {
        // NO_POSITION (-1) from a holder being laid out gives null, which the click handlers ignore.
        return position >= 0 && position < products.size() ? products.get(position) : null;
    }

    public List<T> getProducts() {
        return products;
    }

    /**
     * Removes the load-more footer, then appends the given page; null only removes the footer.
     */
    public void addProducts(ArrayList<T> newProducts) {
        if (!products.isEmpty() && products.get(products.size() - 1) == null) {
            products.remove(products.size() - 1);
            notifyItemRemoved(products.size());
        }
        loading = false;
        if (newProducts != null && !newProducts.isEmpty()) {
            int start = products.size();
            products.addAll(newProducts);
            notifyItemRangeInserted(start, newProducts.size());
        }
    }

    /**
     * Replaces the contents of the same list, so subclasses holding that list see the change.
     */
    public void resetProducts(ArrayList<T> newProducts) {
        products.clear();
        products.addAll(newProducts);
        loading = false;
        notifyDataSetChanged();
    }
}
