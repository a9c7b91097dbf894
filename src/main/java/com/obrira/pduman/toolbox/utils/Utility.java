/*
 * Reads the app's display name and its versionName from the package manager. Each method recovers
 * from a failed package lookup in its own way.
 */
package com.obrira.pduman.toolbox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obrira.pduman.R;

public class Utility {

    public static String getAppName(Context context) {
        String appName = "";
        try {
            String pkName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkName, 0);
            // The result has the form "<app name>/<versionName>".
            appName = context.getString(R.string.app_name) + "/" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, only the app name is returned, without a slash.
            appName = context.getString(R.string.app_name);
        }
        return appName;
    }

    /**
     * 获取版本信息
     */
    public static String getVrsionName(Context context) {
        // Stays null if the lookup fails, so callers must handle a null version name.
        String versionName = null;
        try {
            String pkName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
