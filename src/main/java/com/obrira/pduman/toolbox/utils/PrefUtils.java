/*
 * Reads and writes the periodic setting in the app's default shared preferences, storing it as
 * text, and holds the key strings for preference entries.
 */
package com.obrira.pduman.toolbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrira.pduman.R;

public class PrefUtils {

    public final static String PREF_KEY_PERIODIC = "pref_key_periodic";
    public final static String PREF_KEY_AUTHOR = "pref_key_author";
    public final static String PREF_KEY_RATE = "pref_key_rate";
    public final static String PREF_KEY_CHANGELOG = "pref_key_changelog";
    public final static String PREF_KEY_FEEDBACK = "pref_key_feedback";
    public final static String PREF_KEY_LICENSES = "pref_key_licenses";

    public final static String PREF_KEY_INC = "pref_key_inc";


    public static int getPeriodic(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default comes from a string resource, so it must also parse as an integer.
        String def = context.getResources().getString(R.string.pref_periodic_def_value);
        String text = sp.getString(PREF_KEY_PERIODIC, def);
        // For example, stored text "30" gives 30. Text that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(text);
    }

    public static void setPeriodic(Context context, int time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the number as a string so getPeriodic's string read and parse round-trip it.
        // apply commits asynchronously.
        sp.edit().putString(PREF_KEY_PERIODIC, String.valueOf(time)).apply();
    }

}
