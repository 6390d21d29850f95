package com.lorlavan.core.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Set;

/**
 * WebViewClient that reports page loads to its listener and keeps the WebView on the allowed
 * domains: a link to any other host goes to the listener's openExternalSite instead.
 */
public class BBQWebViewClient extends WebViewClient {

    public interface WebViewClientListener {
        void onPageLoadStarted(String url);

        void onPageLoadFinished(String url);

        void openExternalSite(String url);
    }

    private WebViewClientListener mListener = null;
    private boolean mAllowAnyDomain = false;
    private Set<String> mDomainsSet = null;

    public void setListener(WebViewClientListener listener) {
        mListener = listener;
    }

    public void setAllowAnyDomain(boolean allowAnyDomain) {
        mAllowAnyDomain = allowAnyDomain;
    }

    public void setDomainsSet(Set<String> domainsSet) {
        mDomainsSet = domainsSet;
    }

    /**
     * Releases the listener and the domains; the WebView calls this when it is destroyed.
     */
    public void destroy() {
        mListener = null;
        mDomainsSet = null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mAllowAnyDomain || isAllowedHost(Uri.parse(url).getHost())) {
            return false;
        }
        if (mListener != null) {
            mListener.openExternalSite(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mListener != null) {
            mListener.onPageLoadStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mListener != null) {
            mListener.onPageLoadFinished(url);
        }
    }

    /**
     * A host is allowed when it is one of the domains or a subdomain of one.
     */
    private boolean isAllowedHost(String host) {
        if (host != null && mDomainsSet != null) {
            for (String domain : mDomainsSet) {
                if (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }
}
