/*
 * Callback a product row uses to report the tapped view and its position.
 */
package com.alvedor.adapter;

import android.view.View;

public interface ProductClickListener {
    void onItemClick(ProductViewHolder holder, int position, View view);
}
