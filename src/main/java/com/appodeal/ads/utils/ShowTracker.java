/*
 * Keeps the wall-clock time of the latest show per ad type. A new show of the same type overwrites
 * the earlier time.
 */
package com.appodeal.ads.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The time of the last show per ad type.
 */
public class ShowTracker {
    static final Map<Integer, Long> lastShowTime = new HashMap<Integer, Long>();

    public static void track(int adType) {
        lastShowTime.put(adType, System.currentTimeMillis());
    }
}
