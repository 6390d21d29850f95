/*
 * Lists the player's achievements in a grid under a header that shows how many are unlocked. When
 * the view is created it adds the header and a click handler; fetchItems then asks PlusSignInUtil
 * for every achievement. The asynchronous callback stores the list, installs a fresh
 * AchievementListAdapter, recounts the unlocked items and ends the refresh. A refresh started by
 * the base grid fragment repeats that fetch. filterItems, called through the challenges pager's
 * filter interface, rebuilds the adapter from the stored list, and tapping a row opens
 * AchievementDetailActivity with that achievement parcelled into the intent.
 */
package com.lorlavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.core.fragment.BBQBaseGridFragment;
import com.lorlavan.models.Achievement;
import com.lorlavan.models.PlayGamesAchievement;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AchievementListFragment extends BBQBaseGridFragment implements
        LoaderManager.LoaderCallbacks<List<Achievement>>,
        ChallengesMainFragment.ChallengePagerFragmentFilter {

    /**
     * Holds the last list delivered by fetchItems. filterItems always filters this full list and
     * never the one currently shown, so switching back to "all" restores every item. The list is
     * empty until the first load finishes.
     */
    private List<PlayGamesAchievement> achievements = new ArrayList<>();

    private LayoutInflater mInflater;
    private View header;
    private AppDb mAppDb;

    public static AchievementListFragment newInstance() {
        AchievementListFragment fragment = new AchievementListFragment();
        return fragment;
    }

    public AchievementListFragment() {
    }

    @Override
    public String getFragmentTitle() {
        return null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity context = getActivity();
        mAppDb = new AppDb(context);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The header occupies position 0 of the grid, which is why the item click handler skips
        // that position.
        header = mInflater.inflate(R.layout.achievement_list_girdview_header, getGridView(), false);
        getGridView().addHeaderView(header);

        getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position > 0) { // if not from header
                    PlayGamesAchievement achievement = (PlayGamesAchievement) adapterView.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), AchievementDetailActivity.class);
                    intent.putExtra(AchievementDetailActivity.KEY_ACHIEVEMENT_ARG, achievement);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Load the achievements right away
        startRefreshing();
        // startRefreshing shows the loading state first; only the onRefreshComplete call inside
        // the fetch callback clears it.
        fetchItems();
    }

    @Override
    protected void onRefreshStarted() {
        fetchItems();
    }

    @Override
    protected void loadMoreItems() {
        // nothing for now

    }

    @Override
    protected int getLayoutId() {
        return R.layout.achievement_list_fragment;
    }

    private void fetchItems() {
        PlusSignInUtil signInUtil = PlusSignInUtil.getInstance();
        signInUtil.getAllAchievements(new PlusSignInUtil.AchievementsLoadedCallBack() {
            @Override
            public void achievementsLoaded(List<PlayGamesAchievement> results) {
                if (getActivity() != null) { // the fragment may have been detached meanwhile
                    // Kept for filterItems. The first adapter wraps this same list, which
                    // filterItems never changes because it copies into a new list.
                    achievements = results;
                    setAdapter(new AchievementListAdapter(getActivity(), R.layout.achievement_list_girdview_item, results));
                    TextView tvTitle = (TextView) header.findViewById(R.id.achievements_count);

                    // Counts unlocked achievements for the header; for example, 3 unlocked out of
                    // 40 shows "3", and the grouping pattern renders 1234 as "1,234".
                    int len = 0;
                    for (PlayGamesAchievement ach: results) {
                        if (ach.isUnlocked()) {
                            len++;
                        }
                    }

                    String pattern = "###,###,###";
                    DecimalFormat df = new DecimalFormat(pattern);
                    tvTitle.setText(df.format(len));

                    // Reached only while the fragment is attached, so a response arriving after
                    // detach leaves the refresh state untouched.
                    onRefreshComplete();
                }
            }
        });
    }

    @Override
    public Loader<List<Achievement>> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<Achievement>> listLoader, List<Achievement> achievements) {

    }

    @Override
    public void onLoaderReset(Loader<List<Achievement>> listLoader) {

    }


    /**
     * Filters the list of achievements.
     *
     * @param kind should be one of:
     *             1 = all
     *             2 = locked
     *             3 = unlocked
     */
    @Override
    public void filterItems(int kind) {
        // Builds a new list rather than changing the adapter's list, which after a fetch is the
        // stored achievements list itself. Collections2.filter returns a live filtered view, so
        // its items are copied into temp. A kind other than 1, 2 or 3 leaves temp empty and shows
        // an empty grid.
        List<PlayGamesAchievement> temp = new ArrayList<>();

        switch (kind) {
            case 1:
                temp.addAll(achievements);
                break;
            case 2:
                Collection<PlayGamesAchievement> lockedItems = Collections2.filter(achievements,
                        new Predicate<PlayGamesAchievement>() {
                            @Override
                            public boolean apply(PlayGamesAchievement value) {
                                return !value.isUnlocked();
                            }
                        });
                temp.addAll(lockedItems);
                break;
            case 3:
                Collection<PlayGamesAchievement> unlockedItems = Collections2.filter(achievements,
                        new Predicate<PlayGamesAchievement>() {
                            @Override
                            public boolean apply(PlayGamesAchievement value) {
                                return  value.isUnlocked();
                            }
                        });
                temp.addAll(unlockedItems);
                break;

            default:
                break;
        }

        // Re-add the items
        setAdapter(new AchievementListAdapter(getActivity(), R.layout.achievement_list_girdview_item, temp));
    }

    /**
     * Binds each achievement into a recycled grid cell. Both create methods set the same five
     * properties, so a reused cell never keeps the colours, image or text of the achievement it
     * showed before.
     */
    private class AchievementListAdapter extends ArrayAdapter<PlayGamesAchievement> {

        private AQuery aQuery;
        private int resourceId;

        public AchievementListAdapter(Context context, int resource, List<PlayGamesAchievement> objects) {
            super(context, resource, objects);
            aQuery = new AQuery(context);
            resourceId = resource;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final PlayGamesAchievement achievement = getItem(i);
            // AQuery's inflate reuses convertView when one is given and otherwise inflates
            // resourceId; recycle points the shared AQuery at this cell before binding.
            convertView = aQuery.inflate(convertView, resourceId, viewGroup);
            AQuery aq = aQuery.recycle(convertView);

            if (achievement.isUnlocked()) {
                createUnlockedView(aq, achievement);
            } else {
                createLockedView(aq, achievement);
            }

            return convertView;
        }

        private void createUnlockedView(AQuery aQuery, PlayGamesAchievement achievement) {
            aQuery.getView().setBackgroundResource(R.color.achievement_list_item_unlocked_background);
            // Without an unlocked image URL the locked placeholder is shown; the two true flags
            // let AQuery cache the downloaded image in memory and on file.
            if (achievement.unlockedImageUrl != null) {
                aQuery.id(R.id.image)
                        .image(achievement.unlockedImageUrl, true, true);
            } else {
                aQuery.id(R.id.image).image(R.drawable.img_achievement_locked);
            }
            aQuery.id(R.id.title_container).backgroundColorId(R.color.achievement_list_item_unlocked_title_background);
            aQuery.id(R.id.title).textColorId(R.color.achievement_list_item_locked_title_text_color);
            aQuery.id(R.id.title).text(achievement.name);
        }

        private void createLockedView(AQuery aQuery, PlayGamesAchievement achievement) {
            aQuery.getView().setBackgroundResource(R.color.achievement_list_item_locked_background);
            aQuery.id(R.id.image).image(R.drawable.img_achievement_locked);
            aQuery.id(R.id.title_container).backgroundColorId(R.color.achievement_list_item_locked_title_background);
            aQuery.id(R.id.title).textColorId(R.color.achievement_list_item_locked_title_text_color);
            aQuery.id(R.id.title).text(achievement.name);
        }

        /**
         * Replaces ArrayAdapter's text filter with one that returns null results and publishes
         * nothing; the visible list is narrowed through filterItems instead.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    return null;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                }
            };
        }
    }
}
