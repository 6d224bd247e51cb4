package com.alvedor.base;

/**
 * Called when a list with a load-more footer is scrolled to its end.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
