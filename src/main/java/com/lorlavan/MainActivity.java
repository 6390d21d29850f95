/*
 * Hosts the app's screens behind a navigation drawer and swaps the fragment shown when a drawer
 * item is picked. A drawer click closes the drawer and then posts a delayed message; the
 * ViewHandler maps the clicked view's id to a fragment swap, a sign-in, or the badge-link screen.
 * Drawer slide progress drives a custom icon drawn in the home button. A broadcast receiver,
 * active between onStart and onStop, switches to the profile screen when a profile-linked action
 * arrives. Activity results go first to the sign-in helper, which triggers a sync when it consumes
 * them.
 */
package com.lorlavan;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.lorlavan.accounts.AccountAddService;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.core.activity.BBQBaseActivity;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.core.util.ResourceUtil;
import com.lorlavan.core.widget.DrawerIconDrawable;
import com.lorlavan.sync.SyncUtils;

import java.lang.ref.WeakReference;

public class MainActivity extends BBQBaseActivity implements
    NavigationDrawerFragment.DrawerStateChangeListener{

    /**
     * What value a message carries; the handler only acts on messages with this what.
     */
    public static final int MSG_SWAP_FRAGMENT = 0x1001;
    /**
     * Milliseconds between closing the drawer and swapping the fragment.
     */
    private static final long DELAY_SWAP_FRAGMENT = 300;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerIconDrawable mDrawerIconDrawable = null;
    /**
     * The handler refers to this activity only weakly, so a delayed message still pending does not
     * keep a finished activity alive.
     */
    private ViewHandler mHandler = new ViewHandler(this);

    private BroadcastReceiver profileLinkedReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity;
    }

    @Override
    protected BBQBaseFragment getInitialFragment() {
        return new NewsItemListFragment();
    }

    @Override
    protected boolean onUpNavigationClick() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the action bar.
        showActionBar(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        // The navigation drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.menu_drawer);
        // The drawer fragment must be set up before anything calls its toggle, close or menu
        // methods.
        mNavigationDrawerFragment.setUp(R.id.menu_drawer,
                (DrawerLayout) findViewById(R.id.layout_drawer),
                this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            // The drawer icon is a 56 by 56 square with 4 padding, both converted to pixels for
            // this screen.
            int drawerIconSide = ResourceUtil.convertToPx(this, 56);
            int drawerIconPadding = ResourceUtil.convertToPx(this, 4);
            mDrawerIconDrawable = new DrawerIconDrawable(drawerIconSide, drawerIconSide,
                    0, drawerIconPadding);
            mDrawerIconDrawable.setColor(getResources().getColor(R.color.white));

            // Looks up the platform's internal "up" view id by name; a result of 0 means it is
            // absent, and then the home button keeps its default look.
            int id = Resources.getSystem().getIdentifier("up", "id", "android");
            if (id != 0) {
                ImageView ivHomeButton = (ImageView) findViewById(id);
                ivHomeButton.setPadding(0,0,ResourceUtil.convertToPx(this, 12),0);
                ivHomeButton.setImageDrawable(mDrawerIconDrawable);
                // Tapping the home icon toggles the drawer directly, instead of doing up
                // navigation.
                ivHomeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNavigationDrawerFragment.toggleDrawer();
                    }
                });
            }
        }


        // Start the account add service
        MainActivity.this.startService(new Intent(MainActivity.this.getApplicationContext(), AccountAddService.class));

        // Set up the profile link handler
        profileLinkedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switchFragment(new ProfileFragment(), false, false);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter("com.lorlavan.actions.profilelinked");
        registerReceiver(profileLinkedReceiver, filter);
    }

    @Override
    protected void onStop() {
        try {
            // Unregistering a receiver that is not registered throws, so the failure is only
            // logged and onStop still completes.
            unregisterReceiver(profileLinkedReceiver);
        }catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer fragment gets the first chance to handle the item, for example its toggle.
        if (mNavigationDrawerFragment.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNavigationDrawerItemClicked(View v) {
        mNavigationDrawerFragment.closeDrawer();

        // The view's id goes in arg1, which is how the handler later knows which item was picked.
        Message msg = new Message();
        msg.what = MSG_SWAP_FRAGMENT;
        msg.arg1 = v.getId();
        mHandler.sendMessageDelayed(msg, DELAY_SWAP_FRAGMENT);
    }


    @Override
    public void onDrawerOpened() {
        setTitle(getString(R.string.app_name));
    }

    @Override
    public void onDrawerClosed() {
        resetTitle();
    }

    @Override
    public void onDrawerSlide(float slideProgress) {
        if (mDrawerIconDrawable != null) {
            // Slide progress goes straight to the icon's level, so the icon animates as the drawer
            // moves.
            mDrawerIconDrawable.setLevel(slideProgress);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the sign-in helper recognises the result, a full sync is requested with no extras,
        // and the base class never sees the result.
        if (PlusSignInUtil.getInstance().handleOnActivityResult(requestCode, resultCode, data)) {
            SyncUtils.RequestSync(this, null, true);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class ViewHandler extends Handler{

        private WeakReference<MainActivity> mmActivity = null;

        private ViewHandler(MainActivity activity){
            mmActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity activity = mmActivity.get();
            // Messages that arrive after the activity is gone are dropped.
            if (activity == null) {
                return ;
            }

            switch (msg.what) {
                case MSG_SWAP_FRAGMENT: {
                    BBQBaseFragment fragment;
                    switch (msg.arg1) {
                        // Sign-in and link-badge start flows without changing the current
                        // fragment. Ids not listed here do nothing.
                        case R.id.nav_item_sign_in:
                            PlusSignInUtil.getInstance().signIn(activity);
                            break;

                        case R.id.nav_item_news:
                            fragment = new NewsItemListFragment();
                            activity.switchFragment(fragment, false, false);
                            break;

                        case R.id.nav_item_schedule:
                            fragment = new ScheduleMainFragment();
                            activity.switchFragment(fragment, false, false);
                            break;

                        case R.id.nav_item_sessions:
                            fragment = SessionListFragment.newInstance();
                            activity.switchFragment(fragment, false, false);
                            break;

                        case R.id.nav_item_challenges:
                            fragment = new ChallengesMainFragment();
                            activity.switchFragment(fragment, false, false);
                            break;

                        case R.id.nav_item_connections:
                            fragment = new ConnectionListFragment();
                            activity.switchFragment(fragment, false, false);
                            break;

                        case R.id.nav_item_profile:
                            fragment = new ProfileFragment();
                            activity.switchFragment(fragment, false, false);
                            break;

                        case R.id.nav_item_link_badge:
                            Intent primaryIntent = new Intent(activity, ProfileLinkActivity.class);
                            activity.startActivity(primaryIntent);
                            break;

                        case R.id.nav_item_things_to_do:
                            fragment = new ThingsToDoItemListFragment();
                            activity.switchFragment(fragment, false, false);
                            break;

                        case R.id.nav_item_sponsors:
                            fragment = new SponsorListFragment();
                            activity.switchFragment(fragment, false, false);
                            break;
                    }
                } break;

            }//end switch
        }
    }
}
