package com.lorlavan.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorlavan.App;
import com.lorlavan.accounts.AuthenticatorService;
import com.lorlavan.accounts.SyncAccount;
import com.lorlavan.providers.DataProvider;

/**
 * Basic sync account management
 */

public class SyncUtils {

    /**
     * This flag is lost when app data is cleared, while the account survives, so it is checked
     * alongside account creation.
     */
    private static final String PREF_SETUP_COMPLETE = "DEFAULT_ACCOUNT_SYNC_COMPLETE";

    /**
     * Can be called on every launch. It requests a sync only when the account was just added or
     * the flag is unset.
     */
    public static void CreateSyncAccount(Context context) {
        boolean newAccount = false;
        boolean setupComplete = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE, false);

        // Create account, if it's missing. (Either first run, or user has deleted account.)
        Account account = AuthenticatorService.GetAccount();
        AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, so the sync settings
        // are applied only when the account is first created.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, DataProvider.AUTHORITY, 1);
            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, DataProvider.AUTHORITY, true);
            newAccount = true;
        }

        // Schedule an initial sync if we detect problems with either our account or our local
        // data has been deleted. (Note that it's possible to clear app data WITHOUT affecting
        // the account list, so wee need to check both.)
        if (newAccount || !setupComplete) {
            TriggerRefresh();
            // The flag is written once the sync has been requested, not once the sync has
            // finished. commit() writes it before returning.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true).commit();
        }
    }

    /**
    * Helper method to trigger an immediate sync ("refresh")
    */
    public static void TriggerRefresh() {
        Bundle b = new Bundle();
        // Disable sync backoff and ignore sync preferences. Causes immediate sync.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(AuthenticatorService.GetAccount(),
                DataProvider.AUTHORITY, b);
    }

    public static void RequestSync(Context context) {
        RequestSync(context, null);
    }

    public static void RequestSync(Context context, Bundle syncExtras) {
        RequestSync(context, syncExtras, false);
    }

    public static void RequestSync(Context context, boolean force) {
        RequestSync(context, null, force);
    }

    /**
     * A null context falls back to the application context, and null extras become an empty
     * bundle. With force set, the flags are written into the caller's bundle. If no account of the
     * type exists, nothing is requested.
     */
    public static void RequestSync(Context context, Bundle syncExtras, boolean force) {
        if (context == null) {
            context = App.getAppContext();
        }

        if (syncExtras == null) {
            syncExtras = new Bundle();
        }

        // add force flag since that's what android expects
        if (force) {
            syncExtras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            syncExtras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        }

        AccountManager mAccountManager = AccountManager.get(context);
        Account[] accts = mAccountManager.getAccountsByType(SyncAccount.ACCOUNT_TYPE);
        if (accts.length > 0) {
            // Only the first account of the type is synced.
            Account mAccount = accts[0];
            ContentResolver.requestSync(mAccount, DataProvider.AUTHORITY, syncExtras);
        }
    }
}
