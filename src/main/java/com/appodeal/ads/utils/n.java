package com.appodeal.ads.utils;

import android.content.Context;

/**
 * VideoStats under the rewarded handler's names: a show, b click, c finish.
 */
public class n extends VideoStats {
    public static void a(String adType, Context context) {
        trackShow(adType, context);
    }

    public static void b(String adType, Context context) {
        trackClick(adType, context);
    }

    public static void c(String adType, Context context) {
        trackFinish(adType, context);
    }
}
