package com.appodeal.ads.utils;

public class y extends ShowTracker {
    public static void a(int adType) {
        track(adType);
    }
}
