package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.Challenge;
import com.lorlavan.models.Profile;

import java.util.List;

public class ChallengeTask extends SyncTask<Challenge> {

    public ChallengeTask() {
        super(Challenge.class);
    }

    @Override
    protected List<Challenge> getRemoteItems() throws Exception {
        return null;
    }

    /**
     * With a signed-in profile, this fetches the challenges marked for that profile; otherwise it
     * fetches the plain list. The local table is cleared once the fetch has returned.
     */
    @Override
    public void doWork(Context context) throws Exception {
        AppDb db = new AppDb(context);
        List<Challenge> items;
        if (Profile.current(context) != null) {
            items = Api.current.getChallengesMarked(Profile.current(context).id);
        } else {
            items = Api.current.getChallenges();
        }
        db.challenges.removeAll();
        db.challenges.add(items);
        db.challenges.notifyChange();
    }


}
