/*
 * Wraps PermissionHelper.showRationaleDialog so a caller can request one permission or permission
 * group with a single call. The granted and denied listeners are passed straight through, and
 * every request passes false as the first argument.
 */
package com.braronor.ylcs.sy37;

import android.Manifest;

import com.lanrato.riversdk.permission.PermissionHelper;

/**
 * 通过 SDK 的说明弹窗申请相关权限
 */
public class PermissionApplyHelper {
    /**
     * Literal Android permission names; requestFilesystems takes its permission from here instead
     * of from android.Manifest.
     */
    public static final class permission {
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
        public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
        public static final String BLUETOOTH = "android.permission.BLUETOOTH";
        public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    }

    public static void requestMicroTasks(PermissionHelper.OnPermissionGrantedListener listener,
                                         PermissionHelper.OnPermissionDeniedListener listenerDenied) {
        // Asks for the whole microphone permission group rather than the single RECORD_AUDIO
        // permission.
        PermissionHelper.showRationaleDialog(false, listener, listenerDenied,
                Manifest.permission_group.MICROPHONE);
    }

    public static void requestSdCard(PermissionHelper.OnPermissionGrantedListener listener,
                                     PermissionHelper.OnPermissionDeniedListener listenerDenied) {
        // Asks for the storage permission group rather than a single storage permission.
        PermissionHelper.showRationaleDialog(false, listener, listenerDenied,
                Manifest.permission_group.STORAGE);
    }

    public static void requestBlueTooth(PermissionHelper.OnPermissionGrantedListener listener,
                                        PermissionHelper.OnPermissionDeniedListener listenerDenied) {
        // Uses the platform's Manifest.permission.BLUETOOTH constant, not the string in the nested
        // class.
        PermissionHelper.showRationaleDialog(false, listener, listenerDenied,
                Manifest.permission.BLUETOOTH);
    }

    public static void requestFilesystems(PermissionHelper.OnPermissionGrantedListener listener,
                                          PermissionHelper.OnPermissionDeniedListener listenerDenied) {
        PermissionHelper.showRationaleDialog(false, listener, listenerDenied,
                permission.MOUNT_UNMOUNT_FILESYSTEMS);
    }
}
