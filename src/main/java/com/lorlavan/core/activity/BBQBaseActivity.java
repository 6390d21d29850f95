package com.lorlavan.core.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.lorlavan.R;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.core.util.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Base activity that all other LorlaVan app activities will inherit from.
 * 
 */
public abstract class BBQBaseActivity extends FragmentActivity {

	/** View id of the container for activity fragments. **/
	private static final int FRAGMENT_CONTAINER_ID = R.id.grp_activity_container;

	/** ActionBar of the activity. */
	private ActionBar mActionBar = null;

	/** FragmentManager used for managing activity fragments. **/
	private FragmentManager mFragmentManager = null;

	/** The currently active fragment of the activity. */
	private BBQBaseFragment mCurrentFragment = null;

	/**
	 * Flag indicating whether or not onResume() needs to dispatch the event to
	 * the active fragment.
	 */
	private boolean mResumeNeedsToDispatch = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// Window features must be requested before setContentView() below, because Android rejects
		// requestFeature() once content has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		if (isActionBarOverlayRequired()) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}

		// The action bar is hidden from the start; subclasses show it through showActionBar(). It
		// can be null, so every use of mActionBar checks for null first.
		mActionBar = getActionBar();

		hideActionBar();

		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());

		mFragmentManager = getSupportFragmentManager();

		// Fragments are only set up on a fresh start. After a restore, the FragmentManager
		// recreates the fragments it had. getCurrentFragment() is not final, so a subclass
		// override of it takes precedence over getInitialFragment().
		if (savedInstanceState == null) {
			if (getCurrentFragment() != null) {
				switchFragment(getCurrentFragment());
			} else if (getInitialFragment() != null) {
				switchFragment(getInitialFragment());
			}
		} else {
			mCurrentFragment = (BBQBaseFragment) mFragmentManager.findFragmentById(FRAGMENT_CONTAINER_ID);
		}

		resetTitle();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// onResume() follows a new intent. This flag makes that one onResume() call the current
		// fragment's onResume() explicitly, so the fragment can react to the new intent.
		mResumeNeedsToDispatch = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// reportActivityStart() and reportActivityStop() in onStop() must stay paired for Google
		// Analytics activity tracking.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (mResumeNeedsToDispatch) {
			// The flag is cleared before dispatching, so each new intent causes at most one extra
			// fragment onResume().
			mResumeNeedsToDispatch = false;

			if (mCurrentFragment != null) {
				mCurrentFragment.onResume();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setTitle(java.lang.CharSequence)
	 */
	@Override
	public void setTitle(final CharSequence newTitle) {
		// Without an action bar, the title goes to the window through the framework instead.
		if (mActionBar != null) {
			mActionBar.setTitle(newTitle);
		} else {
			super.setTitle(newTitle);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean retValue = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home item is always consumed. NavUtils only runs when the subclass did not
				// handle up navigation itself.
				if (!onUpNavigationClick()) {
					NavUtils.navigateUpFromSameTask(this);
				}
				retValue = true;
				break;

			default:
				retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		// The current fragment gets the first chance to consume back. The first fragment is also
		// put on the back stack, so with one entry, popping would leave an empty container. For
		// example, with a count of 1 the activity finishes, and with a count of 2 the stack is
		// popped.
		if (mCurrentFragment == null || !mCurrentFragment.onBackPressed()) {
			if (mFragmentManager.getBackStackEntryCount() > 1) {
				popBackStackImmediate();
			} else {
				finish();
			}
		}
	}

	/**
	 * Shows the activity Action Bar with the specified options.
	 * 
	 * @param options
	 *            - The display flags
	 */
	protected final void showActionBar(final int options) {

		if (mActionBar != null) {
			mActionBar.setDisplayOptions(options);
			mActionBar.show();
		}
	}

	/**
	 * Determines whether the action bar overlay is required or not. By default
	 * the action bar is not overlaying.
	 * 
	 * @return true if the action bar is overlaying, otherwise false.
	 */
	protected boolean isActionBarOverlayRequired() {
		return false;
	}

	/**
	 * Show the activity Action Bar.
	 */
	protected final void showActionBar() {
		// The default options show the up arrow and the title.
		showActionBar(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
	}

	/**
	 * Hides the activity Action Bar.
	 */
	protected final void hideActionBar() {

		if (mActionBar != null) {
			mActionBar.hide();
		}
	}

	/**
	 * Switch to the specified fragment. A backstack will automatically be
	 * created, and the fragment will be added to it.
	 * 
	 * @param fragment
	 *            - The new fragment to switch to
	 */
	protected final void switchFragment(final BBQBaseFragment fragment) {
		switchFragment(fragment, null, false, false, true);
	}

	/**
	 * Switch to the specified fragment. A backstack will automatically be
	 * created if required, and the fragment will be added to it.
	 * 
	 * @param fragment
	 *            - The new fragment to switch to
	 * @param allowSameFragment
	 *            - Flag indicating whether or not to allow the same fragment to
	 *            be switched to.
	 * @param addToBackstack
	 *            - Flag indicating whether or not to add the fragment to the
	 *            backstack.
	 */
	protected final void switchFragment(final BBQBaseFragment fragment,
			final boolean allowSameFragment, final boolean addToBackstack) {
		switchFragment(fragment, null, allowSameFragment, false, addToBackstack);
	}

	/**
	 * Switch to the specified fragment. A backstack will automatically be
	 * created if required, and the fragment will be added to it.
	 * 
	 * @param fragment
	 *            - The new fragment to switch to
	 * @param fragmentTag
	 *            - The tag to associate with the fragment
	 * @param allowSameFragment
	 *            - Flag indicating whether or not to allow the same fragment to
	 *            be switched to.
	 * @param executeTransactionImmediate
	 *            - Flag indicating whether or not the transaction should be
	 *            executed immediately
	 * @param addToBackstack
	 *            - Flag indicating whether or not to add the fragment to the
	 *            backstack.
	 */
	protected final void switchFragment(final BBQBaseFragment fragment,
			final String fragmentTag, final boolean allowSameFragment,
			final boolean executeTransactionImmediate, final boolean addToBackstack) {

		final View container = findViewById(FRAGMENT_CONTAINER_ID);
		if (container == null) {
			// Precondition: the layout from getLayoutId() must contain the grp_activity_container
			// view.
			throw new IllegalArgumentException(
					"Your layout must include a layout container with id: 'grp_activity_container' to add fragments to");
		} else {

			// Switching to the fragment class already shown is ignored unless allowSameFragment is
			// set. The fragment must be non-null, because its class is read at the next line.
			if (allowSameFragment
					|| mCurrentFragment == null
					|| !mCurrentFragment.getClass().getName()
							.equals(fragment.getClass().getName())) {

				mCurrentFragment = fragment;

				final FragmentTransaction fragTransaction = mFragmentManager
						.beginTransaction();
				fragTransaction.replace(FRAGMENT_CONTAINER_ID, fragment,
						fragmentTag);

				if (addToBackstack) {
					// The back stack entry is unnamed, so it can only be popped in order, not by
					// name.
					fragTransaction.addToBackStack(null);
				}
				// commit() is asynchronous and throws once state has been saved. Without
				// executeTransactionImmediate, the fragment is not yet attached when this method
				// returns.
				fragTransaction.commit();

				if (executeTransactionImmediate) {
					mFragmentManager.executePendingTransactions();
				}

				resetTitle();
			}
		}
	}

	/** @return the fragment currently shown in the container of the activity. */
	public BBQBaseFragment getCurrentFragment() {
		return mCurrentFragment;
	}

	/**
	 * Gets the number of entries in the activity back stack.
	 */
	protected final int getBackStackEntryCount() {
		return mFragmentManager.getBackStackEntryCount();
	}

	/**
	 * Pop the back stack. This method may not be called while the activity is
	 * in the background.
	 */
	protected final void popBackStack() {
		mFragmentManager.popBackStack();
		// The pop is run now, so the fragment found below is the one it leaves shown.
		mFragmentManager.executePendingTransactions();
		mCurrentFragment = (BBQBaseFragment) mFragmentManager
				.findFragmentById(FRAGMENT_CONTAINER_ID);
		resetTitle();
	}

	/**
	 * Pop the back stack immediately.
	 */
	protected final boolean popBackStackImmediate() {
		// When nothing could be popped, the current fragment and the title stay unchanged.
		if (mFragmentManager.popBackStackImmediate()) {
			mCurrentFragment = (BBQBaseFragment) mFragmentManager
					.findFragmentById(FRAGMENT_CONTAINER_ID);
			resetTitle();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears the backstack of this activity
	 */
	protected final void clearBackStack() {
		// The count is read once before the loop, and each iteration schedules one pop. A failed
		// pop is logged and the loop continues with the rest.
		final int count = getBackStackEntryCount();
		int i = 0;
		for (i = 0; i < count; i++) {
			Logger.d(getClass().getSimpleName(), "Dropping fragment " + (i + 1) + " of "
					+ count);

			try {
				popBackStack();
			} catch (final Exception e) {
				Log.e(getClass().getSimpleName(), "Failed to pop fragment");
				e.printStackTrace();
			}
		}

		resetTitle();
	}

	/**
	 * Resets the title of the activity to the title of the current fragment.
	 */
	protected void resetTitle() {

		// A null or empty fragment title clears the title.
		if (mCurrentFragment != null
				&& !TextUtils.isEmpty(mCurrentFragment.getFragmentTitle())) {
			setTitle(mCurrentFragment.getFragmentTitle());
		} else {
			setTitle(null);
		}
	}

	/**
	 * Gets the initial fragment of the activity.
	 * 
	 * @return the initial fragment.
	 */
	protected abstract BBQBaseFragment getInitialFragment();

	/**
	 * Gets the resource id of the activity's layout file.
	 * 
	 * @return the resource id of the activity's layout.
	 */
	protected abstract int getLayoutId();

	/**
	 * Up-navigation override that allows for specific up-navigation operations.
	 * Returning false will simply divert up-navigation to normal stack
	 * navigation.
	 * 
	 * @return true if the event was consumed, false if the default navigational
	 *         implementation should be performed.
	 */
	protected abstract boolean onUpNavigationClick();
}
