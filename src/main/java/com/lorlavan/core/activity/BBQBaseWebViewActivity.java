package com.lorlavan.core.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lorlavan.R;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.core.util.Logger;
import com.lorlavan.core.webview.BBQWebChromeClient;
import com.lorlavan.core.webview.BBQWebView;
import com.lorlavan.core.webview.BBQWebViewClient;

import java.util.Set;

/**
 * Base Web View activity that will handle loading the Web View and listening
 * for its events.
 * 
 * 
 */
public abstract class BBQBaseWebViewActivity extends BBQBaseActivity implements
		BBQWebViewClient.WebViewClientListener, BBQWebChromeClient.WebChromeClientListener {

	/** Tag used for logging. */
	private static final String TAG = "QBaseWebViewActivity";

	/** Request code used for file upload. */
	private static final int RESULT_CODE_FILE_UPLOAD = 0x3E9;

	/** Cookie manager used for this web view. */
	private CookieSyncManager mCookieSyncManager = null;

	/** Message used for file upload. */
	private ValueCallback<Uri> mUploadMessage = null;

	private BBQWebView mWebView = null;
	private ProgressBar mProgressBar = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorlavan.core.activity.BBQBaseActivity#onCreate
	 * (android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The base onCreate() sets the content view, so the findViewById() calls below only work
		// after it.
		super.onCreate(savedInstanceState);

		mProgressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);

		// The layout must contain bbq_webview, webview_progress_bar and fullscreen_custom_content.
		// A subclass that overrides getLayoutId() must keep these ids, or the lines below fail
		// with a null pointer.
		mWebView = (BBQWebView) findViewById(R.id.bbq_webview);
		mWebView.setCustomContentView((FrameLayout) findViewById(R.id.fullscreen_custom_content));

		// set listeners
		mWebView.setWebChromeClientListener(this);
		mWebView.setWebViewClientListener(this);
		// set valid domains set
		mWebView.setDomainsSet(getDomainsSet());

		// createInstance() is required before CookieSyncManager is used. Syncing runs only between
		// onResume() and onPause().
		mCookieSyncManager = CookieSyncManager.createInstance(this);

		// A restored state brings back the WebView history instead of loading the default URL
		// again.
		if (savedInstanceState != null) {
			Logger.d(TAG, "Restoring the WebView state");
			restoreWebView(savedInstanceState);
		} else {
			Logger.d(TAG, "Loading the default URL to load");
			loadNewPage(getDefaultUrl());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();

		mCookieSyncManager.startSync();
	}

	@Override
	public void onPause() {

		// Cookie syncing stops before the base pause handling, which mirrors startSync() in
		// onResume().
		mCookieSyncManager.stopSync();
		mWebView.onPause();

		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {

		if (mWebView != null) {
			// The WebView state is written into the same bundle before the base class saves its
			// own. restoreWebView() reads it back in onCreate().
			mWebView.saveState(outState);
		}

		super.onSaveInstanceState(outState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mWebView != null) {
			mWebView.dispatchConfigurationChanged(newConfig);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorlavan.core.activity.BBQBaseActivity#getLayoutId
	 * ()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.base_webview_activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorlavan.core.activity.BBQBaseActivity#getInitialFragment
	 * ()
	 */
	@Override
	protected BBQBaseFragment getInitialFragment() {
		return null;
	}

	@Override
	public void onBackPressed() {

		// Back walks the WebView history first. Only when there is no history left does the
		// fragment and back stack handling run.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Sets whether or not the Web View can load any domain.
	 * 
	 * @param allowAnyDomainToBeLoaded
	 *            - true to allow any domain to be loaded
	 */
	protected void setAllowAnyDomain(final boolean allowAnyDomainToBeLoaded) {

		if (mWebView != null) {
			mWebView.setAllowAnyDomain(allowAnyDomainToBeLoaded);
		}
	}

	/**
	 * Restores the Web View's state from the specified bundle.
	 * 
	 * @param inState
	 *            - Saved state
	 */
	protected void restoreWebView(final Bundle inState) {
		if (mWebView != null) {
			mWebView.restoreState(inState);
		}
	}

	/**
	 * Loads the specified page in the WebView.
	 * 
	 * @param url
	 *            the URL of the page to load.
	 */
	protected void loadNewPage(final String url) {
		// A null or empty URL is ignored.
		if (mWebView != null && !TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Refreshes the current page.
	 */
	protected void refreshCurrentPage() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	@Override
	public void onProgressChanged(final WebView view, final int newProgress) {
		Logger.d(TAG, "onProgressChanged(), progress: " + newProgress);

		mProgressBar.setProgress(newProgress);
	}

	@Override
	public void showGeolocationDisabledAlert() {

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle(getString(R.string.lbl_dialog_alert));
		alertDialog.setMessage(getString(R.string.txt_geolocation_disabled));
		// The neutral button only dismisses the dialog.
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
				getString(android.R.string.ok), new AlertDialog.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Nothing to do
					}
				});
		alertDialog.show();
	}

	@Override
	public void onPageLoadStarted(final String url) {
		Logger.d(TAG, "onPageLoadStarted() -- url: " + url);

		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageLoadFinished(final String url) {
		Logger.d(TAG, "onPageLoadFinished() -- url: " + url);

		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void openExternalSite(final String url) {
		Logger.d(TAG, "openExternalSite() -- url: " + url);

		// A URL that no installed app handles is logged and left unopened.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			Logger.w(TAG, "No app opens " + url, e);
		}
	}

	@Override
	public void openFileChooser(final ValueCallback<Uri> uploadMsg,
			final String acceptType, final String capture) {
		Logger.d(TAG, "openFileChooser()");

		// The callback is held until onActivityResult() answers it exactly once. Only images are
		// offered by the chooser.
		mUploadMessage = uploadMsg;
		final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, getString(R.string.upload_file_choose)),
				RESULT_CODE_FILE_UPLOAD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		// Other request codes go to the base class.
		switch (requestCode) {
			case RESULT_CODE_FILE_UPLOAD:

				// The callback is always answered, with null when the chooser was cancelled or
				// returned no data. It is then cleared so a later result cannot answer it a second
				// time.
				if (mUploadMessage != null) {
					Uri result = null;
					if (intent != null && resultCode == RESULT_OK) {
						result = intent.getData();
					}

					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/** @return the default URL of the Web View. */
	protected abstract String getDefaultUrl();

	/**
	 * Returns the set of valid domains that can be loaded in the Web View.
	 * 
	 * @return the set of valid domains.
	 */
	protected abstract Set<String> getDomainsSet();
}
