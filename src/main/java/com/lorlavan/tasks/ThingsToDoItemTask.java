package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.ThingsToDoItem;

import java.util.List;

public class ThingsToDoItemTask extends SyncTask<ThingsToDoItem> {
    public ThingsToDoItemTask() {
        super(ThingsToDoItem.class);
    }

    @Override
    public void doWork(Context context) throws Exception {
        // Skips the base merge. It fetches from the API, then replaces the whole table with the
        // result, and notifies once.
        AppDb db = new AppDb(context);
        List<ThingsToDoItem> thingsItems = Api.current.getThingToDo();
        db.thingstodoitems.removeAll();
        db.thingstodoitems.add(thingsItems);
        db.thingstodoitems.notifyChange();
    }

    @Override
    protected List<ThingsToDoItem> getRemoteItems() throws Exception {
        // doWork is overridden, so this is never called.
        return null;
    }
}
