/*
 * Shows sessions as a grid. If a slot id comes in the fragment arguments, it shows that slot's
 * sessions; otherwise it shows every session whose tags do not match '%event%'. A loader orders
 * the result by day, hour and location, in SQL on KitKat and older and with SessionComparator on
 * newer versions. Each delivery builds a new adapter that colours tiles by position and shows a
 * short day, a quarter-hour time and the location. Tapping a tile opens the session detail unless
 * its tags mention an event. mAppDb must exist before the loader starts.
 */
package com.lorlavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.lorlavan.core.fragment.BBQBaseGridFragment;
import com.lorlavan.models.Session;
import com.lorlavan.models.Slot;
import com.lorlavan.sync.SyncUtils;
import com.mellalix.lime.DataAdapter;
import com.mellalix.lime.babbq.DataLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("UnnecessaryLocalVariable")
public class SessionListFragment extends BBQBaseGridFragment implements LoaderManager.LoaderCallbacks<List<Session>> {
    public static final String KEY_SLOT_ID = "slotId";

    /**
     * -1 means no slot filter; it stays -1 when the fragment was made with the no-argument
     * newInstance.
     */
    private long mSlotId = -1;

    public static SessionListFragment newInstance() {
        return new SessionListFragment();
    }

    public static SessionListFragment newInstance(long slotId) {
        Bundle args = new Bundle();
        args.putLong(KEY_SLOT_ID, slotId);

        SessionListFragment fragment = new SessionListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getFragmentTitle() {
        return "Sessions";
    }

    private SesssionListAdapter mAdapter;
    private AppDb mAppDb;
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
            mSlotId = args.getLong(KEY_SLOT_ID, -1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        setSwipeToRefreshEnabled(false);
        setEmptyLabel("No sessions found");

        // Must exist before initLoader, since the loader takes both its content URI and its
        // queries from it.
        mAppDb = new AppDb(activity);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The bundle is empty; the loader reads the slot filter from mSlotId instead.
        getLoaderManager().initLoader(0, new Bundle(), this);
    }

    /**
     * Requests a sync of slots, speakers and sessions; the loader is not restarted here.
     */
    @Override
    protected void onRefreshStarted() {
        final Activity activity = getActivity();
        if (activity != null) {
            Bundle args = new Bundle();
            args.putBoolean("slots_data", true);
            args.putBoolean("speaker_data", true);
            args.putBoolean("session_data", true);

            SyncUtils.RequestSync(getActivity(), args, true);
        }
    }

    @Override
    protected void loadMoreItems() {

    }

    @Override
    public Loader<List<Session>> onCreateLoader(int id, final Bundle args) {
        return new DataLoader<List<Session>>(getActivity(), mAppDb.sessions.getContentUri()) {
            @Override
            public List<Session> getResult() {
              List<Session> results = null;

                // With a slot id, every session in that slot is listed, events included; without
                // one, event-tagged sessions are filtered out in the query.
                if (mSlotId != -1L) {
                    // KitKat and older join the slots table and sort in SQL; newer versions fetch
                    // unsorted rows and sort them in memory in the same day, hour, location order.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        results = mAppDb.sessions
                                .query()
                                .include("slots", mAppDb.slots.getClassInfo(), "Session.slotId", "slots.id")
                                .where("slotId=?", Long.toString(mSlotId))
                                .orderBy("slots.day ASC, slots.hour ASC, Session.location")
                                .getList();
                    } else {
                        List<Session> temp = mAppDb.sessions
                                .query()
                                .where("slotId=?", Long.toString(mSlotId))
                                .getList();
                        // Copied into an ArrayList, which Collections.sort can reorder whatever
                        // kind of list getList returns.
                        results = new ArrayList<>();
                        results.addAll(temp);

                        Collections.sort(results, SessionComparator.getComparator(
                                SessionComparator.DAY_SORT,
                                SessionComparator.HOUR_SORT,
                                SessionComparator.LOCATION_SORT));

                    }
                } else {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        // NOT LIKE with wildcards excludes "event" anywhere in the tags; in SQL a
                        // NULL tags value makes the test unknown, so untagged sessions are left
                        // out as well.
                        results = mAppDb.sessions
                                .query()
                                .include("slots", mAppDb.slots.getClassInfo(), "Session.slotId", "slots.id")
                                .where("tags not like '%event%'")
                                .orderBy("slots.day ASC, slots.hour ASC, Session.location")
                                .getList();
                    } else {
                        List<Session> temp = mAppDb.sessions
                                .query()
                                .where("tags not like '%event%'")
                                .getList();
                        results = new ArrayList<>();
                        results.addAll(temp);

                        // Collections.sort is stable, so sessions equal on day, hour and location
                        // keep the order the query returned.
                        Collections.sort(results, SessionComparator.getComparator(
                                SessionComparator.DAY_SORT,
                                SessionComparator.HOUR_SORT,
                                SessionComparator.LOCATION_SORT));
                    }
                }

                return results;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Session>> loader, List<Session> sessions) {
        Log.d("bbq", sessions.toString());

        onRefreshComplete();

        // A fresh adapter per delivery, so the click listener reads positions from the list
        // currently shown.
        mAdapter = new SesssionListAdapter(sessions);
        setAdapter(mAdapter);

        setOnItemClickListener(sessionClick);
    }

    @Override
    public void onLoaderReset(Loader<List<Session>> loader) {
        setAdapter(null);
    }

    AdapterView.OnItemClickListener sessionClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Session sessionItem = mAdapter.getItem(position);
            // Opens the detail only when tags are null or lack "event" in any letter case; event
            // sessions, which the slot view still lists, do nothing when tapped.
            if (sessionItem.tags == null || !sessionItem.tags.toLowerCase().contains("event")) {
                Intent intent = new Intent(getActivity(), SessionDetailActivity.class);
                intent.putExtra("sessionItemId", sessionItem.id);
                startActivity(intent);
            }
        }
    };

    private class SesssionListAdapter extends DataAdapter<Session> {
        /**
         * Created together with the adapter, from the activity attached at that moment.
         */
        AQuery aQuery = new AQuery(getActivity());

        public SesssionListAdapter(List<Session> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, Session item) {
            View view = aQuery.inflate(convertView, R.layout.session_grid_item_row, parent);
            aQuery.recycle(view);

            ViewHolder holder = ViewHolder.getHolder(view);
            holder.getTextView(R.id.tv_session_title).setText(item.title);

            int selectedColor;

            // The checks run in the order 5, 3, 2. So positions 0, 5, 10 and 15 are teal; 3, 6 and
            // 9 are green; 2, 4 and 8 are red; the rest, such as 1, 7 and 11, are purple.
            if (position % 5 == 0) {
                selectedColor = getResources().getColor(R.color.speaker_overlay_teal);
            } else if (position % 3 == 0) {
                selectedColor = getResources().getColor(R.color.speaker_overlay_green);
            } else if (position % 2 == 0) {
                selectedColor = getResources().getColor(R.color.speaker_overlay_red);
            } else {
                selectedColor = getResources().getColor(R.color.speaker_overlay_purple);
            }

            holder.getView(R.id.iv_grid_item_speaker_overlay).setBackgroundColor(selectedColor);

            aQuery.id(holder.getImageView(R.id.iv_grid_item_speaker_image)).image(item.speaker.imageUrl);

            Slot slot = item.slot;
            String sessionTime;

            try {

                // Same quarter-hour decoding as the detail screen: 10.75 becomes 10:45 and 9.5
                // becomes 9:30. An unmatched fraction gives minute 0, and any exception shows the
                // unknown label instead.
                String sessionTimeString = Double.toString(slot.hour);
                int periodIndex = sessionTimeString.indexOf(".");
                String hourString = sessionTimeString.substring(0, periodIndex);
                String minuteString = sessionTimeString.substring(periodIndex + 1, sessionTimeString.length());

                int minuteDecimal = Integer.parseInt(minuteString);

                switch (minuteDecimal) {
                    case 2:
                    case 25:
                        minuteString = "15";
                        break;
                    case 5:
                    case 50:
                        minuteString = "30";
                        break;
                    case 7:
                    case 75:
                        minuteString = "45";
                        break;
                    default:
                        minuteString = "0";
                }

                int hour = Integer.parseInt(hourString);
                int minute = Integer.parseInt(minuteString);

                Calendar date = Calendar.getInstance();
                date.set(Calendar.HOUR_OF_DAY, hour);
                date.set(Calendar.MINUTE, minute);

                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
                sessionTime = timeFormat.format(date.getTime());

            } catch (Exception ex) {
                sessionTime = getString(R.string.lbl_unknown);
            }

            String dayName = slot.getDayName();

            // Long day names are cut to three letters, e.g. "Saturday" to "Sat"; shorter or null
            // names pass through unchanged.
            if (dayName != null && dayName.length() > 3) {
                dayName = dayName.substring(0, 3);
            }

            String sessionTimeText = String.format(getString(R.string.txt_session_list_item_time_location),
                    dayName,
                    sessionTime,
                    item.location);

            holder.getTextView(R.id.tv_session_time).setText(sessionTimeText);
            return view;
        }
    }

    /**
     * Single-key orderings over a session's slot and location, which getComparator chains
     * together.
     */
    enum SessionComparator implements Comparator<Session> {
        HOUR_SORT {
            @Override
            public int compare(Session o1, Session o2) {
                // Compares with > and < rather than subtracting, since a difference such as 9.25 -
                // 9.5 = -0.25 would truncate to 0 as an int.
                return o1.slot.hour > o2.slot.hour ? 1 :
                        o1.slot.hour < o2.slot.hour ? -1 :
                                0;
            }
        },
        DAY_SORT {
            @Override
            public int compare(Session o1, Session o2) {
                // Ascending by day value; the sign of the difference gives the order.
                return o1.slot.day - o2.slot.day;
            }
        },
        LOCATION_SORT {
            @Override
            public int compare(Session o1, Session o2) {
                return o1.location.compareTo(o2.location);
            }
        };

        /**
         * Reverses any comparator by negating its result.
         */
        public static Comparator<Session> decending(final Comparator<Session> other) {
            return new Comparator<Session>() {
                public int compare(Session o1, Session o2) {
                    return -1 * other.compare(o1, o2);
                }
            };
        }

        /**
         * Tries the options in the order given and returns the first non-zero result. E.g. two
         * sessions on the same day at 9.0 and 10.5 are ordered by HOUR_SORT, and their locations
         * are never compared. Sessions equal on every key return 0.
         */
        public static Comparator<Session> getComparator(final SessionComparator... multipleOptions) {
            return new Comparator<Session>() {
                public int compare(Session o1, Session o2) {
                    for (SessionComparator option : multipleOptions) {
                        int result = option.compare(o1, o2);
                        if (result != 0) {
                            return result;
                        }
                    }
                    return 0;
                }
            };
        }
    }
}
