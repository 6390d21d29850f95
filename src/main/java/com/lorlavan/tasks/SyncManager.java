/*
 * Records local changes as a queue of Gson-serialized operations, kept per model class, so that
 * SyncTask can replay them to the remote before it merges. init must run first, because every
 * method reads the static database.
 */
package com.lorlavan.tasks;

import com.lorlavan.AppDb;
import com.lorlavan.models.SyncOperation;
import com.google.gson.Gson;
import com.mellalix.lime.DataEntity;

import java.util.List;

public class SyncManager {
    private static AppDb db;

    public static void init(AppDb database) {
        db = database;
    }

    // Verbs: 1 = update, 2 = delete, 3 = insert
    public static void doDelete(Object anyModel) {
        doOperation(2, anyModel);
    }

    public static void doInsert(Object anyModel) {
        doOperation(3, anyModel);
    }

    public static void doUpdate(Object anyModel) {
        doOperation(1, anyModel);
    }

    public static List<SyncOperation> getOperations(Class<? extends DataEntity> clazz) {
        // Sorted by creation time, so operations replay in the order they were recorded. The class
        // name must match the runtime name written by doOperation.
        return db.syncOperations.query().where("className=?", clazz.getName()).orderBy("created").getList();
    }

    /**
     * Stores the model's runtime class name with its JSON and sets status to 0, so an instance of
     * a subclass is queued under the subclass name.
     */
    public static void doOperation(int verb, Object anyModel) {
        Gson gson = new Gson();
        SyncOperation syncOp = new SyncOperation();
        syncOp.className = anyModel.getClass().getName();
        syncOp.created = System.currentTimeMillis();
        syncOp.objectData = gson.toJson(anyModel);
        syncOp.verb = verb;
        syncOp.status = 0;
        db.syncOperations.add(syncOp);
    }
}
