/*
 * Shows the detail of one session, whose ID comes from the KEY_SESSION_ITEM_ID long extra.
 * onCreate reads the ID before the base class's onCreate runs and throws if it is missing.
 * getInitialFragment then builds a SessionDetailFragment for that ID.
 */
package com.lorlavan;

import android.content.Intent;
import android.os.Bundle;

import com.lorlavan.core.activity.BBQBaseActivity;
import com.lorlavan.core.fragment.BBQBaseFragment;

/**
 * Simple Activity to show the session detail.
 *
 */

public class SessionDetailActivity extends BBQBaseActivity
{
    public static final String KEY_SESSION_ITEM_ID = "sessionItemId";
    /**
     * -1 means no ID was supplied.
     */
    private long mSessionItemId = -1;
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_detail;
    }

    @Override protected BBQBaseFragment getInitialFragment()
    {
        return SessionDetailFragment.newInstance(mSessionItemId);
    }

    @Override
    protected boolean onUpNavigationClick()
    {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected boolean isActionBarOverlayRequired() {
        return false;
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            mSessionItemId = intent.getLongExtra(KEY_SESSION_ITEM_ID, -1);
        }

        // A null intent or a missing extra both leave -1, so the activity fails at once instead of
        // loading no session.
        if (mSessionItemId == -1)
            throw new IllegalArgumentException("A session item ID must be set as a long extra");

        super.onCreate(savedInstanceState);

        showActionBar();
        setTitle(null);
    }
}
