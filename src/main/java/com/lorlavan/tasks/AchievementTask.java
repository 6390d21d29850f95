package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.Achievement;

import java.util.List;

public class AchievementTask extends SyncTask<Achievement> {

    public AchievementTask() {
        super(Achievement.class);
    }

    @Override
    protected List<Achievement> getRemoteItems() throws Exception {
        return null;
    }

    /**
     * Replaces the local achievements: fetch, clear, insert, then notify observers. If the fetch
     * throws, the table is left as it was.
     */
    @Override
    public void doWork(Context context) throws Exception {
        AppDb db = new AppDb(context);
        List<Achievement> items = Api.current.getAchievements();
        db.achievements.removeAll();
        db.achievements.add(items);
        db.achievements.notifyChange();
    }
}
