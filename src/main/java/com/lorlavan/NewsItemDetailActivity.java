/*
 * Shows one news item full screen. onCreate reads the item ID from the launching intent and throws
 * if it is missing, then runs the base onCreate; getInitialFragment hands that ID to a new
 * NewsItemDetailFragment. The action bar overlays the content, starts fully transparent with up
 * and title shown, and the up button acts like back.
 */
package com.lorlavan;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.lorlavan.core.activity.BBQBaseActivity;
import com.lorlavan.core.fragment.BBQBaseFragment;

public class NewsItemDetailActivity extends BBQBaseActivity {

    public static final String KEY_NEWS_ITEM_ID = "newsItemId";

    private long mNewsItemId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected BBQBaseFragment getInitialFragment() {
        return NewsItemDetailFragment.newInstance(mNewsItemId);
    }

    @Override
    protected boolean onUpNavigationClick() {
        onBackPressed();
        return true;
    }

    @Override
    protected boolean isActionBarOverlayRequired() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // get the passed in intent & get the required fields
        Intent i = getIntent();
        // initialize the news article ID
        if (i != null) {
            // A missing extra, or a null intent, leaves the -1 default, which the next check
            // rejects.
            mNewsItemId = i.getLongExtra(KEY_NEWS_ITEM_ID, -1);
        }
        // and check if newsItemId is valid
        if (mNewsItemId == -1) {
            throw new IllegalArgumentException("A news item ID must be set as a long extra");
        }

        // The ID is read and checked before the base class runs, so getInitialFragment never sees
        // the unset -1.
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Alpha 0 hides the bar's background at first; NewsItemDetailFragment fades it in as
            // the content scrolls.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.show();
        }
    }

}
