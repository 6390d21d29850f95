/*
 * Hosts a two-page pager of a challenge list and an achievement list under a tab strip, and puts a
 * filter menu into the activity's action bar. Each page remembers its own filter kind in tagKinds,
 * indexed by page position. Swiping updates currentPage and the action bar label. Picking a popup
 * menu item stores the new kind for that page, relabels, and passes the kind to the page fragment
 * through ChallengePagerFragmentFilter. The action bar custom view is installed in onCreateView,
 * wired in onViewCreated, shown on resume and hidden on pause, and the normal title display comes
 * back on detach.
 */
package com.lorlavan;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lorlavan.core.fragment.BBQBaseCollectionFragment;
import com.lorlavan.core.fragment.BBQBaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Main fragment of challenges.  Holds view pager and all of its spawned fragments.
 *
 */
public class ChallengesMainFragment extends BBQBaseFragment {

    /* Filter items for the pager fragments*/
    public static interface ChallengePagerFragmentFilter {

        /** Key to put in Fragment's arguments for the filter Kind (ALL_ITEMS, LOCKED_ITEMS, UNLOCKED_ITEMS)*/
        public static final String KEY_FILTER_KIND = "filter_kind";

        /** Get all items*/
        public static final int ALL_ITEMS = 1;

        /** Get locked items*/
        public static final int LOCKED_ITEMS = 2;

        /** Get unlocked items*/
        public static final int UNLOCKED_ITEMS = 3;

        /**
         * Receives one of the three kinds above when the user picks a filter from the action bar
         * menu. The menu handler casts the current page fragment to this interface, so every
         * fragment the adapter returns must implement it or the cast throws ClassCastException.
         */
        public void filterItems(int filterKind);
    };

    /** Pager adapter for view pager*/
    private ChallengesPagerAdapter adapter;

    /** Pager view*/
    private ViewPager viewPager;

    /** Index of the current page*/
    private int currentPage;

    /** Current items kind tag associated with page*/
    private List<Integer> tagKinds;

    public static ChallengesMainFragment newInstance(){
        return new ChallengesMainFragment();
    }

    @Override
    public String getFragmentTitle() {
        // Returns an empty title because the action bar shows the custom filter view instead, and
        // onCreateView turns the normal title display off.
        return "";
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_challenges_main, container, false);
        // A null inflation result returns early, before tagKinds, the pager or the action bar are
        // set up.
        if( view == null )
            return null;


        /*Get local values for current layout*/
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        /* Set the page items kinds*/
        tagKinds = new ArrayList<Integer>(2);
        // One entry per page, matching the count of 2 in getCount, so tagKinds.get(currentPage) is
        // valid for both positions; both pages start unfiltered.
        tagKinds.add(ChallengePagerFragmentFilter.ALL_ITEMS);
        tagKinds.add(ChallengePagerFragmentFilter.ALL_ITEMS);

        /* Set the current page*/
        currentPage = 0;

        viewPager = ((ViewPager)view.findViewById(R.id.view_pager));
        // The 4 dp gap is converted to pixels for this screen; at a density of 2.0 it becomes 8 px
        // between pages.
        viewPager.setPageMargin(pageMargin);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        adapter = new ChallengesPagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(adapter);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // Page changes are observed through the listener set on the tab strip below, which the
        // strip forwards from the pager it is bound to here.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentPage in step with the pager, so the label and the menu's tagKinds
                // update both target the page now shown; e.g. swiping to page 1 with tagKinds [1,
                // 2] shows Locked.
                currentPage = i;
                updateFilterTitle();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
        tabStrip.setTextColorResource(R.color.white);

        /* Update the action bar */
        ActionBar ab = getActivity().getActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            // The custom view is set here so that onViewCreated, which runs right after, can read
            // it back through getCustomView and attach the menu listener to it.
            ab.setCustomView(R.layout.challenge_main_menu_item);
        }
		return view;
	}

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ActionBar ab = getActivity().getActionBar();
        if (ab != null) {

            final View actionBarCustomView = ab.getCustomView();
            actionBarCustomView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    // A new popup is built on each click and anchored to the popup_anchor view
                    // inside the custom action bar layout.
                    PopupMenu popup = new PopupMenu(getActivity(), actionBarCustomView.findViewById(R.id.popup_anchor));
                    popup.getMenuInflater().inflate(R.menu.challenge_main_navigation, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // Starts as all items, so a menu id outside the three cases below
                            // applies no filter.
                            int newFilter = ChallengePagerFragmentFilter.ALL_ITEMS;
                            switch(menuItem.getItemId())
                            {
                                case R.id.all:
                                    newFilter = ChallengePagerFragmentFilter.ALL_ITEMS;
                                    break;
                                case R.id.locked:
                                    newFilter = ChallengePagerFragmentFilter.LOCKED_ITEMS;
                                    break;
                                case R.id.unlocked:
                                    newFilter = ChallengePagerFragmentFilter.UNLOCKED_ITEMS;
                                    break;
                            }

                            /* Update current page tag kind for view pager*/
                            tagKinds.set(currentPage, newFilter);
                            // tagKinds is updated first because updateFilterTitle reads the label
                            // from it.
                            updateFilterTitle();

                            /*Get current fragment and call filter function*/
                            ChallengePagerFragmentFilter childFrag = (ChallengePagerFragmentFilter)adapter.getItem(viewPager.getCurrentItem());
                            // getItem hands back the instance held in the adapter's weak reference
                            // while it is still reachable, so the filter goes to that cached
                            // fragment.
                            childFrag.filterItems(newFilter);

                            // Returning true marks the click as consumed.
                            return true;
                        }
                    });
                    popup.getMenu();
                    popup.show();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View actionBarCustomView = getActivity().getActionBar().getCustomView();
        // Shows the custom view again each time this fragment resumes, reversing onPause.
        actionBarCustomView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        View actionBarCustomView = getActivity().getActionBar().getCustomView();
        // Hidden while this fragment is paused, so the filter label only shows while it is in the
        // foreground.
        actionBarCustomView.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        // Restores the standard title display and turns off the custom view display that
        // onCreateView enabled.
        ActionBar ab = getActivity().getActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayShowCustomEnabled(false);
        }
        super.onDetach();
    }

    /**
     * Update filter title for current page view
     */
    private void updateFilterTitle(){

        /*Get current tag kind*/
        int tagKind = tagKinds.get(currentPage);

        // The label lives inside the action bar custom view; a kind outside the three cases leaves
        // its text unchanged.
        TextView tabTitle = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.challenge_main_menu);
        switch(tagKind)
        {
            case ChallengePagerFragmentFilter.ALL_ITEMS:
                tabTitle.setText(ChallengePagerFragmentFilter.ALL_ITEMS == tagKind ? "All Items" : "");
                break;
            case ChallengePagerFragmentFilter.LOCKED_ITEMS:
                tabTitle.setText(ChallengePagerFragmentFilter.LOCKED_ITEMS == tagKind ? "Locked" : "");
                break;
            case ChallengePagerFragmentFilter.UNLOCKED_ITEMS:
                tabTitle.setText(ChallengePagerFragmentFilter.UNLOCKED_ITEMS == tagKind ? "Unlocked" : "");
                break;
        }
    }

    /**Adapter for view pager*/
    public class ChallengesPagerAdapter extends FragmentStatePagerAdapter
    {
        /** Store weak references to fragments */
        private WeakReference<ChallengeListFragment> mmChallengeListFragment;
        /**
         * Weak references let the cached page fragments be collected; getItem creates and caches a
         * new one when its reference is unset or cleared.
         */
        private WeakReference<AchievementListFragment> mmAchievementListFragment;

        /**
         * Held weakly so the adapter does not keep the activity alive; getPageTitle returns null
         * once the context is gone.
         */
        private WeakReference<Context> mmContext;

        /**
         * Instantiates a FragmentStatePagerAdapter
         * @param context A reference to a Context
         * @param fm A reference to a FragmentManager
         */
        public ChallengesPagerAdapter(Context context, FragmentManager fm)
        {
            super(fm);

            mmContext = new WeakReference<Context>(context);
        }

        @Override
        public android.os.Parcelable saveState() {
            // Returning null means no page fragment states are handed to the pager for saving.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            /* Set the title of the each page*/
            String title = null;

            Context context = mmContext.get();
            if( context != null )
            {
                // Position 0 is the challenges tab and 1 the achievements tab, matching getItem;
                // any other position, or a lost context, leaves the title null.
                switch (position)
                {
                    case 0:
                        title = context.getResources().getString(R.string.lbl_challenges);
                        break;
                    case 1:
                        title = context.getResources().getString(R.string.lbl_achievements);
                        break;
                }
            }

            return title;
        }

        @Override
        public int getCount()
        {
            // Fixed at two pages, which is also the size of tagKinds.
            return 2;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position)
        {
            BBQBaseCollectionFragment ret =  null;

            // Position 0 gives the challenge list, and every other position gives the achievement
            // list.
            if( position == 0 )
            {
                // Returns the cached instance while the weak reference still holds it; otherwise a
                // new fragment is created and cached.
                if (mmChallengeListFragment != null)
                {
                    ret = mmChallengeListFragment.get();
                    if (ret != null)
                        return ret;
                }

                ret = ChallengeListFragment.newInstance();
                mmChallengeListFragment = new WeakReference<ChallengeListFragment>((ChallengeListFragment)ret);
            }
            else
            {
                if (mmAchievementListFragment != null)
                {
                    ret = mmAchievementListFragment.get();
                    if (ret != null)
                        return ret;
                }

                ret = AchievementListFragment.newInstance();
                mmAchievementListFragment = new WeakReference<AchievementListFragment>((AchievementListFragment)ret);
            }

            return ret;
        }
    }
}
