/*
 * Drives BBQBaseWebViewActivity through MapActivity, a minimal subclass that supplies a default
 * URL, one domain and an up-navigation result. The single test walks the activity's WebView
 * clients in turn: URL routing, the progress bar, the geolocation prompt, the file chooser and
 * pausing. The clients are taken from the ShadowWebView after setup, so setup has to run before
 * any of them is called. The answer array carries whatever a callback receives back to the
 * assertions.
 */
package com.lorlavan.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorlavan.AppTestBase;
import com.lorlavan.R;
import com.lorlavan.core.webview.BBQWebChromeClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BBQBaseWebViewActivityTest extends AppTestBase {

    /**
     * Overrides only the three hooks the base activity asks a subclass for.
     */
    public static class MapActivity extends BBQBaseWebViewActivity {
        @Override
        protected String getDefaultUrl() {
            return "http://www.festival.example/map.html";
        }

        @Override
        protected Set<String> getDomainsSet() {
            // A subdomain such as tickets.festival.example is still kept in the WebView, as
            // asserted below, so this entry covers hosts under the domain too.
            return Collections.singleton("festival.example");
        }

        @Override
        protected boolean onUpNavigationClick() {
            return false;
        }
    }

    /** What the page's prompt receives. */
    private final Object[] answer = new Object[1];

    @Test
    public void loadsDefaultUrlKeepsToDomainsAndAnswersPrompts() throws Exception {
        // setup runs create, start and resume, so the default URL is already loaded when the
        // shadow is read.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.bbq_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://www.festival.example/map.html", shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();
        BBQWebChromeClient chrome = (BBQWebChromeClient) shadow.getWebChromeClient();

        // Returning false keeps the page in the WebView. Returning true for the other host means
        // the activity handled the link by starting the ACTION_VIEW intent checked next.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://tickets.festival.example/buy"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.elsewhere.example/"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("http://www.elsewhere.example/"), external.getData());
        // a link that no installed app opens is left unopened
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "nowhere:open"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.webview_progress_bar);
        // The bar shows from page start until page finish, and the chrome client copies the
        // percentage (40 here) into it.
        client.onPageStarted(web, "http://www.festival.example/a", null);
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        client.onPageFinished(web, "http://www.festival.example/a");
        assertEquals(View.GONE, progress.getVisibility());

        // The callback runs synchronously, before the next assertion, answering allow=false, and
        // an alert with txt_geolocation_disabled is shown.
        chrome.onGeolocationPermissionsShowPrompt("http://www.festival.example", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = allow;
            }
        });
        assertEquals(Boolean.FALSE, answer[0]);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.txt_geolocation_disabled), shadowOf(alert).getMessage().toString());

        ValueCallback<Uri[]> files = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer[0] = value;
            }
        };
        // Only the mode and an image accept type carry values; the other methods return null or
        // false.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // Uploads are off by default: the chooser is refused.
        assertFalse(chrome.onShowFileChooser(web, files, params));
        chrome.setAllowFileUpload(true);
        // Once uploads are allowed, the chooser is started for a result as an ACTION_CHOOSER
        // intent.
        assertTrue(chrome.onShowFileChooser(web, files, params));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri photo = Uri.parse("content://media/photo/7");
        // Returning RESULT_OK with a data URI through the activity delivers that URI to the
        // callback as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[] {photo}, (Uri[]) answer[0]);

        // Left, the page is paused with the screen.
        controller.pause();
        // wasOnPauseCalled shows the activity's pause reached WebView.onPause.
        assertTrue(shadow.wasOnPauseCalled());
    }
}
