/*
 * Drives the news screen through MainActivity: it opens the list from the drawer, checks its three
 * rows, opens the second row's detail from the intent the click started, shares that item through
 * a chooser, and finally checks the sync extras a pull-to-refresh requests. The steps run in this
 * order because each one uses the activity or intent the step before it produced.
 */
package com.lorlavan;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends ScreenTestBase {

    @Test
    public void newsListDetailShareAndRefresh() throws Exception {
        MainActivity activity = launch();
        navigate(activity, R.id.nav_item_news);
        ListView list = (ListView) activity.findViewById(R.id.lv_refreshable_list);
        ListAdapter news = list.getAdapter();
        // Row 0 is read through the header layout's ids and rows 1 and 2 through the item layout's
        // ids, so the first item is drawn with a different layout from the rest.
        assertEquals(3, news.getCount());
        assertEquals("Challenge hunt", text(news, 0, R.id.news_header_title));
        assertEquals("May 30, 2015", text(news, 0, R.id.news_header_time));
        assertEquals("Schedule published", text(news, 1, R.id.news_item_title));
        assertEquals("Welcome", text(news, 2, R.id.news_item_title));

        // The click only starts an activity, so the started intent is taken from the shadow and
        // the detail activity is built from it by hand.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        NewsItemDetailActivity detail = Robolectric.buildActivity(NewsItemDetailActivity.class, intent).setup().get();
        // Lets the detail's delayed work and its hero image load finish before its views are read.
        settle();
        View view = detail.getWindow().getDecorView();
        assertEquals("Schedule published", text(view, R.id.news_item_title));
        assertEquals("May 25, 2015", text(view, R.id.news_item_time));
        assertEquals("All three days are online.", text(view, R.id.news_item_body).trim());
        assertNotNull(((ImageView) view.findViewById(R.id.iv_hero_image)).getDrawable());

        // The share item wraps an ACTION_SEND intent in a chooser, so the inner intent is read
        // from EXTRA_INTENT.
        shadowOf(detail).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.festival.example/news/2", share.getStringExtra(Intent.EXTRA_TEXT));

        // The keys go into a TreeSet so the comparison does not depend on the Bundle's key order.
        assertEquals("[expedited, force, news_data]", new TreeSet<>(pullToRefresh(activity).keySet()).toString());
    }
}
