/*
 * Opens a connection detail screen, either from a profile id extra or from a viewed or NFC-scanned
 * badge link, and chooses the first fragment from whichever one it got.
 */
package com.lorlavan;

import android.app.ActionBar;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.lorlavan.core.activity.BBQBaseActivity;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.models.Profile;

public class ConnectionActivity extends BBQBaseActivity {

    public static final String KEY_PROFILE_ID = "profile_id";

    private long mProfileId;
    private String mBadgeId;

    @Override
    protected void onCreate(Bundle b){
        Intent intent = getIntent();
        // For a view or NDEF intent, the badge id is the last path segment of the data URI, e.g.
        // .../badge/abc123 gives abc123; any other intent reads the profile id extra, which is -1
        // if absent.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            mProfileId = intent.getLongExtra(KEY_PROFILE_ID, -1);
        }else{
            mBadgeId = intent.getData().getLastPathSegment();
        }
        // Fields are filled before super.onCreate, so anything the base class does during onCreate
        // already sees them.
        super.onCreate(b);
        showActionBar(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        ActionBar ab = getActionBar();
        if (ab != null)
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_challenge_detail;
    }

    @Override
    protected BBQBaseFragment getInitialFragment() {
        if(mBadgeId != null){
            // Scanning the current user's own badge shows their own profile instead of a
            // connection page.
            if(Profile.current(this) != null && mBadgeId.equals(Profile.current(this).badgeId)){
                return new ProfileFragment();
            }
            return ConnectionDetailFragment.newInstanceWithBadge(mBadgeId);
        }else{
            return ConnectionDetailFragment.newInstanceWithProfile(mProfileId);
        }
    }

    @Override
    protected boolean onUpNavigationClick() {
        // Up behaves exactly like Back.
        onBackPressed();
        return true;
    }
}
