/*
 * Shows one session in detail and lets the user add it to or remove it from their schedule. The
 * session id goes from newInstance through the fragment arguments into a loader. The loaded
 * session fills the title, description, speaker card, tag buttons and a time-and-location line.
 * The schedule button checks the local schedules table, flips its icon at once and runs the change
 * through Api on a background task. When the task ends, the fragment requests a schedule sync, and
 * 1.5 seconds later a handler message re-reads the table to set the icon.
 */
package com.lorlavan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.core.util.ResourceUtil;
import com.lorlavan.models.Profile;
import com.lorlavan.models.Schedule;
import com.lorlavan.models.Session;
import com.lorlavan.models.Slot;
import com.lorlavan.sync.SyncUtils;
import com.lorlavan.tasks.Api;
import com.squareup.picasso.Picasso;
import com.mellalix.lime.babbq.DataLoader;
import com.wefika.flowlayout.FlowLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SessionDetailFragment extends BBQBaseFragment implements LoaderManager.LoaderCallbacks<Session> {

    /**
     * Request codes for UpdateSchedule, and the only two values the ScheduleAction annotation
     * admits for its constructor argument.
     */
    private static final int ACTION_ADD_SCHEDULE = 0x1001;
    private static final int ACTION_REMOVE_SCHEDULE = 0x2001;

    /**
     * The what code of the message that makes the handler refresh the schedule icon from the
     * database.
     */
    private static final int MSG_UPDATE_FAB = 0x4001;

    /**
     * Milliseconds the refresh message waits after an UpdateSchedule task finishes.
     */
    private static final int DELAY_UPDATE_FAB = 1500;

    /**
     * Created with the fragment; the no-argument Handler binds to the looper of the thread that
     * constructs it, and handleMessage runs on that thread.
     */
    private ViewHandler mHandler = new ViewHandler(this);

    /**
     * Stays -1 when no profile is current at onViewCreated, and that -1 is then the profileId an
     * added Schedule carries.
     */
    private long mProfileId = -1;

    @Override
    public String getFragmentTitle() {
        return null;
    }

    /**
     * Reaches the fragment through a weak reference and drops any message that arrives after the
     * fragment has been collected.
     */
    private class ViewHandler extends Handler {
        private WeakReference<SessionDetailFragment> mmFragment;

        private ViewHandler(SessionDetailFragment fragment) {
            super();
            mmFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SessionDetailFragment fragment = mmFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_UPDATE_FAB:
                        // -1 makes updateScheduleFab re-read the schedules table rather than force
                        // a particular icon.
                        fragment.updateScheduleFab(-1);
                        break;
                }
            }
        }
    }

    public static SessionDetailFragment newInstance(long sessionId) {
        Bundle args = new Bundle();
        // onCreateLoader reads the id back under this same key; Bundle.getLong gives 0 if the key
        // is absent.
        args.putLong("com.lorlavan.EXTRAS.ID", sessionId);

        SessionDetailFragment fragment = new SessionDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private ViewHolder mViewHolder;

    private AppDb mAppDb;

    private Session mSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_sessiondetail, container, false);
        mViewHolder = ViewHolder.getHolder(layout);

        mViewHolder.getImageView(R.id.add_to_schedule).setOnClickListener(addToScheduleClick);

        // Built here because onCreateLoader, reached from onViewCreated, and the click listener
        // both query through it; onCreateView runs before onViewCreated.
        mAppDb = new AppDb(getActivity());

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read when the view is created, and UpdateSchedule uses this id; onLoadFinished calls
        // Profile.current again to decide whether the button is shown.
        if (Profile.current(getActivity()) != null)
            mProfileId = Profile.current(getActivity()).id;

        // Loader id 0, given the fragment arguments, which arrive as args in onCreateLoader and
        // carry the session id.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public Loader<Session> onCreateLoader(int id, final Bundle args) {
        return new DataLoader<Session>(getActivity(), mAppDb.sessions.getContentUri()) {
            @Override
            public Session getResult() {
                // Any exception in the lookup is swallowed and null comes back, which
                // onLoadFinished treats as nothing to show.
                Session result = null;

                try {
                    long sessionId = args.getLong("com.lorlavan.EXTRAS.ID");
                    // Also stores the session on the fragment as a side effect; onLoadFinished
                    // assigns the delivered value again.
                    mSession = mAppDb.sessions.find(sessionId);
                    return (result = mSession);
                } catch (Exception e) {
                }

                return result;
            }
        };
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public void onLoadFinished(Loader<Session> loader, Session session) {
        mSession = session;
        if (session == null) {
            return; // the lookup failed, so the layout stays as inflated
        }

        mViewHolder.getTextView(R.id.title).setText(session.title);
        // Paragraph tags are removed so Html.fromHtml gets no paragraph markup, e.g.
        // "<p>Intro</p><p>More</p>" becomes "IntroMore" before parsing.
        String trimmedDescription = session.description.replaceAll("<p>", "").replaceAll("</p>", "");
        mViewHolder.getTextView(R.id.description).setText(Html.fromHtml(trimmedDescription));

        // The button is shown only while a profile is current; with none it is hidden and cannot
        // be clicked.
        mViewHolder.getImageView(R.id.add_to_schedule).setVisibility(Profile.current(getActivity()) != null ? View.VISIBLE : View.GONE);
        // Needs mSession, assigned at the top of this method; the icon shows whether any schedule
        // row exists for this session.
        updateScheduleFab(-1);

        // Picasso resizes to a 40 dp square, converted to pixels, and crops the centre, so
        // non-square photos come out square without stretching.
        int dimens = ResourceUtil.convertToPx(getActivity(), 40);
        Picasso.with(getActivity())
                .load(session.speaker.imageUrl)
                .resize(dimens, dimens)
                .centerCrop()
                .into(mViewHolder.getImageView(R.id.iv_speaker_image));

        mViewHolder.getTextView(R.id.tv_speaker_name).setText(session.speaker.firstName + " " + session.speaker.lastName);
        mViewHolder.getTextView(R.id.tv_speaker_organization).setText(session.speaker.organization);
        String trimmedBio = session.speaker.bio.replaceAll("<p>", "").replaceAll("</p>", "");
        mViewHolder.getTextView(R.id.tv_speaker_bio).setText(Html.fromHtml(trimmedBio));

        if (TextUtils.isEmpty(session.tags)) {
            mViewHolder.getView(R.id.layout_tags).setVisibility(View.GONE);
        } else {
            FlowLayout flowLayout = (FlowLayout) mViewHolder.getView(R.id.layout_tags);

            String cleanTags = "";
            String dirtyTags = session.tags;
            // Remove unneeded spaces
            StringBuilder sb = new StringBuilder();
            // Starts true so leading whitespace is dropped; whitespace is skipped only at the
            // start or right after a comma, so inner and trailing spaces remain. Example: "
            // android, kotlin ,ui" becomes "android,kotlin ,ui" and splits into "android", "kotlin
            // " and "ui".
            boolean lastWasWhiteSpace = true;
            for (int i = 0; i < dirtyTags.length(); i++) {
                char c = dirtyTags.charAt(i);
                if (lastWasWhiteSpace && Character.isWhitespace(c)) {
                    continue;
                } else {
                    sb.append(c);
                    if (c == ',') {
                        lastWasWhiteSpace = true;
                    } else {
                        lastWasWhiteSpace = false;
                    }
                }
            }
            cleanTags = sb.toString();

            // String.split drops trailing empty pieces, so "a,b," gives two tags, but "a,,b" still
            // yields an empty middle piece that becomes a blank button.
            String[] tags = cleanTags.split(",");

            // A later delivery replaces the tags of the previous one.
            flowLayout.removeAllViews();
            for (String tag : tags) {
                // Each tag becomes a plain Button with 8 dp right and bottom margins and 12 dp
                // horizontal padding, and FlowLayout lays the buttons out.
                Button btnTag = new Button(getActivity());
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = ResourceUtil.convertToPx(getActivity(), 8);
                params.bottomMargin = ResourceUtil.convertToPx(getActivity(), 8);
                btnTag.setLayoutParams(params);
                btnTag.setPadding(
                        ResourceUtil.convertToPx(getActivity(), 12),
                        0,
                        ResourceUtil.convertToPx(getActivity(), 12),
                        0);
                btnTag.setTextAppearance(getActivity(), R.style.Theme_BABBQ_Session_Tags);
                btnTag.setText(tag);
                btnTag.setBackgroundColor(getResources().getColor(R.color.session_tag_background));
                flowLayout.addView(btnTag);
            }

            mViewHolder.getView(R.id.layout_tags).setVisibility(View.VISIBLE);
        }

        Slot slot = session.slot;
        // Fixed at 60, so the end-time branch below always runs whenever the start time was
        // parsed; e.g. a slot hour of 13.5 gives a 13:30 start and a 14:30 end.
        int duration = 60;
        String sessionStartTime = null;
        String sessionEndTime = null;

        try {

            // slot.hour is a decimal hour whose fraction marks the quarter. For example, 9.25
            // prints as "9.25", splits into "9" and "25", and maps to 15 minutes. One-digit
            // fractions map the same way, so "9.5" gives 30. Any other fraction, including ".0",
            // gives 0 minutes.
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

            // Today's date with only the hour and minute replaced; only the time part is formatted
            // for display.
            Calendar date = Calendar.getInstance();
            date.set(Calendar.HOUR_OF_DAY, hour);
            date.set(Calendar.MINUTE, minute);

            // Formats in the device's 12- or 24-hour style, so 13:30 may show as 1:30 PM.
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
            sessionStartTime = timeFormat.format(date.getTime());

            if (duration > 0) {
                date.add(Calendar.MINUTE, duration);
                sessionEndTime = timeFormat.format(date.getTime());
            }
        } catch (Exception ex) {
            // A missing slot or an unparsable hour leaves no start time, which selects the format
            // without times below.
            sessionStartTime = null;
        }

        String timeLocation;
        // Picks the string by which times exist: both, start only, or neither. The day name and
        // location appear in all three.
        if (!TextUtils.isEmpty(sessionStartTime) && !TextUtils.isEmpty(sessionEndTime)) {
            timeLocation = String.format(getString(R.string.txt_session_time_location), session.slot.getDayName(), sessionStartTime, sessionEndTime, session.location);
        }
        else if (!TextUtils.isEmpty(sessionStartTime) && TextUtils.isEmpty(sessionEndTime)) {
            timeLocation = String.format(getString(R.string.txt_session_short_time_location), session.slot.getDayName(), sessionStartTime, session.location);
        }
        else {
            timeLocation = String.format(getString(R.string.txt_session_no_time_location), session.slot.getDayName(), session.location);
        }

        mViewHolder.getTextView(R.id.time).setText(timeLocation);
    }

    @Override
    public void onLoaderReset(Loader<Session> loader) {

    }

    /**
     * -1 derives the icon from the schedules table, 0 forces the add icon and 1 forces the checked
     * icon; any other value leaves the icon unchanged. The table is matched on session id alone,
     * not on profile.
     */
    private void updateScheduleFab(int enabled) {
        if (enabled == -1) {
            List<Schedule> schedules = mAppDb.schedules.query().where("sessionId=?", Long.toString(mSession.id)).getList();
            boolean sessionAlreadyScheduled = (schedules.size() > 0);

            if (sessionAlreadyScheduled) {
                mViewHolder.getImageView(R.id.add_to_schedule).setImageResource(R.drawable.ic_addsession_added_check);
            } else {
                mViewHolder.getImageView(R.id.add_to_schedule).setImageResource(R.drawable.ic_addsession_normal);
            }
        } else if (enabled == 0) {
            mViewHolder.getImageView(R.id.add_to_schedule).setImageResource(R.drawable.ic_addsession_normal);
        } else if (enabled == 1) {
            mViewHolder.getImageView(R.id.add_to_schedule).setImageResource(R.drawable.ic_addsession_added_check);
        }
    }

    /**
     * Source-only marker so lint limits UpdateSchedule's constructor argument to the two action
     * codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ACTION_ADD_SCHEDULE, ACTION_REMOVE_SCHEDULE})
    public @interface ScheduleAction {}

    /**
     * Chooses add or remove from the local table, not from the icon. It starts the change on the
     * thread-pool executor, where it can run alongside other AsyncTasks, and flips the icon at
     * once. E.g. with no row, an add task starts and the checked icon shows immediately until the
     * delayed refresh re-reads the table.
     */
    View.OnClickListener addToScheduleClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            List<Schedule> schedules = mAppDb.schedules.query().where("sessionId=?", Long.toString(mSession.id)).getList();
            boolean sessionAlreadyScheduled = (schedules.size() > 0);

            if (!sessionAlreadyScheduled) {
                UpdateSchedule add = new UpdateSchedule(ACTION_ADD_SCHEDULE);
                add.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                updateScheduleFab(1);
            } else {
                UpdateSchedule remove = new UpdateSchedule(ACTION_REMOVE_SCHEDULE);
                remove.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                updateScheduleFab(0);
            }
        }
    };

    private class UpdateSchedule extends AsyncTask<Void, Void, Boolean> {

        private int mAction = ACTION_ADD_SCHEDULE;

        private UpdateSchedule(@ScheduleAction int action) {
            mAction = action;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            try {
                // Builds the new schedule from the profile id captured in onViewCreated and the
                // loaded session, stamps it with the current time, and passes it to Api.
                if (mAction == ACTION_ADD_SCHEDULE) {
                    Schedule schedule = new Schedule();
                    schedule.profileId = mProfileId;
                    schedule.sessionId = mSession.id;
                    schedule.session = mSession;
                    schedule.updated = new Date();

                    Api.current.addSchedule(schedule);
                } else if (mAction == ACTION_REMOVE_SCHEDULE) {
                    // getSingleOrNull yields null when no row matches, and in that case Api
                    // receives that null.
                    Schedule existingSchedule = mAppDb.schedules
                            .query()
                            .where("sessionId=?", Long.toString(mSession.id))
                            .getSingleOrNull();

                    Api.current.removeSchedule(existingSchedule);
                }
            } catch (Exception e) {
                // Failures are only printed; onPostExecute still runs, so a sync and an icon
                // refresh follow either way.
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread once the change is done; it requests a sync limited to
            // schedule data, then queues the icon refresh.
            Bundle args = new Bundle();
            args.putBoolean("schedule_data", true);
            SyncUtils.RequestSync(getActivity(), args, true);

            // After 1.5 s the icon is re-read from the table; if the table does not yet reflect
            // the change, the icon set on click reverts.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_FAB, DELAY_UPDATE_FAB);
        }
    }
}
