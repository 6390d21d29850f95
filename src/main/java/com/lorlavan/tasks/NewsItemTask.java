/*
 * Fetches the news list, adds it to the local news table, then notifies observers.
 */
package com.lorlavan.tasks;

import android.content.Context;

import com.lorlavan.AppDb;
import com.lorlavan.models.NewsItem;

import java.util.List;

public class NewsItemTask extends SyncTask<NewsItem> {
    public NewsItemTask() {
        super(NewsItem.class);
    }

    @Override
    protected List<NewsItem> getRemoteItems() throws Exception {
        return null;
    }

    @Override
    public void doWork(Context context) throws Exception {
        AppDb db = new AppDb(context);
        List<NewsItem> items = Api.current.getNews();
        // No removeAll precedes this add, unlike the replace-style tasks, so existing rows are not
        // cleared.
        db.newsitems.add(items);
        db.newsitems.notifyChange();
    }
}
