/*
 * Creates one SyncAdapter per process and returns its binder to the sync framework; the lock makes
 * the null check and creation one step, so only one adapter is made.
 */
package com.obrira.pduman.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync framework the SyncAdapter's binder.
 */
public class SyncService extends Service {

    private static final Object sLock = new Object();
    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
