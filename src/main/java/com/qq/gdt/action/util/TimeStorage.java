/*
 * Persists report timestamps in one private SharedPreferences file and supplies the minimum
 * intervals between reports. A time that was never stored reads as 0.
 */
package com.qq.gdt.action.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Times of the last activation, start and activity, and the intervals between reports, all in
 * milliseconds.
 */
public class TimeStorage {
    private static final String LAST_ACTIVATE_TIME = "last_activate_time";
    private static final String LAST_START_TIME = "last_start_time";
    private static final String LAST_ACTIVE_TIME = "last_active_time";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("gdt_action_time", Context.MODE_PRIVATE);
    }

    private static void set(Context context, String key, long time) {
        // apply writes to disk asynchronously, but reads in this process see the new value at
        // once.
        preferences(context).edit().putLong(key, time).apply();
    }

    public static long getLastActivateTime(Context context) {
        return preferences(context).getLong(LAST_ACTIVATE_TIME, 0);
    }

    public static void setLastActivateTime(Context context, long time) {
        set(context, LAST_ACTIVATE_TIME, time);
    }

    public static long getLastStartTime(Context context) {
        return preferences(context).getLong(LAST_START_TIME, 0);
    }

    public static void setLastStartTime(Context context, long time) {
        set(context, LAST_START_TIME, time);
    }

    public static long getLastActiveTime(Context context) {
        return preferences(context).getLong(LAST_ACTIVE_TIME, 0);
    }

    public static void setLastActiveTime(Context context, long time) {
        set(context, LAST_ACTIVE_TIME, time);
    }

    public static long getActivateInterval(Context context) {
        // Both interval keys are never written by this class, so unless something else stores them
        // they stay at the defaults. Activation waits 86,400,000 ms, one day; start waits
        // 1,800,000 ms, 30 minutes.
        return preferences(context).getLong("activate_interval", 24 * 60 * 60 * 1000L);
    }

    public static long getStartInterval(Context context) {
        return preferences(context).getLong("start_interval", 30 * 60 * 1000L);
    }
}
