/*
 * Connects WebView's browser-side callbacks to one host listener and to permission flags the host
 * sets. Progress is passed on as it comes, and geolocation prompts are answered from
 * mAllowGeolocation. File choosers reach the listener only when uploads are allowed and a listener
 * exists; otherwise they are refused. Full-screen custom views go into the container given by
 * setCustomContentView. mCustomView and mCustomViewCallback track the single view on show until
 * onHideCustomView or destroy takes it down.
 */
package com.lorlavan.core.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that reports progress to its listener, answers geolocation prompts and file
 * choosers as allowed, and shows full-screen custom views (such as video) in the custom content
 * view.
 */
public class BBQWebChromeClient extends WebChromeClient {

    public interface WebChromeClientListener {
        void onProgressChanged(WebView view, int newProgress);

        void showGeolocationDisabledAlert();

        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    }

    private WebChromeClientListener mListener = null;
    /**
     * Both flags start false, so geolocation and uploads are refused until the setters turn them
     * on.
     */
    private boolean mAllowGeolocation = false;
    private boolean mAllowFileUpload = false;

    private ViewGroup mCustomContentView = null;
    private View mCustomView = null;
    private CustomViewCallback mCustomViewCallback = null;

    /**
     * The context is neither kept nor used.
     */
    public BBQWebChromeClient(Context context) {
    }

    public void setListener(WebChromeClientListener listener) {
        mListener = listener;
    }

    public void setAllowGeolocation(boolean allowGeolocation) {
        mAllowGeolocation = allowGeolocation;
    }

    public void setAllowFileUpload(boolean allowFileUpload) {
        mAllowFileUpload = allowFileUpload;
    }

    public void setCustomContentView(ViewGroup viewGroup) {
        mCustomContentView = viewGroup;
    }

    public boolean isCustomViewVisible() {
        return mCustomView != null;
    }

    /**
     * Hides a shown custom view and releases the listener and content view; the WebView
     * calls this when it is destroyed.
     */
    public void destroy() {
        // This runs before the fields are cleared, so removing a shown view still has its
        // container to remove it from.
        onHideCustomView();
        mListener = null;
        mCustomContentView = null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mListener != null) {
            mListener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The last argument, false, means the answer is not retained, so each later prompt asks
        // again and follows the flag's value at that time.
        callback.invoke(origin, mAllowGeolocation, false);
        if (!mAllowGeolocation && mListener != null) {
            mListener.showGeolocationDisabledAlert();
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view at a time: a second one is refused at once.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        // setCustomContentView must have been called first. The view fills the container, and the
        // container is then made visible.
        mCustomContentView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCustomContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        // The fields are cleared before the callback is told, so isCustomViewVisible reads false
        // during onCustomViewHidden, and a nested call to this method stops at the null check.
        mCustomContentView.removeView(mCustomView);
        mCustomContentView.setVisibility(View.GONE);
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
    }

    /** File chooser of Android 4.1 to 4.3. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mAllowFileUpload && mListener != null) {
            mListener.openFileChooser(uploadMsg, acceptType, capture);
        } else {
            // The callback still gets null, so the request ends as cancelled.
            uploadMsg.onReceiveValue(null);
        }
    }

    /** File chooser of Android 5.0 and later, passed to the listener as a single-file choice. */
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        if (!mAllowFileUpload || mListener == null) {
            // Returning false tells the WebView that this client does not handle the chooser.
            return false;
        }
        // A single chosen Uri becomes a one-element array, and null (a cancel) stays null. For
        // example, accept types image/png and image/jpeg are joined as "image/png,image/jpeg", and
        // capture passes "*" when enabled and "" when not.
        mListener.openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
            }
        }, TextUtils.join(",", fileChooserParams.getAcceptTypes()),
                fileChooserParams.isCaptureEnabled() ? "*" : "");
        // Returning true means this client now owns filePathCallback, which the listener's
        // callback has to answer.
        return true;
    }
}
