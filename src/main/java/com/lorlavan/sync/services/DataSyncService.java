/*
 * Hosts one sync adapter shared by every instance of this service and hands its binder to whoever
 * binds.
 */
package com.lorlavan.sync.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorlavan.sync.adapters.DataSyncAdapter;

public class DataSyncService extends Service {
    private static DataSyncAdapter syncAdapter = null;
    private static final Object syncAdapterLock = new Object();

    public DataSyncService() {
    }

    @Override
    public void onCreate() {
        // The lock makes the adapter get created once even if onCreate runs concurrently; onBind
        // relies on onCreate having set the field.
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new DataSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

}
