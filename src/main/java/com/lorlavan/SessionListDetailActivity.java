/*
 * Hosts a session list restricted to one slot, whose id comes from the launching intent's slotId
 * extra, and makes up navigation behave like back.
 */
package com.lorlavan;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import com.lorlavan.core.activity.BBQBaseActivity;
import com.lorlavan.core.fragment.BBQBaseFragment;

public class SessionListDetailActivity extends BBQBaseActivity {
    public static final String KEY_SLOT_ID = "slotId";

    private long mSlotId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected BBQBaseFragment getInitialFragment() {
        return SessionListFragment.newInstance(mSlotId);
    }

    @Override
    protected boolean onUpNavigationClick() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The slot id is read before super.onCreate, so it is already set if the base class asks
        // getInitialFragment for its fragment there; a missing extra or a value of -1 stops the
        // activity with an exception.
        Intent intent = getIntent();
        if (intent != null)
            mSlotId = intent.getLongExtra(KEY_SLOT_ID, -1);

        if (mSlotId == -1)
            throw new IllegalArgumentException("A slot ID must be set as an int extra");

       super.onCreate(savedInstanceState);

        showActionBar(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }
}
