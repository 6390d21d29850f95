/*
 * Syncs one model type in two phases. First, pending queued operations for the type are replayed
 * to the remote, and each one is removed from the queue after it is replayed. Then the remote and
 * local lists are merged by id: remote items missing locally are inserted, newer remote items
 * replace local ones, and local items absent from the remote are deleted. Observers are notified
 * once if anything changed. Subclasses supply getRemoteItems and may override the remote hooks,
 * which do nothing by default.
 */
package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.SyncOperation;
import com.lorlavan.models.SyncableModel;
import com.google.gson.Gson;
import com.mellalix.lime.DataSet;

import java.util.List;

public abstract class SyncTask <T extends SyncableModel>  implements Task   {
    protected AppDb db;
    protected DataSet<T> dataSet;
    protected Class<T> type;
    protected Gson gson = new Gson();

    public SyncTask(Class<T> type) {
        this.type = type;
    }

    @Override
    public void doWork(Context context) throws Exception {
        db = new AppDb(context);
        // All local hooks below read this set, so they work only after doWork has assigned it.
        dataSet = (DataSet<T>) db.getDbSet(type);

        List<SyncOperation> pendingOperations = SyncManager.getOperations(type);
        for(SyncOperation op : pendingOperations) {
            operateOnRemote(op);
            // An operation is removed only after operateOnRemote returns. If it throws, doWork
            // stops, and this operation and all later ones stay queued for the next run.
            db.syncOperations.remove(op);
        }

        List<T> remoteItems = getRemoteItems();
        List<T> localItems = getLocalItems();

        boolean shallNotify = false;

        for(T remote : remoteItems) {
            T local = getItem(localItems, remote.id);
            if(local==null) {
                insertOnLocal(remote);
                shallNotify = true;
            } else {
                // Only a strictly newer remote timestamp wins. With equal timestamps, the local
                // copy is kept.
                if(remote.updated.after(local.updated)) {
                    updateOnLocal(remote);
                    shallNotify = true;
                }
            }
        }

        for(T local : localItems) {
            T remote = getItem(remoteItems, local.id);
            if(remote==null) {
                // This implies it does not exists anymore on the remote
                deleteOnLocal(local);
                shallNotify = true;
            }
        }

        if(shallNotify) {
            notifyChanges();
        }

    }

    protected abstract List<T> getRemoteItems() throws  Exception;

    protected void operateOnRemote(SyncOperation op) throws Exception {
        // A verb outside 1 to 3 matches no case, yet doWork still removes the operation
        // afterwards.
        T entity = gson.fromJson(op.objectData, type);
        // Verbs: 1 = update, 2 = delete, 3 = insert
        switch (op.verb) {
            case 1:
                updateOnRemote(entity);
                break;
            case 3:
                insertOnRemote(entity);
                break;
            case 2:
                deleteOnRemote(entity);
                break;
        }
    }

    protected List<T> getLocalItems() {
        return dataSet.query().getList();
    }

    protected void insertOnLocal(T entity) throws Exception {
        dataSet.add(entity);
    }

    protected void updateOnLocal(T entity) throws Exception {
        dataSet.add(entity);
    }

    protected void deleteOnLocal(T entity) throws Exception {
        dataSet.remove(entity);
    }

    protected void insertOnRemote(T entity) throws  Exception {}
    protected void updateOnRemote(T entity) throws  Exception {}
    protected void deleteOnRemote(T entity) throws  Exception {}

    protected void notifyChanges() {
        dataSet.notifyChange();
    }

    /**
     * Linear scan by id, so the two merge loops cost about the product of the list sizes. Returns
     * null when no id matches.
     */
    private <T extends SyncableModel> T getItem(List<T> list, long searchId) {
        for (T obj : list) {
            if (obj.id == searchId) {
                return obj;
            }
        }
        return null;
    }
}
