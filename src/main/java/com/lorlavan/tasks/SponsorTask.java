/*
 * Replaces the stored sponsors with the list from Api.current, warms AQuery's image cache for each
 * logo, and then notifies observers of the sponsor table once. It overrides the base doWork, so
 * the base merge is skipped.
 */
package com.lorlavan.tasks;

import android.content.Context;

import com.androidquery.AQuery;
import com.lorlavan.AppDb;
import com.lorlavan.models.Sponsor;

import java.util.List;

public class SponsorTask extends SyncTask<Sponsor> {
    public SponsorTask() {
        super(Sponsor.class);
    }

    @Override
    public void doWork(Context context) throws Exception {
        AppDb db = new AppDb(context);
        List<Sponsor> sponsors = Api.current.getSponsors();
        db.sponsors.removeAll();
        db.sponsors.add(sponsors);

        AQuery aQuery = new AQuery(context);
        for(Sponsor s : sponsors) {
            aQuery.getCachedImage(s.logoUrl);
        }

        db.sponsors.notifyChange();

    }

    @Override
    protected List<Sponsor> getRemoteItems() throws Exception {
        return null;
    }
}
