/*
 * Sets up periodic background sync for the provider and serves the authenticator that the Android
 * account framework binds to. setupSync, called from MyApplication.onCreate, creates one account
 * named after the app, marks it syncable for Contract.AUTHORITY, turns on automatic sync and
 * schedules a periodic one. The service side only hands out the authenticator's binder; its
 * methods return null or throw UnsupportedOperationException.
 */
package com.obrira.pduman.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.obrira.pduman.R;
import com.obrira.pduman.provider.Contract;
import com.obrira.pduman.toolbox.utils.PrefUtils;

/**
 * The app's own account, which the sync framework needs to run SyncAdapter. Its authenticator
 * signs in to nothing: the account has no password and no tokens.
 */
public class AuthenticatorService extends Service {

    public static final String ACCOUNT_TYPE = "com.obrira.pduman";

    /**
     * Adds the account once and syncs it every PrefUtils.getPeriodic seconds.
     */
    public static void setupSync(Context context) {
        Account account = new Account(context.getString(R.string.app_name), ACCOUNT_TYPE);
        // addAccountExplicitly returns false and changes nothing when the account already exists,
        // so calling this on every app start keeps a single account.
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        // 1 marks the account syncable for this authority.
        ContentResolver.setIsSyncable(account, Contract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, Contract.AUTHORITY, true);
        // The period is in seconds, e.g. the default 3600 gives one sync an hour; a periodic sync
        // with the same account, authority and extras replaces the earlier one, so a changed
        // PrefUtils value takes effect the next time this runs.
        ContentResolver.addPeriodicSync(account, Contract.AUTHORITY, Bundle.EMPTY, PrefUtils.getPeriodic(context));
    }

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before onBind, so mAuthenticator is set by the time the framework binds
        // here.
        return mAuthenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
