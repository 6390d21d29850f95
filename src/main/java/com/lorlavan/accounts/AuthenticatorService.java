/*
 * Binds the Android account framework to an Authenticator and supplies the app's single sync
 * account. onBind builds a fresh Authenticator on each bind and returns its binder, and GetAccount
 * pairs a fixed name with the build-dependent type from SyncAccount.
 */
package com.lorlavan.accounts;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AuthenticatorService extends Service {
    public static String DEFAULT_ACCOUNT_NAME = "Big Android BBQ Sync Account";

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Authenticator authenticator = new Authenticator(this);
        return authenticator.getIBinder();
    }

    public static Account GetAccount() {
        final String accountName = DEFAULT_ACCOUNT_NAME;
        return new Account(accountName, SyncAccount.ACCOUNT_TYPE);
    }
}
