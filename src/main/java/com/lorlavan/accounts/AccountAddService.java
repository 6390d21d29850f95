package com.lorlavan.accounts;

import android.app.IntentService;
import android.content.Intent;

import com.lorlavan.sync.SyncUtils;

/**
 * Started by MainActivity on each launch. It adds the sync account if it is missing; SyncUtils
 * requests the first sync.
 */
public class AccountAddService extends IntentService {

    public AccountAddService() {
        super("AccountAddService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SyncUtils.CreateSyncAccount(this);
    }
}
