/*
 * Not part of the app: under Robolectric, this does the host's part that Android does on a device
 * and Robolectric does not (BUILD-NOTES): it runs the services the app started and runs the syncs it
 * requested through the sync adapter that DataSyncService binds, as the sync manager would.
 */
package com.lorlavan.start;

import android.accounts.Account;
import android.app.Application;
import android.app.IntentService;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.lorlavan.accounts.AuthenticatorService;
import com.lorlavan.providers.DataProvider;
import com.lorlavan.sync.services.DataSyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /** Runs each queued start of an IntentService, in order, until none is left. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> type = (Class<? extends IntentService>)
                    Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        }
        idle();
    }

    /** Runs the sync last requested for the app's account, if any, and clears the request. */
    public static SyncResult runRequestedSync() throws Exception {
        Account account = AuthenticatorService.GetAccount();
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DataProvider.AUTHORITY);
        if (status == null || status.syncRequests == 0) {
            return null;
        }
        Bundle extras = status.syncExtras;
        status.syncRequests = 0;
        return sync(extras);
    }

    /** Binds DataSyncService as the sync manager does and runs its adapter with these extras to the end. */
    public static SyncResult sync(Bundle extras) throws Exception {
        IBinder binder = Robolectric.buildService(DataSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        final SyncResult[] result = new SyncResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        ISyncContext context = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                done.countDown();
            }
        };
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            ISyncAdapter.Stub.asInterface(binder).startSync(context, DataProvider.AUTHORITY,
                    AuthenticatorService.GetAccount(), extras == null ? new Bundle() : extras);
        } finally {
            ShadowBinder.setCallingUid(Process.myUid());
        }
        done.await(60, TimeUnit.SECONDS);
        idle();
        return result[0];
    }

    /** Lets the main thread run what was posted to it, including the loaders' results. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
