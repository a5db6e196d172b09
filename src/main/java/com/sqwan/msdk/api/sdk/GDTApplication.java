/*
 * Sets up the SDK at process start. The activity tracker is registered first so that later
 * permission requests can find the top activity. The manifest meta-data is then read and passed to
 * GDTActionManager.init without a callback.
 */
package com.sqwan.msdk.api.sdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.utils.ActivityUtils;
import com.qq.gdt.action.GDTActionManager;

/**
 * The app's start: tracks its activities and initializes action reporting with the manifest's
 * GDT_ACTION_SET_ID and GDT_APP_KEY.
 */
public class GDTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityUtils.init(this);
        Bundle metaData;
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to read the app's own info is treated as fatal.
            throw new IllegalStateException(e);
        }
        // A numeric set id comes back as an Integer.
        Object actionSetId = metaData.get("GDT_ACTION_SET_ID");
        GDTActionManager.getInstance().init(this, actionSetId == null ? null : actionSetId.toString(), metaData.getString("GDT_APP_KEY"), null);
    }
}
