/*
 * Lists challenges under a header that shows the player's leaderboard score, and reloads the list
 * when the pager asks for another filter. Loader 0 gets a filter_kind argument, 1 on first view
 * and afterwards whatever filterItems passes. Its getResult picks all, locked or unlocked
 * challenges from the local database: through a join query on SDK 19 and below, and by scanning
 * entries above it. Each result feeds a new ChallengeListAdapter. Pull-to-refresh requests a
 * challenge data sync, tapping a row opens the detail activity with that challenge's id, and the
 * score is fetched again on every resume.
 */
package com.lorlavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.core.fragment.BBQBaseListFragment;
import com.lorlavan.models.Challenge;
import com.lorlavan.models.Entry;
import com.lorlavan.sync.SyncUtils;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.mellalix.lime.DataAdapter;
import com.mellalix.lime.babbq.DataLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A fragment representing a filterable list of challenges, with the
 * player's BBQ score shown in the list header.
 */
public class ChallengeListFragment extends BBQBaseListFragment implements LoaderManager.LoaderCallbacks<List<Challenge>>,
        ChallengesMainFragment.ChallengePagerFragmentFilter {

    private AppDb mAppDb;
    private LayoutInflater mInflater;
    private int bbqScore;
    /**
     * Kept so the score callback in onResume can write into it.
     */
    private View header;

    public static ChallengeListFragment newInstance() {
        ChallengeListFragment fragment = new ChallengeListFragment();
        return fragment;
    }

    public ChallengeListFragment() {
    }

    @Override
    public String getFragmentTitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        mAppDb = new AppDb(activity);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the list view without attaching it, so it gets the list's layout params
        // before being set as the header.
        header = mInflater.inflate(R.layout.challenge_list_view_header, getListView(), false);
        setListViewHeader(header);
        setEmptyLabel("No challenges at the time\nSwipe down to refresh.");
        setListViewDivider(getResources().getDrawable(
                R.drawable.profile_activity_list_divider));
        getListView()
                .setDividerHeight(
                        (int) getResources().getDimension(
                                R.dimen.challenge_list_divider_height));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips taps when there is no adapter and at position 0, the row taken by the
                // header set above.
                if (parent.getAdapter() == null || position <= 0) {
                    return;
                }

                Challenge challengeItem = (Challenge) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ChallengeDetailActivity.class);
                // The detail activity receives the challenge id under this extra key.
                intent.putExtra("challengeItemId", challengeItem.id);
                startActivity(intent);
            }
        });
        Bundle args = new Bundle();
        // 1 selects all challenges on the first load.
        args.putInt("filter_kind", 1);
        getLoaderManager().initLoader(
                0,
                args,
                this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a valid result updates the header; with the grouping pattern, a raw score of
        // 1234567 shows as 1,234,567 in a locale that groups with commas.
        PlusSignInUtil.getInstance().getLeaderboardScore(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult leaderboardResult) {
                if (PlusSignInUtil.isScoreResultValid(leaderboardResult)) {
                    long score = leaderboardResult.getScore().getRawScore();

                    String POWER_FORMAT = "###,###,###";

                    DecimalFormat formatter = new DecimalFormat(POWER_FORMAT);
                    ((TextView) header.findViewById(R.id.bbq_score)).setText(formatter.format(score));
                }
            }
        });
    }

    @Override
    public Loader<List<Challenge>> onCreateLoader(int id, final Bundle args) {
        return new DataLoader<List<Challenge>>(getActivity(), mAppDb.challenges.getContentUri()) {
            @Override
            public List<Challenge> getResult() {
                List<Challenge> challengeList = null;

                // Without a filter_kind the result stays null; any other unknown value leaves the
                // empty list created just below.
                if (args.getInt("filter_kind", -1) != -1) {
                    challengeList = new ArrayList<>();
                    // Records challenge ids already added, so the entry scans below list each
                    // challenge at most once.
                    Set<Long> added = new HashSet<>();
                    // On SDK 19 and below the filter is a join of entries to challenges tested on
                    // entries.correct; Locked also accepts rows where the joined correct is null.
                    if (Build.VERSION.SDK_INT <= 19) {
                        switch (args.getInt("filter_kind")) {
                            case 1: // All
                                challengeList = mAppDb.challenges.query().orderBy("updated ASC").getList();
                                break;
                            case 2: // Locked
                                challengeList = mAppDb.challenges.query().include("entries", mAppDb.entries.getClassInfo(), "Challenge.id", "challengeId").where("entries.correct is null OR entries.correct != 1").orderBy("updated ASC").getList();
                                break;
                            case 3: // Unlocked
                                challengeList = mAppDb.challenges.query().include("entries", mAppDb.entries.getClassInfo(), "Challenge.id", "challengeId").where("entries.correct = 1").orderBy("updated ASC").getList();
                                break;
                    }
                    } else {
                        // Above SDK 19, Locked and Unlocked come from walking every entry, so a
                        // challenge appears only if it has at least one matching entry.
                        switch (args.getInt("filter_kind")) {
                            case 1: // All
                                challengeList = mAppDb.challenges.query().orderBy("updated ASC").getList();
                                break;
                            case 2: // Locked
                                // E.g. two incorrect entries for challenge 7 add it once, because
                                // the second add to the id set returns false.
                                challengeList = new ArrayList<>();
                                for (Entry entry : mAppDb.entries.query().getList()) {
                                    // Each challenge is added once, however many entries match.
                                    if (!entry.correct && added.add(entry.challengeId)) {
                                        challengeList.add(entry.challenge);
                                    }
                                }
                                break;
                            case 3: // Unlocked
                                challengeList = new ArrayList<>();
                                for (Entry entry : mAppDb.entries.query().getList()) {
                                    if (entry.correct && added.add(entry.challengeId)) {
                                        challengeList.add(entry.challenge);
                                    }
                                }
                                break;
                    }
                    }
                }
                return challengeList;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Challenge>> loader, List<Challenge> data) {
        // A fresh adapter is built for each load, and the pull-to-refresh indicator is stopped.
        setAdapter(new ChallengeListAdapter(data));
        onRefreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<List<Challenge>> loader) {
        // Drops the adapter so the list no longer holds data from the reset loader.
        setAdapter(null);
    }

    @Override
    protected void onRefreshStarted() {
        Activity activity = getActivity();

        // A detached fragment has no activity, so no sync is requested then.
        if (activity != null) {
            syncData();
        }
    }

    private void syncData() {
        Bundle settingsBundle = new Bundle();
        // Marks the sync request as being for challenge data.
        settingsBundle.putBoolean("challenges_data", true);
        SyncUtils.RequestSync(getActivity(), settingsBundle, true);
    }

    @Override
    protected void loadMoreItems() {
        // Do nothing for challenges...
    }

    private class ChallengeListAdapter extends DataAdapter<Challenge> {
        /**
         * One AQuery over the activity is reused for every row; recycle points it at the row being
         * bound.
         */
        private AQuery aQuery = new AQuery(getActivity());

        public ChallengeListAdapter(List<Challenge> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, Challenge item) {
            // Reuses convertView when it can, otherwise inflates a new row.
            convertView = aQuery.inflate(convertView, R.layout.challenge_list_view_item, parent);
            aQuery.recycle(convertView);

            aQuery.id(R.id.challenge_item_title).text(item.title);
            aQuery.id(R.id.challenge_item_points).text(item.pointValue + " BBQ Points");
            if (item.completed) {
                aQuery.id(R.id.challenge_item_icon).image(R.drawable.ic_challenge_unlocked);
            } else {
                aQuery.id(R.id.challenge_item_icon).image(R.drawable.ic_challenge_locked);
            }

            // The last row hides its divider, so the list does not end with one.
            if (position == getCount() - 1) {
                aQuery.id(R.id.divider).gone();
            } else {
                aQuery.id(R.id.divider).visible();
            }

            return convertView;
        }
    }

    /**
     * Called through the pager's filter interface; restarting with new args replaces the previous
     * load's filter.
     */
    @Override
    public void filterItems(int filterType) {
        Bundle args = new Bundle();
        args.putInt("filter_kind", filterType);
        getLoaderManager().restartLoader(
                0,
                args,
                this);
    }
}
