package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.Entry;
import com.lorlavan.models.Profile;

import java.util.List;

public class EntryTask extends SyncTask<Entry> {

    public EntryTask() {
        super(Entry.class);
    }

    @Override
    protected List<Entry> getRemoteItems() throws Exception {
        return null;
    }

    @Override
    public void doWork(Context context) throws Exception {
        AppDb db = new AppDb(context);
        // A signed-in profile is required. With none, this throws NullPointerException before the
        // entries table is cleared.
        List<Entry> items = Api.current.getEntries(Profile.current(context).id);
        db.entries.removeAll();
        db.entries.add(items);
        db.entries.notifyChange();
    }
}
