package com.obrira.pduman.service;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SaveService intents that the app started, as Android would: one service instance,
 * onHandleIntent for each intent in order (here on the test's main thread).
 */
public class StartedServices {

    /** Runs every started SaveService intent; returns how many ran. */
    public static int runAll() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (SaveService.class.getName().equals(intent.getComponent().getClassName())) {
                run(intent);
                count++;
            }
        }
        return count;
    }

    public static void run(Intent intent) {
        SaveService service = Robolectric.buildService(SaveService.class, intent).create().get();
        service.onHandleIntent(intent);
        service.onDestroy();
    }
}
