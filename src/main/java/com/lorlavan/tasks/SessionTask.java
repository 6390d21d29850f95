package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.Session;

import java.util.List;

public class SessionTask extends SyncTask<Session> {

    public SessionTask() {
        super(Session.class);
    }

    @Override
    protected List<Session> getRemoteItems() throws Exception {
        return null;
    }

    /**
     * Full replace of the sessions table: fetch, clear, insert, notify. A failed fetch leaves the
     * table as it was.
     */
    @Override
    public void doWork(Context context) throws Exception {
        AppDb db = new AppDb(context);
        List<Session> items = Api.current.getSessions();
        db.sessions.removeAll();
        db.sessions.add(items);
        db.sessions.notifyChange();

    }


}
