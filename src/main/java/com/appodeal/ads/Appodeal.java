package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The library's facade: the app context and activities the managers keep, the event listener, the
 * app's callback setters and logging. Short names are the same members for the rewarded half.
 */
public class Appodeal {
    private static final String TAG = "VideoAds";

    public static Context context;
    public static Context d_3;
    public static Activity currentActivity;
    public static Activity c_4;
    /** Activity that a loader screen would be; nothing sets it here. */
    public static Activity loaderActivity;
    public static Activity e_3;
    public static AdEventListener eventListener;
    public static AdEventListener h_3;
    /** True from a full-screen ad's show until its close. */
    static boolean showing;

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        InterstitialManager.callbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        ay.b = callbacks;
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        ay.c = new NonSkippableVideoCallbackProxy(callbacks);
    }

    /**
     * Ends the loading state of every request of the ad type: 2 skippable video, 128 rewarded.
     */
    public static void resetLoading(int adType) {
        if (adType == 2) {
            for (VideoRequest request : AdQueue.requests) {
                request.loading = false;
            }
        } else if (adType == 128) {
            for (bg request : ay.k) {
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
