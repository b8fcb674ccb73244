// Stand-in for Garena's sign-in SDK (com.beetalk.sdk.helper): asks the PackageManager about installed apps.
package com.beetalk.sdk.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

public class Helper {

    public static boolean isPackageInstalled(String packageName, Activity activity) {
        if (activity == null || packageName == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
