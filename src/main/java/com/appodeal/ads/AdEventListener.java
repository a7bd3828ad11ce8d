package com.appodeal.ads;

/**
 * Receives the library's internal events per ad type (3 skippable video, 128 rewarded). The short
 * methods are the rewarded handler's names for the same events.
 */
public interface AdEventListener {
    void onLoaded(int adType, String network, boolean precache);

    void onFailedToLoad(int adType, String network, boolean precache, int errorCode);

    void onShown(int adType, String network);

    void onClicked(int adType, String network);

    void onStatsSent(int adType, boolean success);

    default void a(int adType, String network, boolean precache) {
        onLoaded(adType, network, precache);
    }

    default void a(int adType, String network, boolean precache, int errorCode) {
        onFailedToLoad(adType, network, precache, errorCode);
    }

    default void a(int adType, String network) {
        onShown(adType, network);
    }

    default void b(int adType, String network) {
        onClicked(adType, network);
    }

    default void a(int adType, boolean success) {
        onStatsSent(adType, success);
    }
}
