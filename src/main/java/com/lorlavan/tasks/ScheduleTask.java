package com.lorlavan.tasks;

import android.content.Context;
import android.content.Intent;

import com.lorlavan.AppDb;
import com.lorlavan.models.Profile;
import com.lorlavan.models.Schedule;

import java.util.List;

public class ScheduleTask extends SyncTask<Schedule> {

    /**
     * Broadcast after every schedule sync, even when no profile is signed in.
     */
    public static final String ACTION_SCHEDULE_UPDATED = "action_babbq_schedule_updated";
    public ScheduleTask() {
        super(Schedule.class);
    }

    @Override
    protected List<Schedule> getRemoteItems() throws Exception {
        return null;
    }

    @Override
    public void doWork(Context context) throws Exception {
        AppDb db = new AppDb(context);
        // Fetched before the table is cleared, so a failed fetch leaves it as it was.
        List<Schedule> items = Profile.current(context) != null ? Api.current.getSchedules(Profile.current(context).id) : null;
        db.schedules.removeAll();
        // With no signed-in profile, the schedules table stays empty.
        if (Profile.current(context) != null) {
            db.schedules.add(items);
        }

        db.schedules.notifyChange();

        //notify anyone interested that there is new data
        Intent intent = new Intent(ACTION_SCHEDULE_UPDATED);
        // The broadcast carries no extras, so receivers must re-read the schedules table.
        context.sendBroadcast(intent);

    }


}
