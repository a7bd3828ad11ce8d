/*
 * Loads store the context here and shows store the activity, and the handlers read them back to
 * post events, reload and finish screens. showing is set by InterstitialManager.afterShow and
 * cleared by onAdClosed, and AdQueue.show does nothing while it is true.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The library's facade: the app context and activities the managers keep, the event listener, the
 * app's callback setters and logging. The rewarded fields are the rewarded half's own.
 */
public class Appodeal {
    private static final String TAG = "VideoAds";

    public static Context context;
    /**
     * Read by the rewarded handler for events, for reloads and for the AudioManager at close.
     */
    public static Context rewardedContext;
    public static Activity currentActivity;
    public static Activity rewardedActivity;
    /** Activity that a loader screen would be; nothing sets it here. */
    public static Activity loaderActivity;
    /**
     * The rewarded handler finishes and clears this after an accepted load or a final failure.
     */
    public static Activity rewardedLoaderActivity;
    public static AdEventListener eventListener;
    /**
     * May be null; every use in the handler checks it first.
     */
    public static AdEventListener rewardedEventListener;
    /** True from a full-screen ad's show until its close. */
    static boolean showing;

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        InterstitialManager.callbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        RewardedVideoQueue.callbacks = callbacks;
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        // The app's object is wrapped, so the handler always calls through the proxy.
        RewardedVideoQueue.nonSkippableCallbacks = new NonSkippableVideoCallbackProxy(callbacks);
    }

    /**
     * Ends the loading state of every request of the ad type: 2 skippable video, 128 rewarded.
     */
    public static void resetLoading(int adType) {
        // Other codes do nothing. Example: resetLoading(128) clears loading on every rewarded
        // request, not just the current one.
        if (adType == 2) {
            for (VideoRequest request : AdQueue.requests) {
                request.loading = false;
            }
        } else if (adType == 128) {
            for (RewardedVideoRequest request : RewardedVideoQueue.requests) {
                request.loading = false;
            }
        }
    }

    public static void onAdClosed() {
        showing = false;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, exception.toString(), exception);
    }
}
