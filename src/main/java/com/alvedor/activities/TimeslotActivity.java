/*
 * Shows the delivery timeslots passed under "timeslots" as swipeable tabs, with one
 * TimeslotFragment page for each date. The earlier choice from the intent (delivery_date with its
 * start and end times) picks the page that opens first and is handed only to that page's fragment.
 * returnSelection sends a chosen date and time range back to the caller with result code 2001 and
 * closes the screen.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.apps149.johnnypizza.R;
import com.google.android.material.tabs.TabLayout;
import com.alvedor.base.BaseActivity2;
import com.alvedor.fragments.TimeslotFragment;
import com.alvedor.model.Timeslot;
import com.alvedor.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class TimeslotActivity extends BaseActivity2 implements TabLayout.OnTabSelectedListener {

    ArrayList<Timeslot> timeslots;

    String deliveryDate, deliveryStartTime, deliveryEndTime;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeslot);

        // The list must not be null, because setupPager loops over it.
        timeslots = (ArrayList<Timeslot>) getIntent().getSerializableExtra("timeslots");
        deliveryDate = getIntent().getStringExtra("delivery_date");
        deliveryStartTime = getIntent().getStringExtra("delivery_start_time");
        deliveryEndTime = getIntent().getStringExtra("delivery_end_time");

        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs follow the pager's adapter, so they are filled once setupPager sets it.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.addOnTabSelectedListener(this);

        setupPager(timeslots, viewpager);
    }


    /**
     * Builds one fragment per Timeslot, each with its slots under "slots" and its tab title taken
     * from the date, then opens the page whose date matches deliveryDate. If no date matches, page
     * 0 opens; if several match, the last one wins.
     */
    private void setupPager(List<Timeslot> timeslots, ViewPager viewPager) {
        TimeslotPagerAdapter pagerAdapter = new TimeslotPagerAdapter(getSupportFragmentManager());
        int selectedPosition = 0;
        for (int i = 0; i<timeslots.size(); i++){

            TimeslotFragment fragment = new TimeslotFragment();
            Bundle args = new Bundle();
            // Only the page for the earlier date receives the earlier start and end times, so no
            // other page shows that selection.
            if(deliveryDate != null && deliveryDate.equals(timeslots.get(i).getDate())){
                args.putString("delivery_start_time", deliveryStartTime);
                args.putString("delivery_end_time", deliveryEndTime);
                selectedPosition = i;
            }
            args.putSerializable("slots", timeslots.get(i));
            fragment.setArguments(args);
            // The tab title turns the yyyy-MM-dd date into dd-MMM-yyyy.
            pagerAdapter.addFragment(fragment, AppHelper.formatDate(timeslots.get(i).getDate(),"yyyy-MM-dd", "dd-MMM-yyyy" ));
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedPosition);
        // The offscreen limit is set to the page count, so every page's fragment stays alive while
        // the user swipes between tabs.
        viewPager.setOffscreenPageLimit(timeslots.size());
    }

    /**
     * Keeps fragments and titles as parallel lists, where index i is both page i and its tab
     * title. Every addFragment call must come before the adapter is set on the pager.
     */
    static class TimeslotPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TimeslotPagerAdapter(FragmentManager fm) {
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
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Returns the chosen date, start time and end time under the same keys this screen reads, with
     * result code 2001, and then closes the screen.
     */
    public void returnSelection(String deliveryDate, String startTime, String endTime){

        Intent returnIntent = new Intent();
        returnIntent.putExtra("delivery_date",deliveryDate);
        returnIntent.putExtra("delivery_start_time",startTime);
        returnIntent.putExtra("delivery_end_time",endTime);
        setResult(2001 ,returnIntent);
        finish();

    }
}
