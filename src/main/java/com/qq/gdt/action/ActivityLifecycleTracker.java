/*
 * Counts started activities to detect the app entering and leaving the foreground. The 0-to-1
 * transition makes GDTActionManager report app events, and the 1-to-0 transition makes it record
 * active time.
 */
package com.qq.gdt.action;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports the app's events when its first activity starts, and records the active time when its
 * last activity stops.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final GDTActionManager manager;
    private int startedActivities;

    ActivityLifecycleTracker(GDTActionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the first start of a foreground
        // period reports. Switching activities starts the next one before stopping the previous,
        // so the count stays above zero.
        if (startedActivities++ == 0) {
            manager.reportAppEvents(false, null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            manager.recordActiveTime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
