/*
 * Internal listener that the handlers call with an ad type code and a network name; Appodeal holds
 * one per queue, and callers skip it when it is null.
 */
package com.appodeal.ads;

/**
 * Receives the library's internal events per ad type (3 skippable video, 128 rewarded).
 */
public interface AdEventListener {
    void onLoaded(int adType, String network, boolean precache);

    void onFailedToLoad(int adType, String network, boolean precache, int errorCode);

    void onShown(int adType, String network);

    void onClicked(int adType, String network);

    void onStatsSent(int adType, boolean success);
}
