/*
 * Builds a profile screen: a header holding the current user's photo, name, job, company, social
 * links and a leaderboard score, above a list of the user's activity. initView inflates the
 * layout, adds the header to the list, installs a one-row placeholder adapter, starts the loader,
 * requests the score and fills in the profile fields. The loader merges unlocked achievements,
 * correct entries and connections into one list sorted by date, and stores the achievement and
 * connection counts in fields that onLoadFinished then displays. The Twitter and Google+ buttons
 * keep their URLs in view tags, which onClick opens in a viewer.
 */
package com.lorlavan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.models.ActivityStreamItem;
import com.lorlavan.models.Connection;
import com.lorlavan.models.Entry;
import com.lorlavan.models.PlayGamesAchievement;
import com.lorlavan.models.Profile;
import com.lorlavan.util.GenericTaskLoader;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileFragment extends BBQBaseFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<ActivityStreamItem>> {
    private ViewGroup rootView;
    private LayoutInflater inflater;
    private AQuery mAQuery;
    private AppDb mAppDb;
    private ListView list;
    private DecimalFormat decimalFormat;

    /**
     * Written inside the loader's getResult and read in onLoadFinished, so the numbers shown are
     * those of the latest load.
     */
    private long achievmentCount;
    private long connectionCount;
    private long bbqScore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // The container serves only as the parent for layout parameters; the view is inflated with
        // attach set to false.
        rootView = container;
        return initView();
    }

    @Override
    public String getFragmentTitle() {
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.twitter:
            // Both social buttons share one branch; the URL sits in the view's tag, set in
            // populateProfileInfo.
            case R.id.google_plus:

                if (v.getTag() instanceof String) {
                    // The URL is lowercased, and an empty tag is skipped so no intent is started
                    // with an empty URI.
                    String urlToOpen = ((String) v.getTag()).toLowerCase();
                    if (!TextUtils.isEmpty(urlToOpen)) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                        startActivity(myIntent);
                    }
                }
                break;
        }
    }

    private View initView() {
        View v = inflater.inflate(R.layout.fragment_profile, rootView, false);

        // Groups digits in threes, so 1234567 is shown as "1,234,567".
        String formatString = "###,###,###";
        decimalFormat = new DecimalFormat(formatString);
        mAQuery = new AQuery(v);

        mAppDb = new AppDb(getActivity());

        list = (ListView) v.findViewById(R.id.activity_list);
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.profile_activity_listview_header, list, false);
        // Added before any adapter is set and marked not selectable; the placeholder adapter then
        // lets the header show before data arrives.
        list.addHeaderView(header, null, false);
        setEmptyStreamItem();

        getLoaderManager().initLoader(2948, null, this);

        PlusSignInUtil.getInstance().getLeaderboardScore(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                // The callback can arrive at any time; the score text changes only when both the
                // result and its score are non-null.
                if (loadPlayerScoreResult != null && loadPlayerScoreResult.getScore() != null) {
                    mAQuery.id(R.id.bbq_score).text(decimalFormat.format(loadPlayerScoreResult.getScore().getRawScore()));
                }
            }
        });

        populateProfileInfo();

        return v;
    }

    private void populateProfileInfo() {
        Profile profile = Profile.current(getActivity());

        if (profile != null) {
            if (profile.photoUrl != null) {
                // Rewrites any "sz=" followed by digits to "sz=400", so a URL ending in "?sz=50"
                // ends in "?sz=400".
                mAQuery.id(R.id.profile).image(profile.photoUrl.replaceAll("sz=\\d+", "sz=400"));
            }
            mAQuery.id(R.id.name).text(profile.firstName + " " + profile.lastName);
            mAQuery.id(R.id.job).text(profile.title);
            mAQuery.id(R.id.company).text(profile.company);
            // TextUtils.isEmpty treats null and "" alike, so a missing handle hides the button.
            if (!TextUtils.isEmpty(profile.googlePlus)) {
                mAQuery.id(R.id.google_plus).visible();
                mAQuery.id(R.id.google_plus).clicked(this);
                mAQuery.id(R.id.google_plus).tag(profile.googlePlus);
            } else {
                mAQuery.id(R.id.google_plus).gone();
            }
            if (!TextUtils.isEmpty(profile.twitter)) {
                mAQuery.id(R.id.twitter).visible();
                mAQuery.id(R.id.twitter).clicked(this);
                // The handle fills the URL template, then every "@" is removed, so "@name" gives
                // the same URL as "name".
                mAQuery.id(R.id.twitter).tag(String.format(getString(R.string.url_twitter_user_profile), profile.twitter).replaceAll("@", ""));
            } else {
                mAQuery.id(R.id.twitter).gone();
            }

        }

        // Each tap on this view increments the counter through App.incrementCounter2.
        mAQuery.id(R.id.hidden_view).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.incrementCounter2(getActivity());
            }
        });
    }

    @Override
    public Loader<List<ActivityStreamItem>> onCreateLoader(int i, Bundle bundle) {
        return new GenericTaskLoader<List<ActivityStreamItem>>(getActivity()) {
            @Override
            public List<ActivityStreamItem> getResult() {
                final List<ActivityStreamItem> results = new ArrayList<ActivityStreamItem>();

                // This blocking call returns before the entries and connections are read; the list
                // size feeds the achievement count.
                List<PlayGamesAchievement> achievments = PlusSignInUtil.getInstance().getUnlockedAchievementsBlocking();
                ProfileFragment.this.achievmentCount = achievments.size();
                results.addAll(achievments);
                List<Entry> entries = mAppDb.entries.query().where("correct = 1").getList();
                for (Entry entry : entries) {
                    entry.activityDescription();
                }
                results.addAll(entries);

                List<Connection> connections = mAppDb.connections.query().getList();
                ProfileFragment.this.connectionCount = connections.size();
                for (Connection connection : connections) {
                    connection.activityDescription();
                }
                results.addAll(connections);

                // Sorts in ascending date order, oldest first; a null date on the left-hand item
                // would throw a NullPointerException here.
                Collections.sort(results, new Comparator<ActivityStreamItem>() {
                    @Override
                    public int compare(final ActivityStreamItem activityStreamItem, final ActivityStreamItem activityStreamItem2) {
                        return activityStreamItem.activityDate().compareTo(activityStreamItem2.activityDate());
                    }
                });

                return results;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<ActivityStreamItem>> listLoader, List<ActivityStreamItem> activityStreamItems) {

        mAQuery.id(R.id.activity_progress).gone();
        // An empty result leaves the placeholder adapter in place and shows the no-activity text
        // instead.
        if (activityStreamItems.size() > 0) {
            mAQuery.id(R.id.progress_container).gone();
            list.setAdapter(new ActivityListAdapter(getActivity(),
                    R.layout.profile_activity_listview_item, activityStreamItems));
        } else {
            mAQuery.id(R.id.no_activity_text).visible();

        }
        // The counts are updated whether or not any activity was found.
        mAQuery.id(R.id.achievments_number).text(decimalFormat.format(achievmentCount));
        mAQuery.id(R.id.connection_count).text(decimalFormat.format(connectionCount));
    }

    @Override
    public void onLoaderReset(Loader<List<ActivityStreamItem>> listLoader) {

    }

    private void setEmptyStreamItem() {
        // A single blank row keeps the list, and so its header, visible before the loader delivers
        // data.
        String[] items = new String[]{""};
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.empty_list_view_item, android.R.id.text1, items);
        list.setAdapter(itemsAdapter);
    }

    private class ActivityListAdapter extends ArrayAdapter<ActivityStreamItem> {

        private final int resource;
        private final SimpleDateFormat dateFormat;
        private final AQuery aQuery;

        public ActivityListAdapter(final Context context, final int resource, final List<ActivityStreamItem> objects) {
            super(context, resource, objects);
            aQuery = new AQuery(context);
            this.resource = resource;
            // Formats as the full weekday name, "at", an hour from 1 to 12, the minutes and the
            // AM/PM marker.
            dateFormat = new SimpleDateFormat("EEEE 'at' h:mma");
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            // AQuery reuses convertView when it suits this layout resource and inflates a new row
            // otherwise.
            View view = aQuery.inflate(convertView, resource, parent);
            aQuery.recycle(view);

            ActivityStreamItem item = getItem(position);
            aQuery.id(R.id.icon).image(item.activityDrawableResource());
            aQuery.id(R.id.status).text(item.activityDescription());

            // Lowercases the AM/PM marker, turning "Monday at 3:05PM" into "Monday at 3:05pm".
            aQuery.id(R.id.timestamp).text(dateFormat.format(item.activityDate()).replaceAll("PM", "pm").replaceAll("AM", "am"));
            return view;
        }
    }
}
