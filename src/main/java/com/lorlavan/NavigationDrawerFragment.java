package com.lorlavan;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.gcm.GcmUtil;
import com.lorlavan.models.Entry;
import com.lorlavan.tasks.Api;
import com.google.android.gms.plus.model.people.Person;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BBQBaseFragment implements PlusSignInUtil.SignInCallbacks {
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Listener notified of drawer state changes.
     */
    private DrawerStateChangeListener mDrawerStateChangeListener = null;

    /**
     * The drawer is shown on launch until the user manually expands it. This shared
     * preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    private int mCurrentSelectedPosition = 0;
    /**
     * This is true when the fragment was recreated from saved state. It stops the first-run
     * auto-open from firing again after rotation or process restore.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    private AQuery aQuery;
    private final Handler mRetryHandler = new Handler();

    public NavigationDrawerFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_nav_drawer, container, false);
        aQuery = new AQuery(layout);
        // A badge link item is hidden up front when a profile already exists; populateProfileInfo
        // sets the final visibility later.
        if(com.lorlavan.models.Profile.current(getActivity()) != null) {
            aQuery.id(R.id.nav_item_link_badge).gone();
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is filled from the already known person before the callback is registered.
        // onPause removes the callback, so sign-in events only reach a resumed fragment.
        populateProfileInfo(PlusSignInUtil.getInstance().getPerson());
        PlusSignInUtil.getInstance().addSignInCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PlusSignInUtil.getInstance().removeSignInCallback(this);
    }

    public boolean isDrawerOpen() {
        // This returns false until setUp has supplied the layout and container.
        return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView));
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param drawerStateChangeListener A {@link com.lorlavan.NavigationDrawerFragment.DrawerStateChangeListener}
     *                  that can intercept drawer state changes.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, DrawerStateChangeListener drawerStateChangeListener) {
        // Must be called after the activity's layout, including this fragment's container, has
        // been inflated, because the container is looked up by id here.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerStateChangeListener = drawerStateChangeListener;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.actionbar_home_drawer_selector,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
                ) {
                
            @Override
            public void onDrawerClosed(View drawerView) {
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // returns null; skip them then.
                if (!isAdded()) {
                    return;
                }

                if (mDrawerStateChangeListener != null) {
                    mDrawerStateChangeListener.onDrawerClosed();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (!isAdded()) {
                    return;
                }
                
                if (mDrawerStateChangeListener != null) {
                    mDrawerStateChangeListener.onDrawerOpened();
                }
                
                // The flag is persisted only the first time, so later openings skip the preference
                // write. apply() saves it asynchronously.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, 0); // this disables the arrow @ completion of the drawerView
                if (mDrawerStateChangeListener != null) {
                    mDrawerStateChangeListener.onDrawerSlide(slideOffset);
                }
            }

        };


        // Hide the drawer indicator icon.
        mDrawerToggle.setDrawerIndicatorEnabled(false);

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener replaces any listener set earlier, so the toggle is the only direct
        // listener. Other parties hear of changes through DrawerStateChangeListener.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (mDrawerLayout != null && isDrawerOpen()) {
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle component handle the item first.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);

    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * Toggles the open state of the drawer.
     */
    public void toggleDrawer() {
        if(isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * Opens the drawer.
     */
    public void openDrawer() {
        // Requires setUp to have run first; mDrawerLayout is null before that.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * Closes the drawer.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    @Override
    public String getFragmentTitle() {
        return "";
    }

    /**
     * A callback interface that is notified of drawer state changes.
     */
    public static interface DrawerStateChangeListener {
        public void onDrawerClosed();

        public void onDrawerOpened();

        public void onDrawerSlide(float slideOffset);
    }

    @Override
    public void onSignedIn(final Person person, final String accountName) {
        // This runs once per install while "profile_refreshed" is unset. It signs out, asks for the
        // account again and drops the cached profile, then records the flag with commit(), which
        // writes synchronously, so the step is not repeated.
        if(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("profile_refreshed", false)) {
            PlusSignInUtil.getInstance().signOut();
            PlusSignInUtil.getInstance().signIn(getActivity());
            com.lorlavan.models.Profile.current = null;
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("profile_refreshed", true).commit();
        }
        // A pending leaderboard score is kept as a string, submitted, then removed, so each stored
        // value is reported once. It must parse as a long, or Long.parseLong throws
        // NumberFormatException.
        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("leaderboard_value", null) != null) {
            String value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("leaderboard_value", null);
            PlusSignInUtil.getInstance().setLeaderboardScore(Long.parseLong(value));
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().remove("leaderboard_value").apply();
        }
        // With no local profile, the server profile is created or fetched off the main thread,
        // stored, made current, and GCM registration follows. Any exception is printed and yields
        // null. Then no toast is shown, but the header is still populated.
        if(com.lorlavan.models.Profile.current(getActivity()) == null) {
            new AsyncTask<Void, com.lorlavan.models.Profile, com.lorlavan.models.Profile>() {
                @Override
                protected com.lorlavan.models.Profile doInBackground(Void... voids) {
                    try {
                        com.lorlavan.models.Profile profile = Api.current.createOrGetProfile(person, accountName);
                        AppDb db = new AppDb(getActivity());
                        db.profiles.add(profile);
                        com.lorlavan.models.Profile.setCurrent(getActivity(), profile);
                        GcmUtil gcmUtil = new GcmUtil(getActivity());
                        gcmUtil.register(getActivity());
                        return profile;
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(com.lorlavan.models.Profile profile) {
                    if (getActivity() == null) {
                        return; // the fragment was detached meanwhile
                    }
                    // A non-null badgeId on the returned profile means a badge was already linked
                    // to this account.
                    if(profile != null && profile.badgeId != null) {
                        Toast.makeText(getActivity(), "Badge already linked. Welcome back!", Toast.LENGTH_SHORT).show();
                    }
                    populateProfileInfo(person);
                }
            }.execute();
        }
        else {
            // With an existing profile, the score is rebuilt from the local correct entries. For
            // example, two correct entries worth 10 and 25 points submit 35.
            AppDb db = new AppDb(getActivity());
            long pointScore = 0;
            for(Entry entry : db.entries.query().where("correct = 1").getList()) {
                pointScore += entry.challenge.pointValue;
            }
            PlusSignInUtil.getInstance().setLeaderboardScore(pointScore);
            populateProfileInfo(person);
        }

        populateProfileInfo(person);
    }

    @Override
    public void onSignOut() {
        // Signing out hides every profile-dependent item, shows sign-in again, and puts back the
        // placeholder cover image. A pending retry of the header is dropped.
        mRetryHandler.removeCallbacksAndMessages(null);
        aQuery.id(R.id.nav_item_link_badge).gone();
        aQuery.id(R.id.nav_item_profile).gone();
        aQuery.id(R.id.view_separator_profile_dependent).gone();
        aQuery.id(R.id.nav_item_challenges).gone();
        aQuery.id(R.id.nav_item_connections).gone();
        aQuery.id(R.id.nav_item_schedule).gone();
        aQuery.id(R.id.nav_item_sign_in).visible();
        aQuery.id(R.id.nav_header_cover_image).image(R.drawable.bg_navdrawer_placeholder);
        aQuery.id(R.id.nav_header_cover_image).getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * A null person leaves the header and items unchanged.
     */
    private void populateProfileInfo(final Person person) {
        if(person != null) {
            if(person.getImage() != null && !TextUtils.isEmpty(person.getImage().getUrl())) {
                // Any "sz=<digits>" size parameter is rewritten to request a larger image, for
                // example "sz=50" becomes "sz=400". URLs without that parameter load as given.
                aQuery.id(R.id.nav_header_profile_image).image(person.getImage().getUrl().replaceAll("sz=\\d+", "sz=400")).visible();
            }

            if(person.getCover() != null && person.getCover().getCoverPhoto() != null &&
                    !TextUtils.isEmpty(person.getCover().getCoverPhoto().getUrl())) {
                aQuery.id(R.id.nav_header_cover_image).image(person.getCover().getCoverPhoto().getUrl().replaceAll("sz=\\d+", "sz=800")).visible();
            }

            // getAccountName can throw IllegalStateException before the client is ready. The whole
            // method is then retried every 2 seconds until it succeeds, while the fragment is added
            // and the client connecting or connected. A sign-out drops a pending retry.
            try {
                aQuery.id(R.id.nav_header_username).text(PlusSignInUtil.getInstance().getAccountName()).visible();
            }
            catch(IllegalStateException ise) {
                mRetryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && PlusSignInUtil.getInstance().isConnectingOrConnected()) {
                            populateProfileInfo(person);
                        }
                    }
                }, 2000);
            }
            // CENTER_CROP undoes the FIT_CENTER that onSignOut sets for the placeholder.
            aQuery.id(R.id.nav_header_cover_image).getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.lorlavan.models.Profile profile = com.lorlavan.models.Profile.current(getActivity());
            if (profile != null && profile.badgeId != null) {
                aQuery.id(R.id.nav_item_profile).visible();
                aQuery.id(R.id.nav_item_link_badge).gone();
            } else {
                aQuery.id(R.id.nav_item_profile).gone();
                aQuery.id(R.id.nav_item_link_badge).visible();
            }
            aQuery.id(R.id.view_separator_profile_dependent).visible();
            aQuery.id(R.id.nav_item_challenges).visible();
            aQuery.id(R.id.nav_item_connections).visible();
            aQuery.id(R.id.nav_item_schedule).visible();
            aQuery.id(R.id.nav_item_sign_in).gone();
        }


    }
}
