/*
 * Tracks live activities through the application's lifecycle callbacks, so code without an
 * activity reference can find the foreground one. init registers a single tracker. Created and
 * resumed events move an activity to the end of the list, destroyed removes it, and getTopActivity
 * walks from the end backwards. getTopActivity returns null until init has run.
 */
package com.lanrato.riversdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps the application's live activities, the most recently created or resumed last.
 */
public class ActivityUtils implements Application.ActivityLifecycleCallbacks {
    private static ActivityUtils tracker;
    /**
     * Each activity appears at most once, because moveToTop removes it before appending.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();

    public static void init(Application application) {
        tracker = new ActivityUtils();
        application.registerActivityLifecycleCallbacks(tracker);
    }

    /**
     * @return the top activity that is neither finishing nor destroyed, or null
     */
    public static Activity getTopActivity() {
        if (tracker != null) {
            // Walking backwards skips activities that are finishing but not yet destroyed, such as
            // a PermissionActivity that has just called finish(), and returns the one beneath.
            Iterator<Activity> iterator = tracker.activities.descendingIterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    return activity;
                }
            }
        }
        return null;
    }

    private void moveToTop(Activity activity) {
        activities.remove(activity);
        activities.addLast(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
