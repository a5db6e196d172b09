/*
 * Runs one runtime-permission request against the top activity. permission() expands group names
 * into their member permissions and callback() stores the receiver. request() either answers at
 * once, or parks itself in the static current field and starts PermissionActivity. That activity
 * reads current in onCreate and asks the system; on the answer it clears current and splits the
 * results into denied and denied-forever lists. Only one request can be pending, because a second
 * request() before the answer replaces current.
 */
package com.lanrato.riversdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.lanrato.riversdk.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One permission request on the top activity. A group name stands for its permissions.
 */
public final class PermissionUtils {
    /**
     * The request that PermissionActivity is asking for.
     */
    private static PermissionUtils current;
    /**
     * Expanded names in argument order. Duplicates are kept, so passing a group together with one
     * of its members asks for that member twice.
     */
    private final List<String> permissions = new ArrayList<>();
    private FullCallback callback;

    private PermissionUtils(String... permissions) {
        for (String permission : permissions) {
            // Example: STORAGE then CAMERA gives READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
            // CAMERA, the order that both the system request and the callbacks see.
            switch (permission) {
                case Manifest.permission_group.STORAGE:
                    this.permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    this.permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case Manifest.permission_group.MICROPHONE:
                    this.permissions.add(Manifest.permission.RECORD_AUDIO);
                    break;
                case Manifest.permission_group.CAMERA:
                    this.permissions.add(Manifest.permission.CAMERA);
                    break;
                default:
                    this.permissions.add(permission);
            }
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Calls onGranted at once when all are granted already; otherwise PermissionActivity asks.
     */
    public void request() {
        Activity activity = ActivityUtils.getTopActivity();
        for (String permission : permissions) {
            // One ungranted permission is enough to send the whole list to PermissionActivity, so
            // permissions already granted are asked for again alongside it.
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Set before startActivity so that PermissionActivity.onCreate, which runs later,
                // finds this request.
                current = this;
                activity.startActivity(new Intent(activity, PermissionActivity.class));
                return;
            }
        }
        // Reached only when every permission is already granted, which includes an empty list.
        // onGranted gets the full expanded list.
        callback.onGranted(permissions);
    }

    public static void openAppSettings() {
        Activity activity = ActivityUtils.getTopActivity();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /**
     * Transparent; asks for the current request's permissions and finishes with the answer.
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Request code 1 is never checked; onRequestPermissionsResult treats any answer as the
            // current request's.
            requestPermissions(current.permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // finish() comes first so the activity leaves even if a callback shows a dialog or
            // starts another activity. current is cleared before the callbacks so that one of them
            // can start a new request without it being wiped.
            finish();
            PermissionUtils request = current;
            current = null;
            List<String> deniedForever = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    // A denied permission with no rationale to show is counted as denied forever
                    // and lands in both lists. Denying STORAGE this way gives two denied and two
                    // denied-forever entries.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedForever.add(permissions[i]);
                    }
                }
            }
            if (denied.isEmpty()) {
                // onGranted receives the request's own expanded list, not the system's array, so
                // names arrive in the caller's order.
                request.callback.onGranted(request.permissions);
            } else {
                request.callback.onDenied(deniedForever, denied);
            }
        }
    }
}
