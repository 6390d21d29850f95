package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.Slot;

import java.util.List;

public class SlotTask extends SyncTask<Slot> {

    public SlotTask() {
        super(Slot.class);
    }

    @Override
    protected List<Slot> getRemoteItems() throws Exception {
        return null;
    }

    /**
     * Full replace of the slots table: fetch, clear, insert, notify. A failed fetch leaves the
     * table as it was.
     */
    @Override
    public void doWork(Context context) throws Exception {
        AppDb db = new AppDb(context);
        List<Slot> items = Api.current.getSlots();
        db.slots.removeAll();
        db.slots.add(items);
        db.slots.notifyChange();
    }
}
