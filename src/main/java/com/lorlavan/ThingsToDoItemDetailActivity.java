/*
 * Hosts the detail fragment for one things-to-do item, whose id must arrive as a long extra or
 * creation fails. The action bar is made fully transparent and drawn over the content, and up
 * navigation acts as back.
 */
package com.lorlavan;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.lorlavan.core.activity.BBQBaseActivity;
import com.lorlavan.core.fragment.BBQBaseFragment;

/**
 * An activity showing the details of a single things-to-do item.
 */
public class ThingsToDoItemDetailActivity extends BBQBaseActivity {

    public static final String KEY_THINGS_TO_DO_ITEM_ID = "thingToDoItemId";

    /**
     * -1 means "not set"; onCreate throws if the extra leaves it at -1.
     */
    private long mThingsToDoItemId = -1L;

    @Override
    protected int getLayoutId() { return R.layout.activity_detail; }

    @Override
    protected BBQBaseFragment getInitialFragment() { return ThingsToDoItemDetailFragment.newInstance(mThingsToDoItemId); }

    @Override
    protected boolean onUpNavigationClick() {
        // Up behaves like back, returning to whichever screen started this one rather than a fixed
        // parent.
        onBackPressed();
        return true;
    }

    @Override
    protected boolean isActionBarOverlayRequired() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read and checked before super.onCreate, so it is already set if the base class
        // builds the initial fragment during its own onCreate.
        Intent intent = getIntent();
        if (intent != null) {
            mThingsToDoItemId = intent.getLongExtra(KEY_THINGS_TO_DO_ITEM_ID, -1);
        }

        if (mThingsToDoItemId == -1) {
            throw new IllegalArgumentException("A news item ID must be set as a long extra");
        }

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Alpha 0 makes the bar's background fully transparent; with the overlay setting, the
            // detail content shows beneath it.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.show();
        }
    }
}
