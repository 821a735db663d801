/*
 * Tells whether an app with the given package name is installed on the device.
 */
package com.renvoto.xiangguoedu.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Checks for the AMap (Gaode) navigation app. */
public class AMapUtils {
    public static final String GAODE_PACKAGENAME = "com.autonavi.minimap";

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * read as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
