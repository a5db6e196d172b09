/*
 * Checks that the app declares, and optionally holds, the internet and network-state permissions
 * that reporting needs, and logs the first one missing.
 */
package com.qq.gdt.action.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class PermissionChecker {
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    /**
     * @return true when the manifest declares every permission that reporting needs
     */
    public static boolean checkPermissions(Context context) {
        return checkPermissions(context, false);
    }

    /**
     * @param granted true when each permission must also be granted at run time
     */
    public static boolean checkPermissions(Context context, boolean granted) {
        String[] declared;
        try {
            // requestedPermissions is null when the manifest declares none, hence the empty array
            // below. A package that cannot be found counts as failing.
            declared = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        List<String> declaredList = Arrays.asList(declared == null ? new String[0] : declared);
        for (String permission : PERMISSIONS) {
            // && binds tighter than ||, so the run-time check applies only when granted is true. A
            // declared but ungranted INTERNET fails only with granted=true.
            if (!declaredList.contains(permission)
                    || granted && context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.warn("permission missing: " + permission);
                return false;
            }
        }
        return true;
    }
}
