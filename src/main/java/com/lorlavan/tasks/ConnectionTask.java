/*
 * Refreshes the local connections for the signed-in profile and rebuilds the cached profiles as
 * that profile plus each connection's friend.
 */
package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.Connection;
import com.lorlavan.models.Profile;
import com.lorlavan.models.Schedule;

import java.util.List;

public class ConnectionTask extends SyncTask<Schedule> {


    public ConnectionTask( ) {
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
        List<Connection> connections = Profile.current(context) != null ? Api.current.getConnections(Profile.current(context).id) : null;
        // Cleared in both cases, so with no signed-in profile the table ends up empty.
        db.connections.removeAll();
        if (Profile.current(context) != null) {
            db.connections.add(connections);

            //remove any profiles that are not this current one
            db.profiles
                    .remove(db.profiles.query()
                            .where("id != ?", String.valueOf(Profile.current(context).id))
                            .getList());

            // Each friend is added after all other cached profiles were removed, leaving only the
            // current profile and the friends.
            for (Connection connection : connections) {
                db.profiles.add(connection.friend);
            }

        }
        // Observers are notified whether or not a profile was signed in.
        db.connections.notifyChange();


    }


}
