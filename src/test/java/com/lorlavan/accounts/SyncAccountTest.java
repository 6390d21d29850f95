/*
 * Checks the account setup path from first launch. MainActivity starts AccountAddService, which
 * adds the sync account, makes it syncable with automatic sync for DataProvider's authority, and
 * asks for one expedited first sync. A second start of the service must not ask again. Finally the
 * authenticator and sync adapter services are bound, to check that their binders carry the
 * platform's authenticator and sync adapter interfaces.
 */
package com.lorlavan.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.IBinder;

import com.lorlavan.AppTestBase;
import com.lorlavan.MainActivity;
import com.lorlavan.providers.DataProvider;
import com.lorlavan.start.Host;
import com.lorlavan.sync.services.DataSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncAccountTest extends AppTestBase {

    @Test
    public void mainActivityAddsTheSyncAccountAndRequestsTheFirstSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The activity only queues the service, and runStartedServices runs it, so the account
        // checks must come after that call.
        assertEquals(AccountAddService.class.getName(),
                shadowOf(app).peekNextStartedService().getComponent().getClassName());
        Host.runStartedServices();

        Account account = AuthenticatorService.GetAccount();
        assertArrayEquals(new Account[] {account}, AccountManager.get(app).getAccountsByType(SyncAccount.ACCOUNT_TYPE));
        assertEquals(1, ContentResolver.getIsSyncable(account, DataProvider.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, DataProvider.AUTHORITY));
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DataProvider.AUTHORITY);
        // syncRequests counts requests for this account and authority, so a count of 1 both here
        // and after the second start shows the first sync was asked for once.
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));

        // a later start finds the account and the setup done: no second first sync
        app.startService(new Intent(app, AccountAddService.class));
        Host.runStartedServices();
        assertEquals(1, ShadowContentResolver.getStatus(account, DataProvider.AUTHORITY).syncRequests);

        IBinder authenticator = Robolectric.buildService(AuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        // queryLocalInterface returns non-null only when the binder was attached in-process under
        // that interface descriptor.
        assertNotNull(authenticator.queryLocalInterface("android.accounts.IAccountAuthenticator"));
        IBinder adapter = Robolectric.buildService(DataSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        assertNotNull(adapter.queryLocalInterface("android.content.ISyncAdapter"));
    }
}
