/*
 * Builds the texts for a permission prompt. getInstance maps a permission group or single
 * permission to a string resource that names it, resolves that name once and keeps it with the
 * context. The getters then format the title, rationale and denied-forever messages around the
 * stored name; the confirm, setting and exit texts take no name.
 */
package com.lanrato.riversdk.permission;

import android.Manifest;
import android.content.Context;

/**
 * The permission dialogs' texts, naming the permission or group in words.
 */
public class PermissionLang {
    /**
     * Every getter resolves its resource through this context at call time, so the texts use this
     * context's resources.
     */
    private final Context context;
    private final String name;

    private PermissionLang(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Groups and single permissions share one switch because callers may pass either. Anything
     * unlisted falls to permission_other: for example, the single CAMERA permission, as opposed to
     * the CAMERA group, gets the generic name.
     */
    public static PermissionLang getInstance(Context context, String permission) {
        int nameId;
        switch (permission) {
            case Manifest.permission_group.STORAGE:
                nameId = R.string.permission_storage;
                break;
            case Manifest.permission_group.MICROPHONE:
                nameId = R.string.permission_microphone;
                break;
            case Manifest.permission_group.CAMERA:
                nameId = R.string.permission_camera;
                break;
            case Manifest.permission.BLUETOOTH:
                nameId = R.string.permission_bluetooth;
                break;
            case Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS:
                nameId = R.string.permission_filesystems;
                break;
            case Manifest.permission.WRITE_SETTINGS:
                nameId = R.string.permission_write_settings;
                break;
            default:
                nameId = R.string.permission_other;
        }
        return new PermissionLang(context, context.getString(nameId));
    }

    public String getTitleText() {
        return context.getString(R.string.permission_title, name);
    }

    public String getRationaleMsg() {
        return context.getString(R.string.permission_rationale, name);
    }

    public String getConfirmText() {
        return context.getString(R.string.permission_confirm);
    }

    public String getDeniedForeverMsg() {
        return context.getString(R.string.permission_denied_forever, name);
    }

    public String getSettingText() {
        return context.getString(R.string.permission_setting);
    }

    public String getExitGameText() {
        return context.getString(R.string.permission_exit_game);
    }
}
