package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.Speaker;

import java.util.List;

/**
 * Implements Task directly instead of extending SyncTask. It uses the same fetch, clear, insert,
 * notify sequence.
 */
public class SpeakerTask implements Task {
    @Override
    public void doWork(Context context) throws Exception {
        AppDb db = new AppDb(context);
        List<Speaker> items = Api.current.getSpeakers();
        db.speakers.removeAll();
        db.speakers.add(items);
        db.speakers.notifyChange();

    }




}
