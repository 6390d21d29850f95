/*
 * Shows another attendee's profile header and activity stream, using two loaders. The profile
 * loader finds a Profile by badge id or by stored profile id. A badge found neither in the local
 * database nor through the API connection call gives null, which raises a dialog that closes the
 * activity. A found profile fills the header and restarts the activity loader with the profile id.
 * That loader fetches entries, connections and earnings, merges them newest first, and writes the
 * score and counts into fields that onLoadFinished prints into the list header.
 */
package com.lorlavan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.models.ActivityStreamItem;
import com.lorlavan.models.Challenge;
import com.lorlavan.models.Connection;
import com.lorlavan.models.Earning;
import com.lorlavan.models.Entry;
import com.lorlavan.models.Profile;
import com.lorlavan.notifications.NotificationFactory;
import com.lorlavan.tasks.Api;
import com.lorlavan.tasks.ConnectionTask;
import com.lorlavan.util.GenericTaskLoader;
import com.lorlavan.util.MaterialDialogBuilder;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConnectionDetailFragment extends BBQBaseFragment implements LoaderManager.LoaderCallbacks<Object> {

    private static final String PROFILE_ID_KEY = "profile_id";
    private static final String BADGE_ID_KEY = "badge_id";
    /**
     * onCreateLoader and onLoadFinished branch on these ids, so the two must differ; any id other
     * than the profile one is treated as the activity loader.
     */
    private static final int PROFILE_LOADER_ID = 654652;
    private static final int ACTIVITY_LOADER_ID = 723545;

    private ListView list;
    private ViewGroup header;

    private AppDb mAppDb;
    /**
     * Read from the arguments: -1 when the fragment was built from a badge, while badgeId is null
     * when it was built from a profile id.
     */
    private long profielId;
    private String badgeId;
    private AQuery mAQuery;
    /**
     * Written by the activity loader and read when it finishes; they start at 0 and keep their
     * earlier values if a load fails.
     */
    private long bbqScore;
    private long connectionCount;
    private long achievmentCount;

    public static ConnectionDetailFragment newInstanceWithProfile(long profileId){
        ConnectionDetailFragment frag = new ConnectionDetailFragment();
        Bundle b = new Bundle();
        b.putLong(PROFILE_ID_KEY, profileId);
        frag.setArguments(b);
        return frag;
    }

    public static ConnectionDetailFragment newInstanceWithBadge(String badgeId){
        ConnectionDetailFragment frag = new ConnectionDetailFragment();
        Bundle b = new Bundle();
        b.putString(BADGE_ID_KEY, badgeId);
        frag.setArguments(b);
        return frag;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        mAQuery = new AQuery(view);
        mAppDb = new AppDb(getActivity());

        // The overlay is hidden only when a non-null profile arrives, so a failed lookup leaves it
        // up behind the dialog.
        mAQuery.id(R.id.progress_overlay).visible();

        list = (ListView) view.findViewById(R.id.activity_list);
        header = (ViewGroup) inflater.inflate(R.layout.profile_activity_listview_header, list, false);
        header.findViewById(R.id.package_level_container).setVisibility(View.GONE);
        // The header is added before any adapter is set, which ListView requires on older Android
        // versions; false makes the header row unselectable.
        list.addHeaderView(header, null, false);

        // A one-row placeholder adapter fills the list until real activity arrives.
        setEmptyStreamItem();

        profielId = getArguments().getLong(PROFILE_ID_KEY, -1);
        badgeId = getArguments().getString(BADGE_ID_KEY, null);

        // The activity loader starts with a null bundle, which yields a null result that
        // onLoadFinished ignores; the real load starts through restartLoader once the profile is
        // known.
        getLoaderManager().initLoader(PROFILE_LOADER_ID, null, this);
        getLoaderManager().initLoader(ACTIVITY_LOADER_ID, null, this);

		return view;
	}

    @Override
    public String getFragmentTitle() {
        return "";
    }

    private void populateProfileInfo(final Profile profile){
        if(profile != null)
        {
            String name = profile.firstName + " " + profile.lastName;

            if (profile.photoUrl != null) {
                // Rewrites any numeric size parameter to 400, e.g. ...?sz=50 becomes ...?sz=400; a
                // URL without such a parameter is left unchanged.
                String photoUrl = profile.photoUrl.replaceAll("sz=\\d+", "sz=400");
                mAQuery.id(R.id.profile).image(photoUrl);
            }else mAQuery.id(R.id.profile).image(R.drawable.bg_profile_placeholder);
            mAQuery.id(R.id.name).text(name);
            mAQuery.id(R.id.job).text(profile.title);
            mAQuery.id(R.id.company).text(profile.company);

            if(profile.twitter != null){
                mAQuery.id(R.id.twitter).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handle is formatted into the profile URL, then every @ in the result
                        // is stripped, so @someone and someone give the same link.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(String.format(getString(R.string.url_twitter_user_profile), profile.twitter).replaceAll("@","")));
                        getActivity().startActivity(intent);
                    }
                });
                mAQuery.id(R.id.twitter).visible();
            }else mAQuery.id(R.id.twitter).gone();

            if(profile.googlePlus != null ){
                mAQuery.id(R.id.google_plus).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(profile.googlePlus));
                        getActivity().startActivity(intent);
                    }
                });
                mAQuery.id(R.id.google_plus).visible();
            }else mAQuery.id(R.id.google_plus).gone();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, final Bundle bundle) {
        if(id == PROFILE_LOADER_ID){
            return new GenericTaskLoader<Object>(getActivity()) {
                @Override
                public Profile getResult() {
                    Profile m;
                    if(badgeId != null){
                        // A locally stored profile with this badge wins; the API is asked to
                        // create the connection only when none is stored.
                        m = mAppDb.profiles.query().where("badgeId = ?", badgeId).getSingleOrNull();
                        if(m == null){
                            try {
                                Connection c = Api.current.addConnectionByBadge(Profile.current(getActivity()), badgeId);
                                m = c.friend;
                                // Once the connection is added, ConnectionTask runs and a
                                // notification is posted for the new friend; an exception anywhere
                                // in this block yields null, which onLoadFinished reports as an
                                // unlinked badge.
                                new ConnectionTask().doWork(getActivity());
                                NotificationFactory.createConnectionNotification(getActivity(), m);
                            } catch (Exception e) {
                                e.printStackTrace();
                                m = null;
                            }
                        }
                    }else{
                        m = mAppDb.profiles.find(profielId);
                    }
                    return m;
                }
            };
        }else{
            return new GenericTaskLoader<Object>(getActivity()) {
                @Override
                public List<ActivityStreamItem> getResult() {
                    List<ActivityStreamItem> activities = new ArrayList<ActivityStreamItem>();

                    // A null bundle comes from the initial initLoader call; returning null makes
                    // onLoadFinished skip the update.
                    if(bundle == null){
                        activities = null;
                    }else {
                        try {
                            // The key matches the bundle built in onLoadFinished before
                            // restartLoader.
                            long profileId = bundle.getLong("profile_id");

                            List<Connection> connections = Api.current.getConnections(profileId);
                            final List<Challenge> challenges = Api.current.getChallenges();
                            final List<Entry> entries = Api.current.getEntries(profileId);


                            // Links each entry to the challenge with the same id so its point
                            // value can be summed; an entry with no match is not assigned one.
                            for(final Entry e : entries) {
                                Collection<Challenge> matches = Collections2.filter(challenges, new Predicate<Challenge>() {
                                    @Override
                                    public boolean apply(Challenge input) {
                                        return input.id == e.challengeId;
                                    }
                                });
                                ArrayList<Challenge> matched = new ArrayList<Challenge>(matches);
                                if (matched.size() > 0)
                                    e.tempChallenge = matched.get(0);
                            }

                            List<Earning> earnings = Api.current.getEarnings(profileId);

                            activities.addAll(entries);
                            activities.addAll(connections);
                            activities.addAll(earnings);

                            // Compares p2 to p1, so the newest activity comes first.
                            Collections.sort(activities, new Comparator<ActivityStreamItem>() {

                                @Override
                                public int compare(ActivityStreamItem p1, ActivityStreamItem p2) {
                                    return p2.activityDate().compareTo(p1.activityDate());
                                }
                            });

                            bbqScore = 0;
                            // Only correct entries with a linked challenge score; e.g. correct
                            // entries worth 10 and 25 plus a wrong one give 35.
                            for(Entry e : entries){
                                if(e.correct && e.tempChallenge != null)
                                    bbqScore = bbqScore+(e.tempChallenge.pointValue);
                            }

                            connectionCount = connections.size();
                            achievmentCount = earnings.size();

                        } catch (Exception e) {
                            // On failure the list holds whatever was added before the exception,
                            // possibly nothing, and the score and counts keep their prior values.
                            e.printStackTrace();
                        }
                    }
                    return activities;
                }
            };
        }
    }

    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object o) {
        if(objectLoader.getId() == PROFILE_LOADER_ID){
            final Profile profile = (Profile)o;
            // A null profile covers both an unlinked badge and a failed API call; Dismiss closes
            // the hosting activity.
            if(profile == null){
                MaterialDialogBuilder dialogBuilder = new MaterialDialogBuilder(getActivity());
                dialogBuilder.setTitle("Badge not linked");
                dialogBuilder.setContent("This attendee had not linked their badge. If the problem persists, please talk to a staff member. The attendee may need to clear the app data and relink their badge");
                dialogBuilder.setPostiveButton("Dismiss", new MaterialDialogBuilder.OnMaterialDialogItemClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        getActivity().finish();
                    }
                });
                dialogBuilder.create().show();
            }else {
                populateProfileInfo(profile);
                Bundle b = new Bundle();
                b.putBoolean("connections_data", true);
                mAQuery.id(R.id.progress_overlay).gone();

                Bundle bundle = new Bundle();
                bundle.putLong("profile_id", profile.id);
                // restartLoader rather than initLoader, so the activity loader runs again with the
                // profile id instead of reusing its earlier null result.
                getLoaderManager().restartLoader(ACTIVITY_LOADER_ID, bundle, this);
            }

        }else{
            if(o != null){
                List<ActivityStreamItem> events = (List<ActivityStreamItem>)o;
                mAQuery.id(R.id.activity_progress).gone();
                // An empty stream keeps the placeholder adapter and shows the no-activity text,
                // but the header counts are still written.
                if(events.size() > 0) {
                    mAQuery.id(R.id.progress_container).gone();
                    list.setAdapter(new ActivityListAdapter(getActivity(), R.layout.profile_activity_listview_item, events));
                }else mAQuery.id(R.id.no_activity_text).visible();

                String pattern = "###,###,###";
                // The pattern groups digits in threes, e.g. 1234567 prints as 1,234,567 under a
                // locale that groups with commas.
                DecimalFormat format = new DecimalFormat(pattern);

                AQuery hAQuery = new AQuery(header);
                hAQuery.id(R.id.bbq_score).text(format.format(bbqScore));
                hAQuery.id(R.id.connection_count).text(format.format(connectionCount));
                hAQuery.id(R.id.achievments_number).text(format.format(achievmentCount));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) {}

    private void setEmptyStreamItem() {

        String[] streamEventTasks = new String[1];
        streamEventTasks[0] = "";

        // The single empty string gives one blank row in the empty-list layout.
        ArrayAdapter<String> profileTasksAdapter = new ArrayAdapter<String>(getActivity(), R.layout.empty_list_view_item, android.R.id.text1, streamEventTasks);
        list.setAdapter(profileTasksAdapter);
    }

    /**
     * Binds each stream item's icon, description and date into a row, sharing one AQuery instance
     * across all rows.
     */
    private class ActivityListAdapter extends ArrayAdapter<ActivityStreamItem> {

        private final AQuery aQuery;
        private final int resource;
        private final SimpleDateFormat dateFormat;

        public ActivityListAdapter(Context context, int resource, List<ActivityStreamItem> objects){
            super(context, resource, objects);
            aQuery = new AQuery(context);
            this.resource = resource;
            // Produces text such as Tuesday at 3:05PM in the default locale; getView lowercases
            // the AM or PM marker.
            this.dateFormat = new SimpleDateFormat("EEEE 'at' h:mma");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // inflate reuses convertView when it can, and recycle points the shared AQuery at this
            // row, so the id lookups below hit it rather than a previous row.
            View result = aQuery.inflate(convertView, resource, parent);
            aQuery.recycle(result);

            ActivityStreamItem event = getItem(position);
            aQuery.id(R.id.icon).image(event.activityDrawableResource());
            aQuery.id(R.id.status).text(event.activityDescription());
            aQuery.id(R.id.timestamp).text(dateFormat.format(event.activityDate()).replaceAll("PM", "pm").replaceAll("AM", "am")); //show am/pm in lowercase
            return result;

        }
    }
}
