/*
 * Keeps the running Application in a static field so code without a Context can reach it,
 * registers the sync account at start-up, and shows short toasts.
 */
package com.obrira.pduman;

import android.app.Application;
import android.widget.Toast;

import com.obrira.pduman.sync.AuthenticatorService;

public class MyApplication extends Application {

    private static MyApplication sInstance;

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AuthenticatorService.setupSync(this);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
