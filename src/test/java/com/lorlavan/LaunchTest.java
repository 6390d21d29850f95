/*
 * Checks the app's start-up. The first method prepares what an earlier run would leave, an account
 * in AccountManager and a signed-in Google account. It then clears the sign-in state and
 * Api.current and calls the application's onCreate again. After that it expects the production
 * Api, the restored sign-in, a queued sync operation and one manual sync request. The second
 * method launches MainActivity, runs the services and the sync it requested, and reads the drawer
 * and the news list.
 */
package com.lorlavan;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorlavan.accounts.AuthenticatorService;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.models.NewsItem;
import com.lorlavan.providers.DataProvider;
import com.lorlavan.start.Host;
import com.lorlavan.tasks.Api;
import com.lorlavan.tasks.ApiProd;
import com.lorlavan.tasks.SyncManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    @Test
    public void appOnCreateSetsUpAndRequestsSyncOnceTheAccountExists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = AuthenticatorService.GetAccount();
        // The account must already exist when onCreate runs; the sync request is checked against
        // it below.
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        GoogleApiClient.signIn("Alice", "Archer", "https://plus.google.com/101",
                "http://127.0.0.1:8089/img/alice.png", null, "alice@example.com");
        // a later launch of the process: the account is there from the first one
        PlusSignInUtil.getInstance().destroy();
        // With both cleared, the asserts below pass only if onCreate sets them up again.
        Api.current = null;
        app.onCreate();
        Host.idle();

        assertTrue(Api.current instanceof ApiProd);
        assertEquals("alice@example.com", PlusSignInUtil.getInstance().getAccountName());
        assertEquals("Alice", PlusSignInUtil.getInstance().getPerson().getName().getGivenName());
        SyncManager.doInsert(new NewsItem());
        // One local insert is queued as exactly one sync operation in AppDb.
        assertEquals(1, new AppDb(app).syncOperations.query().getList().size());
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DataProvider.AUTHORITY);
        // One request for the account on the provider's authority, flagged as manual.
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
    }

    @Test
    public void launchShowsDrawerAndNewsNewestFirst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // Runs the services the launch started, then the sync they requested; null would mean no
        // sync was requested.
        Host.runStartedServices();
        assertNotNull(Host.runRequestedSync());

        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.menu_drawer);
        assertTrue(drawer instanceof NavigationDrawerFragment);
        // On launch the drawer is open.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.layout_drawer)).isDrawerVisible(drawer.getView()));
        assertEquals(View.VISIBLE, drawer.getView().findViewById(R.id.nav_item_sign_in).getVisibility());
        assertEquals(View.VISIBLE, drawer.getView().findViewById(R.id.nav_item_news).getVisibility());
        // Signed out, sign in and news show and the profile item is hidden.
        assertEquals(View.GONE, drawer.getView().findViewById(R.id.nav_item_profile).getVisibility());

        ListView list = (ListView) activity.findViewById(R.id.lv_refreshable_list);
        ListAdapter adapter = list.getAdapter();
        // Three news items, newest first: Challenge hunt is at 0 and Welcome is last.
        assertEquals(3, adapter.getCount());
        assertEquals("Challenge hunt", ((NewsItem) adapter.getItem(0)).title);
        assertEquals("Welcome", ((NewsItem) adapter.getItem(2)).title);
        View header = adapter.getView(0, null, list);
        // The newest item is also drawn as the header row.
        assertEquals("Challenge hunt", ((TextView) header.findViewById(R.id.news_header_title)).getText().toString());
        View row = adapter.getView(1, null, list);
        // Position 1 is drawn as an ordinary news row.
        assertEquals("Schedule published", ((TextView) row.findViewById(R.id.news_item_title)).getText().toString());
    }
}
