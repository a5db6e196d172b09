/*
 * Wraps runtime permission prompts for whichever activity ActivityUtils reports on top. The
 * storage, camera and microphone entry points go through showRationaleDialog, which picks
 * PermissionLang text by the first permission and hands off to request. request asks through
 * PermissionUtils and routes the outcome to the caller's listeners. A plain denial with needforce
 * set loops back through showDeniedDialog to ask again, while a permanent denial ends at a
 * settings dialog. Write-settings access takes a separate path that sends the user to the system
 * screen.
 */
package com.lanrato.riversdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.utils.ActivityUtils;

import java.util.List;

public class PermissionHelper {

    /**
     * Passes an empty denied listener, so callers of this overload learn nothing on denial.
     * needforce is fixed to true, so a plain denial triggers another request.
     */
    public static void requestStorage(final OnPermissionGrantedListener onPermissionGrantedListener) {
        showRationaleDialog(true, onPermissionGrantedListener, new OnPermissionDeniedListener() {
            @Override
            public void onPermissionDenied(boolean alwaysDeny) {

            }
        }, Manifest.permission_group.STORAGE);
    }

    public static void requestStorage(OnPermissionGrantedListener onPermissionGrantedListener, OnPermissionDeniedListener onPermissionDeniedListener) {
        showRationaleDialog(true, onPermissionGrantedListener, onPermissionDeniedListener, Manifest.permission_group.STORAGE);
    }

    /**
     * With needforce true, a plain (not permanent) denial requests again; with false, the denial
     * is only reported.
     */
    public static void requestCamera(boolean needforce, OnPermissionGrantedListener onPermissionGrantedListener, OnPermissionDeniedListener onPermissionDeniedListener) {
        showRationaleDialog(needforce, onPermissionGrantedListener, onPermissionDeniedListener, Manifest.permission_group.CAMERA);
    }

    public static void requestMicroPhone(boolean needforce, OnPermissionGrantedListener onPermissionGrantedListener, OnPermissionDeniedListener onPermissionDeniedListener) {
        showRationaleDialog(needforce, onPermissionGrantedListener, onPermissionDeniedListener, Manifest.permission_group.MICROPHONE);
    }

    /**
     * 修改手机系统设置权限
     */
    public static void requestWriteSetting(OnPermissionGrantedListener onPermissionGrantedListener) {
        // Without a top activity nothing happens and the listener is never called.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 no check is made and the listener fires at once. From API 23 on it
                // fires only if the app can already write settings. On the dialog path this method
                // never calls the listener.
                if (!Settings.System.canWrite(activity)) {
                    requestWriteSetting(activity);
                } else {
                    onPermissionGrantedListener.onPermissionGranted();
                }
            } else {
                onPermissionGrantedListener.onPermissionGranted();
            }
        }
    }

    /**
     * Builds a non-cancelable dialog with WRITE_SETTINGS text whose only button opens the system
     * write-settings screen scoped to this package. No callback follows the user's choice there.
     */
    public static void requestWriteSetting(final Activity activity) {
        PermissionLang permissionLang = PermissionLang.getInstance(activity, Manifest.permission.WRITE_SETTINGS);
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(permissionLang.getTitleText()).setMessage(permissionLang.getRationaleMsg()).setPositiveButton(permissionLang.getConfirmText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }).setCancelable(false).create().show();
    }

    /**
     * On any denial, the denied listener is told true before anything else, so it fires even when
     * a retry follows. A nonempty denied-forever list wins over needforce: with CAMERA denied
     * forever and needforce true, the settings dialog appears and no retry happens.
     */
    private static void request(boolean needforce, final PermissionLang permissionLang, final OnPermissionGrantedListener onPermissionGrantedListener, final OnPermissionDeniedListener onPermissionDeniedListener, String... permissions) {
        PermissionUtils.permission(permissions).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                onPermissionGrantedListener.onPermissionGranted();
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                onPermissionDeniedListener.onPermissionDenied(true);
                if (!permissionsDeniedForever.isEmpty()) {
                    showOpenAppSettingDialog(permissionLang, onPermissionDeniedListener);
                } else if (needforce) {
                    // With needforce the same permissions are requested again, so the prompt
                    // repeats until they are granted or denied forever.
                    showDeniedDialog(needforce, permissionLang, onPermissionGrantedListener, onPermissionDeniedListener, permissions);
                }
            }
        }).request();
    }

    /**
     * Builds no dialog. When a top activity exists it reruns request with the same text and
     * listeners, which is how needforce repeats the prompt.
     */
    public static void showDeniedDialog(boolean needforce, final PermissionLang permissionLang, final OnPermissionGrantedListener onPermissionGrantedListener, final OnPermissionDeniedListener onPermissionDeniedListener, String... permissions) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            request(needforce, permissionLang, onPermissionGrantedListener, onPermissionDeniedListener, permissions);
        }
    }

    /**
     * Shows no dialog itself. At least one permission must be passed, since permissions[0] selects
     * the text.
     */
    public static void showRationaleDialog(boolean needforce, final OnPermissionGrantedListener onPermissionGrantedListener, final OnPermissionDeniedListener onPermissionDeniedListener, String... permissions) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            PermissionLang permissionLang = PermissionLang.getInstance(activity, permissions[0]);
            request(needforce, permissionLang, onPermissionGrantedListener, onPermissionDeniedListener, permissions);
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose. The positive button reports
     * onPermissionDenied(false) and opens app settings. The negative one ends the process with
     * System.exit(0).
     */
    public static void showOpenAppSettingDialog(final PermissionLang permissionLang, final OnPermissionDeniedListener onPermissionDeniedListener) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(permissionLang.getTitleText()).setMessage(permissionLang.getDeniedForeverMsg()).setPositiveButton(permissionLang.getSettingText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPermissionDeniedListener.onPermissionDenied(false);
                    PermissionUtils.openAppSettings();
                }
            }).setNegativeButton(permissionLang.getExitGameText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            }).setCancelable(false);
            builder.create().show();
        }
    }


    public interface OnPermissionGrantedListener {
        public void onPermissionGranted();
    }

    /**
     * alwaysDeny is true when request reports a denial and false when the user picks the settings
     * button, so one denial can produce true and then false.
     */
    public interface OnPermissionDeniedListener {

        public void onPermissionDenied(boolean alwaysDeny);
    }
}
