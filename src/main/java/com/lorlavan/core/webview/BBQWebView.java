package com.lorlavan.core.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Set;

/**
 * A custom WebView component.
 */
public class BBQWebView extends WebView {
    public static final WebSettings.PluginState DEFAULT_PLUGIN_STATE = WebSettings.PluginState.ON;
    public static final WebSettings.RenderPriority DEFAULT_RENDER_PRIORITY = WebSettings.RenderPriority.HIGH;
    public static final boolean DEFAULT_JS_ENABLED = true;
    public static final boolean DEFAULT_SAVE_PASSWORD = false;
    public static final boolean DEFAULT_SAVE_FORM_DATA = false;
    public static final boolean DEFAULT_SUPPORT_ZOOM = true;
    public static final int DEFAULT_SCROLLBAR_STYLE = View.SCROLLBARS_OUTSIDE_OVERLAY;
    public static final boolean DEFAULT_DOM_STORAGE_ENABLED = true;
    public static final boolean DEFAULT_WIDE_VIEWPORT = true;
    public static final boolean DEFAULT_LOAD_WITH_OVERVIEW_MODE = true;
    public static final boolean DEFAULT_ALLOW_GEOLOCATION = false;
    public static final boolean DEFAULT_ALLOW_FILE_UPLOAD = false;
    public static final int DEFAULT_CACHE_MODE = WebSettings.LOAD_DEFAULT;


    /**
     * True only when the clients and settings were created outside edit mode, and false again
     * after destroy. The setters below throw while it is false.
     */
    private boolean mInitialized = false;
    private Context mContext = null;

    private WebSettings mWebSettings = null;

    private BBQWebViewClient mWebViewClient = null;
    private BBQWebChromeClient mWebChromeClient = null;

    public BBQWebView(Context context){
        super(context);

        // Assigned before initializeWebView because the chrome client is built with this context.
        this.mContext = context;

        initializeWebView();
    }

    public BBQWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        initializeWebView();
    }

    public BBQWebView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        this.mContext = context;

        initializeWebView();
    }

    @Override
    public void destroy(){
        // The clients are released before super.destroy. Nulling them makes later setters throw,
        // and onKeyDown falls back to default handling.
        if(mWebChromeClient != null){
            mWebChromeClient.destroy();
        }

        if(mWebViewClient != null){
            mWebViewClient.destroy();
        }

        mInitialized = false;

        mContext = null;
        mWebSettings = null;
        mWebViewClient = null;
        mWebChromeClient = null;

        super.destroy();
    }

    private void initializeWebView(){
        // Only initialize this if we're not currently in Edit Mode
        if(!isInEditMode()){
            // Get our WebViewClient and set it to this
            mWebViewClient = new BBQWebViewClient();
            this.setWebViewClient(mWebViewClient);

            // Get our WebChromeClient and set it to this
            mWebChromeClient = new BBQWebChromeClient(mContext);
            this.setWebChromeClient(mWebChromeClient);

            // Obtain the default settings object from the WebView
            mWebSettings = getSettings();

            mInitialized = true;

            // setDefaults dereferences mWebSettings and mWebChromeClient, so it must follow their
            // assignment above.
            setDefaults();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setDefaults(){
        // Set our default Scroll Bar Style
        setScrollBarStyle(DEFAULT_SCROLLBAR_STYLE);

        // Enable Javascript
        // Override this later if you want to disable javascript
        mWebSettings.setJavaScriptEnabled(DEFAULT_JS_ENABLED);

        // Set the plugin state
        mWebSettings.setPluginState(DEFAULT_PLUGIN_STATE);

        mWebSettings.setSupportZoom(DEFAULT_SUPPORT_ZOOM);
        // Display zoom controls only take effect with built-in zoom enabled, which the next line
        // turns on. Both apply regardless of DEFAULT_SUPPORT_ZOOM.
        mWebSettings.setDisplayZoomControls(true);
        mWebSettings.setBuiltInZoomControls(true);

        // Disable password saving and form saving by default
        mWebSettings.setSaveFormData(DEFAULT_SAVE_FORM_DATA);
        mWebSettings.setSavePassword(DEFAULT_SAVE_PASSWORD);

        // Enable DOM Storage to save data and state
        mWebSettings.setDomStorageEnabled(DEFAULT_DOM_STORAGE_ENABLED);

        // Use a wide viewport so that the viewable content on the webpage matches the WebView
        mWebSettings.setUseWideViewPort(DEFAULT_WIDE_VIEWPORT);

        // Zoom out to fit the content width on load
        mWebSettings.setLoadWithOverviewMode(DEFAULT_LOAD_WITH_OVERVIEW_MODE);

        // Set the default cache behavior
        mWebSettings.setCacheMode(DEFAULT_CACHE_MODE);

        // Increase the rendering priority
        mWebSettings.setRenderPriority(DEFAULT_RENDER_PRIORITY);

        // Disable Geolocation by default
        mWebChromeClient.setAllowGeolocation(DEFAULT_ALLOW_GEOLOCATION);

        // Disable File Upload by default
        mWebChromeClient.setAllowFileUpload(DEFAULT_ALLOW_FILE_UPLOAD);
    }

    /**
     * Return the default {@link android.webkit.WebSettings} to allow the user to further customize
     * the Settings object.
     *
     * @return a WebSettings object
     */
    public WebSettings getWebSettings(){
        // Null in edit mode and after destroy. Changes made to this object apply to the live
        // WebView.
        return mWebSettings;
    }

    /**
     * Sets the content view used by the WebChromeClient for custom views. This must
     * implement the {@code android.view.ViewGroup} class.
     *
     * @param viewGroup a ViewGroup instance to be the new Content View.
     */
    public void setCustomContentView(ViewGroup viewGroup){
        // Every setter below shares this guard: in edit mode or after destroy it throws
        // IllegalStateException rather than ignoring the call.
        if(mInitialized && mWebChromeClient != null){
            mWebChromeClient.setCustomContentView(viewGroup);
        }else{
            throw new IllegalStateException("The WebView must be initialized first.");
        }
    }

    public void setWebChromeClientListener(BBQWebChromeClient.WebChromeClientListener listener){
        if(mInitialized && mWebChromeClient != null){
            mWebChromeClient.setListener(listener);
        }else{
            throw new IllegalStateException("The WebView must be initialized first.");
        }
    }

    public void setAllowGeolocation(boolean allowGeolocation){
        if(mInitialized && mWebChromeClient != null){
            mWebChromeClient.setAllowGeolocation(allowGeolocation);
        }else{
            throw new IllegalStateException("The WebView must be initialized first.");
        }
    }

    /**
     * Sets the WebViewClient Listener for this WebView.
     *
     * @param listener {@link BBQWebViewClient.WebViewClientListener} listener to set
     */
    public void setWebViewClientListener(BBQWebViewClient.WebViewClientListener listener){
        if(mInitialized && mWebViewClient != null){
            mWebViewClient.setListener(listener);
        }else{
            throw new IllegalStateException("The WebView must be initialized first.");
        }
    }

    /**
     * Sets the allowAnyDomain flag. If {@code allowAnyDomain} is {@code true}, allows any
     * domain to be clicked and followed. <b>Note: This is potentially a security concern.</b><br ><br >
     * If {@code allowAnyDomain} is {@code false}, then only a set of domains specified by the
     * user by {@code setDomainsSet()} will be allowed
     *
     * @param allowAnyDomain flag for if any domain should be clickable.
     */
    public void setAllowAnyDomain(boolean allowAnyDomain){
        if(mInitialized && mWebViewClient != null){
            mWebViewClient.setAllowAnyDomain(allowAnyDomain);
        }else{
            throw new IllegalStateException("The WebView must be initialized first.");
        }
    }

    /**
     * Sets the set of domains to be allowed to be clickable.
     *
     * @param domainsSet set of domains to be clickable.
     */
    public void setDomainsSet(Set<String> domainsSet){
        if(mInitialized && mWebViewClient != null){
            mWebViewClient.setDomainsSet(domainsSet);
        }else{
            throw new IllegalStateException("The WebView must be initialized first.");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean handled = false;

        // Back first closes a custom view shown through the chrome client. Only when none is
        // visible does the key reach WebView's own handling, whose false result lets the caller
        // process it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mWebChromeClient != null && mWebChromeClient.isCustomViewVisible()){
                mWebChromeClient.onHideCustomView();
                handled = true;
            }
        }

        if(!handled){
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
