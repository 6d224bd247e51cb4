/*
 * Shows combo offers as pager pages, each taking 70% of the pager width so the next page shows at
 * the edge. Each page inflates home_combo_view and loads the offer image into it with Glide.
 * Tapping the image opens ComboProductFragment in MainActivity's frameLayout, with the offer
 * passed as its "offer" argument. The page's inflated root is the key the pager keeps, and it is
 * checked in isViewFromObject and removed in destroyItem.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvedor.activities.MainActivity;
import com.alvedor.fragments.ComboProductFragment;
import com.alvedor.model.Offer;

public class ComboPagerAdapter extends PagerAdapter {

    private final Context context;
    private final Offer[] offers;

    public ComboPagerAdapter(Context context, Offer[] offers) {
        this.context = context;
        this.offers = offers;
    }

    @Override
    public int getCount() {
        // offers must be non-null here; an empty array gives no pages.
        return offers.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page's root view as its key, so a page matches only its own
        // root. The cast requires that root to be a RelativeLayout.
        return view == ((RelativeLayout) o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view;
        view = LayoutInflater.from(context)
                .inflate(R.layout.home_combo_view, container, false);
        ImageView imageView = view.findViewById(R.id.imageView);

        // The placeholder shows until the load ends. thumbnail(0.7f) first shows the same image at
        // 70% of the target size.
        Glide.with(context).load(offers[position].getImage_path())
                .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur)).thumbnail(0.7f).into(imageView);

        // position is captured when the page is built, so each page opens the offer it was built
        // for.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment=new ComboProductFragment();
                // context must be a MainActivity for this cast.
                FragmentTransaction transaction =  ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putParcelable("offer", offers[position]);
                fragment.setArguments(bundle);
                // The new screen replaces the pager's screen and goes on the back stack, so Back
                // returns to the pager.
                transaction.replace(R.id.frameLayout, fragment, "combo_offer").addToBackStack(null).commit();
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 0.7 of the pager width, leaving 30% for the edge of the next page.
        return 0.7f;
    }
}
