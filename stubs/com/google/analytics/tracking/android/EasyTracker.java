// Stand-in for the Google Analytics v3 library: a singleton tracker that records nothing and
// sends nothing; hits passed to send() are dropped.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class EasyTracker {

    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        // Nothing is tracked.
    }

    public void activityStop(Activity activity) {
        // Nothing is tracked.
    }

    public void send(Map<String, String> params) {
        // Hits are dropped.
    }
}
