/*
 * Holds the skippable video settings and the app's callbacks, which start as no-ops so the notify
 * calls work before the app registers any.
 */
package com.appodeal.ads;

/**
 * Skippable video settings and the app's interstitial callbacks.
 */
public class InterstitialManager {
    public static boolean autoCache = true;
    /** Delay in ms before an automatic retry; grows after each failure, reset on a load. */
    public static int retryDelay = 5000;
    /**
     * Replaced by Appodeal.setInterstitialCallbacks; until then, load results reach nobody.
     */
    public static InterstitialCallbacks callbacks = new InterstitialCallbacks() {
        @Override
        public void onInterstitialLoaded(boolean precache) {
        }

        @Override
        public void onInterstitialFailedToLoad() {
        }

        @Override
        public void onInterstitialShown() {
        }

        @Override
        public void onInterstitialClicked() {
        }

        @Override
        public void onInterstitialClosed() {
        }
    };

    static void notifyLoaded(boolean precache) {
        callbacks.onInterstitialLoaded(precache);
    }

    static void notifyFailedToLoad() {
        callbacks.onInterstitialFailedToLoad();
    }

    /** A full-screen ad is showing until Appodeal.onAdClosed(). */
    static void afterShow() {
        // While this is set, AdQueue.show returns at once, so a second full-screen ad cannot start
        // over this one.
        Appodeal.showing = true;
    }
}
