/*
 * Each track call adds one to a counter named from the ad type and event, such as
 * "rewarded_video_clicks", kept in the private "video_stats" preferences file.
 */
package com.appodeal.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts shows, clicks and finishes per ad type ("video", "rewarded_video") in SharedPreferences.
 */
public class VideoStats {
    static final String PREFERENCES = "video_stats";

    public static void trackShow(String adType, Context context) {
        increment(context, adType + "_shows");
    }

    public static void trackClick(String adType, Context context) {
        increment(context, adType + "_clicks");
    }

    public static void trackFinish(String adType, Context context) {
        increment(context, adType + "_finishes");
    }

    private static void increment(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first show stores 1. apply() writes in the background
        // without blocking the caller.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
