/*
 * Schedule tab with a ViewPager of three SlotListFragment pages, built for indexes 0, 1 and 2,
 * under a tab strip. The page fragments are created once in onCreate. onCreateView builds a new
 * adapter around that same list each time the view is inflated. The adapter's getPageTitle gives
 * the tab labels and its count follows the list size.
 */
package com.lorlavan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.lorlavan.core.fragment.BBQBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the Schedule Tab
 *
 */

public class ScheduleMainFragment extends BBQBaseFragment
{
    private List<BBQBaseFragment> fragments;
    private SchedulePagerAdapter adapter;

    public static ScheduleMainFragment newInstance()
    {
        return new ScheduleMainFragment();
    }

    @Override
    public String getFragmentTitle()
    {
        return "Schedule";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so a recreated view reuses the same page fragments.
        fragments = new ArrayList<>(3);
        fragments.add(SlotListFragment.newInstance(0));
        fragments.add(SlotListFragment.newInstance(1));
        fragments.add(SlotListFragment.newInstance(2));

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout must provide the view_pager and tabs views found below.
        View view = inflater.inflate(R.layout.fragment_challenges_main, container, false);
        if (view == null)
            return null;

        // The child fragment manager keeps the pages nested under this fragment's lifecycle.
        adapter = new SchedulePagerAdapter(getChildFragmentManager(), fragments);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The adapter is set on the pager first, because the tab strip reads its titles and count
        // from it.
        tabsStrip.setViewPager(viewPager);
        tabsStrip.setTextColorResource(R.color.white);
        return view;
    }

    @Override public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // onCreateView has already assigned the adapter, so it is not null here.
        adapter.notifyDataSetChanged();
    }


    public class SchedulePagerAdapter extends FragmentStatePagerAdapter
    {
        private List<BBQBaseFragment> fragments;

        public SchedulePagerAdapter(FragmentManager fm, List<BBQBaseFragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Positions outside 0 to 2 give an empty title.
            String day = "";
            switch (position)
            {
                case 0:
                    day = "Thursday";
                    break;
                case 1:
                    day = "Friday";
                    break;
                case 2:
                    day = "Saturday";
                    break;
            }
            return day;
        }

        @Override public int getCount()
        {
            // Equals the number of fragments added in onCreate, which is 3.
            return fragments.size();
        }

        @Override public Fragment getItem(int position)
        {
            return fragments.get(position);
        }
    }
}
