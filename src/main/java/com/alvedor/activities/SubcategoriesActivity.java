/*
 * Shows a category's subcategories as swipeable tabs, each page being a product list built from
 * the parcelled subcategory array in the launching intent. populatePager creates one fragment per
 * subcategory and opens the page whose id matches the "Selected_Subcategory_Id" extra. It also
 * loads that subcategory's image into the collapsing header. On each tab selection, the header
 * image is reloaded for the new page and the pager is moved to it.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.alvedor.base.BaseActivity2;
import com.alvedor.fragments.ProductListFragment;
import com.alvedor.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubcategoriesActivity extends BaseActivity2 implements TabLayout.OnTabSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupTabs();
        disableCollapsingTitle();
        setTitle("");
    }

    /**
     * disable collapsing layout title.
     */
    private void disableCollapsingTitle() {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapse_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
    }

    /**
     * setup sub-category tabs.
     */
    private void setupTabs() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        populatePager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(this);
    }


    private void populatePager(ViewPager viewPager) {
        // With no matching "Selected_Subcategory_Id" (default 0), selectedPage stays 0 and the
        // first tab opens.
        Intent intent = getIntent();

        Parcelable[] subcategoryParcels = intent.getParcelableArrayExtra("subcategories");

        long selectedSubcategoryId = intent.getLongExtra("Selected_Subcategory_Id", 0);

        Category[] subCategories = Category.toObjects(subcategoryParcels);

        SubcategoryPagerAdapter pagerAdapter = new SubcategoryPagerAdapter(getSupportFragmentManager());

        int selectedPage = 0;
        int index = 0;

        for (Category category : subCategories) {
            ProductListFragment productListFragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its subcategory id, its products, a null category type and an
            // empty sort filter map. The products are already in the intent, so the list can show
            // them without another fetch.
            bundle.putInt("sub_category_id", category.getId());
            bundle.putString("category_type", null);
            bundle.putParcelableArray("products", category.getProducts());
            bundle.putSerializable("sort_filters", new HashMap<String, Object>());
            productListFragment.setArguments(bundle);
            pagerAdapter.addFragment(productListFragment, category.getTitle());

            if (category.getId() == selectedSubcategoryId) {
                selectedPage = index;
            }
            index++;
        }

        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so every product list fragment stays alive
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(subCategories.length);

        // Index access and image loading only run when at least one subcategory exists. For
        // example, for three subcategories where the second matches the selected id, page 1 opens
        // with the second image.
        if (subCategories.length > 0) {
            ImageView headerImage = findViewById(R.id.header);
            Glide.with(getBaseContext())
                    .load(subCategories[selectedPage].getImage_path())
                    .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur))
                    .into(headerImage);
            viewPager.setCurrentItem(selectedPage);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so the same
     * position gives a page and its tab title. Pages must be added before the adapter is set on
     * the pager.
     */
    static class SubcategoryPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SubcategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int page = tab.getPosition();
        // The subcategories are rebuilt from the intent each time, and the bounds check guards
        // against a tab position beyond the array.
        Category[] subCategories = Category.toObjects(getIntent().getParcelableArrayExtra("subcategories"));
        if (subCategories.length > page) {
            ImageView headerImage = findViewById(R.id.header);
            Glide.with(getBaseContext())
                    .load(subCategories[page].getImage_path())
                    .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur))
                    .into(headerImage);
        }
        ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(page);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
