/*
 * Shows one conference day's time slots as a list, merging slots that already have a schedule
 * entry with the remaining vacant slots and their candidate sessions, sorted by hour. The day
 * comes from the fragment arguments set by newInstance. onViewCreated sets up the list view and
 * starts a per-day loader whose background query builds the merged list. The loader is restarted
 * on each resume after the first, and whenever a schedule-updated broadcast arrives, which the
 * receiver forwards through a weakly referencing Handler. Tapping a row opens either the scheduled
 * session's detail or the list of sessions for that slot, and pull-to-refresh requests a sync of
 * slot, speaker and session data.
 */
package com.lorlavan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.lorlavan.core.fragment.BBQBaseListFragment;
import com.lorlavan.core.util.ResourceUtil;
import com.lorlavan.models.Schedule;
import com.lorlavan.models.Session;
import com.lorlavan.models.Slot;
import com.lorlavan.sync.SyncUtils;
import com.lorlavan.util.GenericTaskLoader;
import com.google.common.base.Joiner;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment containing a list of {@link Slot} items.
 *
 */
public class SlotListFragment extends BBQBaseListFragment implements
        LoaderManager.LoaderCallbacks<List<Slot>> {

    /**
     * Message code the broadcast receiver posts to ViewHandler; handleMessage acts only on this
     * value.
     */
    private static final int MSG_SCHEDULE_UPDATED = 12819;

    /**
     * Argument key holding the day; onAttach rejects a fragment whose arguments lack it.
     */
    private static final String KEY_DAY_ARG = "day_arg";

    private LayoutInflater mInflater;
    private AppDb mAppDb;
    /**
     * Stays -1 until onViewCreated reads the day argument; the click listener compares it with 0.
     */
    private int mDay = -1;

    /**
     * Set on the first onResume so that resume, which follows the initLoader call in
     * onViewCreated, does not load a second time.
     */
    private boolean mViewCreated = false;
    /**
     * Holds the fragment only through a weak reference, so a queued message cannot keep a
     * destroyed fragment alive.
     */
    private ViewHandler mHandler = new ViewHandler(this);

    /**
     * @param day the conference day to show slots for.
     * @return a fragment configured to show the slots of the given day.
     */
    public static SlotListFragment newInstance(int day) {
        // The day travels in the arguments bundle rather than a field, so the framework restores
        // it when it re-creates the fragment.
        SlotListFragment frag = new SlotListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DAY_ARG, day);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public String getFragmentTitle() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Enforces creation through newInstance, so the day argument is present for onViewCreated
        // and the loader.
        if (!getArguments().containsKey(KEY_DAY_ARG)) {
            throw new IllegalArgumentException("Use the factory method for creating a SlotListFragment");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getActivity();
        setEmptyLabel("No slots found for this day.");

        mDay = getArguments().getInt(KEY_DAY_ARG, -1);
        mAppDb = new AppDb(activity);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int padding = (int) getResources().getDimension(R.dimen.schedule_list_view_padding);
        // Zero bottom padding, so the last row sits directly against the footer view added below.
        getListView().setPadding(padding, padding, padding, 0);

        // set divider between conference slots
        getListView().setDivider(null);
        // Rows are separated by a gap of 8 converted by ResourceUtil.convertToPx, with no visible
        // drawable because the divider was cleared just above.
        getListView().setDividerHeight(ResourceUtil.convertToPx(getActivity(), 8));
        getListView().setFooterDividersEnabled(true);
        getListView().setSelector(getResources().getDrawable(R.drawable.transparent));

        // A one-pixel footer, so that with footer dividers enabled the last row also gets the gap
        // below it.
        View fakeFooterView = new View(getActivity());
        fakeFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        getListView().addFooterView(fakeFooterView);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the first row of day 0 also bumps App's counter, whether or not the row
                // then opens anything.
                if (mDay == 0 && position == 0) {
                    App.incrementCounter1();
                }

                // The footer row was added without data, so its item is null and the check below
                // ignores the tap.
                Slot slot = (Slot) parent.getItemAtPosition(position);

                // A row whose only session is tagged "event" (any letter case) is not clickable;
                // the adapter draws it as a fixed event.
                if (slot != null && !(slot.sessions != null && slot.sessions.size() == 1 &&
                        slot.sessions.get(0).tags != null &&
                        slot.sessions.get(0).tags.toLowerCase().contains("event"))) {

                    // A slot with a scheduled session opens that session; any other slot opens the
                    // list of its candidate sessions.
                    if (slot.schedule != null && slot.schedule.session != null) {
                        Intent intent = new Intent(SlotListFragment.this.getActivity(), SessionDetailActivity.class);
                        intent.putExtra("sessionItemId", slot.schedule.session.id);
                        SlotListFragment.this.getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(SlotListFragment.this.getActivity(), SessionListDetailActivity.class);
                        intent.putExtra("slotId", slot.id);
                        SlotListFragment.this.getActivity().startActivity(intent);
                    }
                }
            }
        });

        // The loader id is a base plus the day, so each day's fragment has its own loader (for
        // example, day 2 uses 673636). The arguments bundle is passed through and read inside
        // getResult.
        getLoaderManager().initLoader(673634 + getArguments().getInt(KEY_DAY_ARG, 0), getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and removed in onPause, so broadcasts reload the list only
        // while the fragment is resumed.
        getActivity().registerReceiver(mScheduleUpdatedReceiver, new IntentFilter("action_babbq_schedule_updated"));

        if (!mViewCreated) {
            mViewCreated = true;
        } else {
            // Later resumes reload, picking up schedule changes made in the detail screens started
            // from this list.
            getLoaderManager().restartLoader(673634 + getArguments().getInt(KEY_DAY_ARG, 0), getArguments(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is caught and logged so onPause continues.
            getActivity().unregisterReceiver(mScheduleUpdatedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadMoreItems() {
    }

    @Override
    public Loader<List<Slot>> onCreateLoader(int i, final Bundle arguments) {
        return new GenericTaskLoader<List<Slot>>(getActivity()) {
            @Override
            public List<Slot> getResult() {
                //get slots that have schedule
                final List<Slot> slots = new ArrayList<>(10);
                // Runs on the loader's worker thread; every schedule row is read and then filtered
                // by the day of its session's slot.
                final List<Schedule> schedules = mAppDb.schedules.query().getList();
                for (Schedule schedule : schedules) {
                    if (schedule.session.slot.day == arguments.getInt(KEY_DAY_ARG)) {
                        Slot slot = schedule.session.slot;
                        // The schedule is attached to the slot object so the adapter and the click
                        // handler can tell a booked slot apart.
                        slot.schedule = schedule;
                        slots.add(slot);
                    }
                }

                //build id list from slots that have schedule
                final List<String> inclause = new ArrayList<>(10);
                // The sentinel keeps the IN list non-empty; with no booked slots the clause
                // becomes "NOT IN (-1)" instead of the invalid "NOT IN ()".
                inclause.add("-1");
                for (Slot slot : slots) {
                    // Example: booked slots 3 and 5 give -1,3,5, so the vacant query below fetches
                    // this day's slots whose id is not -1, 3 or 5.
                    inclause.add(String.valueOf(slot.id));
                }

                //Lets get rest of the vacant slots
                final List<Slot> vacantSlots = mAppDb.slots.query().where("Slot.id NOT IN ("
                        + Joiner.on(",").join(inclause) + ") AND Slot.day = ?", Integer.toString(arguments.getInt(KEY_DAY_ARG))).getList();

                //now let's query vacant slot list with their sessions
                for (Slot ss : vacantSlots) {
                    // Each vacant slot gets its sessions through its own query, one query per
                    // slot.
                    ss.sessions = mAppDb.sessions.query().where("Session.slotId = ?", String.valueOf(ss.id)).getList();
                    slots.add(ss);
                }

                // Sort items by slot hour
                Collections.sort(slots, new Comparator<Slot>() {
                    @Override
                    public int compare(Slot lhs, Slot rhs) {
                        // Ascending by hour, merging booked and vacant slots into one timeline;
                        // Collections.sort is stable, so slots with equal hours keep the
                        // booked-first order in which they were added.
                        return Double.compare(lhs.hour, rhs.hour);
                    }
                });

                return slots;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Slot>> listLoader, List<Slot> slots) {
        // A new adapter is built for each load result and replaces the previous one.
        SlotListAdapter adapter = new SlotListAdapter(getActivity(), R.layout.slot_list_item, slots);
        setAdapter(adapter);
        // Ends the base class's refreshing state once the new data is on screen.
        onRefreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<List<Slot>> listLoader) {
        // Drops the adapter so the list no longer refers to the loader's old data.
        setAdapter(null);
    }

    @Override
    protected void onRefreshStarted() {
        // The activity can be gone if a refresh fires after detach; no sync is requested then.
        final Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("slots_data", true);
            bundle.putBoolean("speaker_data", true);
            bundle.putBoolean("session_data", true);
            // Slot, speaker and session data are requested together because the list combines
            // them.
            SyncUtils.RequestSync(getActivity(), bundle, true);
        }
    }

    /**
     * Uses the same id as onViewCreated, so this re-runs the existing day loader instead of adding
     * another one.
     */
    private void restartLoader() {
        getLoaderManager().restartLoader(673634 + getArguments().getInt(KEY_DAY_ARG, 0), getArguments(), this);
    }

    /**
     * Turns schedule-updated messages into a loader restart on the fragment, and drops them once
     * the fragment has been garbage collected.
     */
    private static class ViewHandler extends Handler {

        private WeakReference<SlotListFragment> mmFragment;

        private ViewHandler(SlotListFragment fragment) {
            mmFragment = new WeakReference<SlotListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            SlotListFragment fragment = mmFragment.get();
            if (fragment == null) {
                return;
            }

            // Any other message code is ignored.
            switch (msg.what) {
                case MSG_SCHEDULE_UPDATED:
                    fragment.restartLoader();
                    break;
            }
        }
    }

    /**
     * Receives the broadcast registered in onResume. Instead of reloading directly, it posts a
     * message so the restart goes through ViewHandler.
     */
    private BroadcastReceiver mScheduleUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("action_babbq_schedule_updated".equalsIgnoreCase(action)) {
                    mHandler.sendEmptyMessage(MSG_SCHEDULE_UPDATED);
                }
            }
        }
    };

    /**
     * Draws each Slot in one of three styles: booked (schedule set), a single event-tagged
     * session, or open.
     */
    private class SlotListAdapter extends ArrayAdapter<Slot> {

        AQuery aQuery = new AQuery(getActivity());
        /**
         * "H" parses the bare hour number; "ha" prints it as an hour plus an AM/PM marker.
         */
        SimpleDateFormat slotHourFormatter = new SimpleDateFormat("H");
        SimpleDateFormat slotItemFormatter = new SimpleDateFormat("ha");

        private SlotListAdapter(Context context, int resource, List<Slot> objects) {
            super(context, resource, objects);

            // Both formatters use the same zone, so the hour parsed by the first is printed
            // unchanged by the second, whatever the device zone.
            slotHourFormatter.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
            slotItemFormatter.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Slot item = getItem(position);

            // AQuery reuses convertView when one is given, and recycle points aQuery at this row
            // so the id() lookups below search inside it.
            View view = aQuery.inflate(convertView, R.layout.slot_list_item, parent);
            aQuery.recycle(view);

            // Timestamp
            try {
                // Example: hour 13 parses as 13:00 and prints as "1PM", lowercased to "1pm". If
                // parsing fails, a recycled row keeps its previous timestamp text.
                aQuery.id(R.id.timestamp).text(
                        slotItemFormatter.format(slotHourFormatter.parse(String.valueOf(item.hour))).toLowerCase());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Default texts for unbooked slots; the booked and event branches below overwrite
            // them.
            if (item.sessions != null && item.sessions.size() > 0) {
                aQuery.id(R.id.title).text("Add session");
                aQuery.id(R.id.subtitle).text(item.sessions.size() + " available");
            } else {
                aQuery.id(R.id.title).text("None available");
                aQuery.id(R.id.subtitle).text("...");
            }

            // Slot + Session
            if (item.schedule != null) {
                aQuery.id(R.id.title).text(item.schedule.session.title);
                aQuery.id(R.id.subtitle).text(item.schedule.session.location);

                aQuery.id(R.id.title).textColorId(R.color.session_list_item_selected_title);
                aQuery.id(R.id.subtitle).textColorId(R.color.session_list_item_selected_subtitle);

                aQuery.id(R.id.container).background(R.drawable.bg_session_selected);
                // The activated state marks booked and event rows; the open branch clears it
                // because row views are recycled.
                aQuery.id(R.id.container).getView().setActivated(true);

                // The feedback view is shown only for booked sessions and hidden in both other
                // branches.
                aQuery.id(R.id.feedback).visibility(View.VISIBLE);
            // Slot + Session (Non-Based Sessions)
            } else if (item.sessions.size() == 1 && item.sessions.get(0).tags != null
                    && item.sessions.get(0).tags.toLowerCase().contains("event")) {

                final Session session = item.sessions.get(0);

                aQuery.id(R.id.title).text(session.title);
                aQuery.id(R.id.subtitle).text(session.location);

                aQuery.id(R.id.title).textColorId(R.color.session_list_item_nosession_title);
                aQuery.id(R.id.subtitle).textColorId(R.color.session_list_item_nosession_subtitle);

                aQuery.id(R.id.container).background(R.drawable.bg_nonsession);
                aQuery.id(R.id.container).getView().setActivated(true);

                aQuery.id(R.id.feedback).visibility(View.GONE);

            // Slot (Open)
            } else {
                aQuery.id(R.id.title).textColorId(R.color.session_list_item_nosession_title);
                aQuery.id(R.id.subtitle).textColorId(R.color.session_list_item_nosession_subtitle);

                aQuery.id(R.id.container).background(R.drawable.bg_session_timeslot);
                // Cleared explicitly so a recycled row that was booked or an event does not stay
                // activated.
                aQuery.id(R.id.container).getView().setActivated(false);

                aQuery.id(R.id.feedback).visibility(View.GONE);
            }

            return view;
        }
    }
}
