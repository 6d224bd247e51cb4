/*
 * Lists coupons with their title, subtitle and code, and passes a tap on a row's apply text to the
 * hosting CouponActivity. The list is fixed at construction. A click on a holder's apply view goes
 * through onApplyClick. onApplyClick takes the coupon at the holder's current position and calls
 * applyCoupon with its code.
 */
package com.alvedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.CouponActivity;
import com.alvedor.model.Coupon;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    private final Context context;
    /**
     * Must be a CouponActivity, because onApplyClick casts it on every apply tap.
     */
    Activity activity;
    private List<Coupon> coupons;

    public CouponAdapter(Context context, Activity activity, List<Coupon> list) {
        this.context = context;
        this.coupons = list;
        this.activity = activity;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        Coupon coupon = this.coupons.get(position);
        holder.title.setText(coupon.getTitle());
        holder.subtitle.setText(coupon.getSubtitle());
        holder.code.setText(coupon.getCode());

    }

    public int getItemCount() {
        // A null list yields no rows instead of failing.
        return (this.coupons == null) ? 0 : this.coupons.size();
    }

    class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView applyButton;
        TextView code;
        TextView title;
        TextView subtitle;

        public CouponViewHolder(View view) {
            super(view);
            this.applyButton = (TextView) view.findViewById(R.id.txt_coupon_apply);
            // Only the apply view gets this listener, so taps elsewhere on the row do nothing.
            this.applyButton.setOnClickListener(this);
            this.code = (TextView) view.findViewById(R.id.txt_coupon_code);
            this.title = (TextView) view.findViewById(R.id.txt_title);
            this.subtitle = (TextView) view.findViewById(R.id.txt_subtitle);
        }

        public void onClick(View view) {
            CouponAdapter.this.onApplyClick(this, getAdapterPosition(), view);
        }

    }

    public void onApplyClick(CouponViewHolder holder, int position, View view) {
        // Matches the apply view, the one view this holder registers. Only the coupon's code
        // string is passed on, not the Coupon.
        if (view == holder.applyButton) {
            ((CouponActivity) activity).applyCoupon(this.coupons.get(position).getCode());

        }
    }

}
