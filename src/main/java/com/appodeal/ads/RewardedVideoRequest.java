/*
 * Rewarded form of a video request. It adds a per-show id and a cleared flag, accepts two debug
 * type names, and frees its lists, bid and loaded ad only after stats have gone out.
 */
package com.appodeal.ads;

public class RewardedVideoRequest extends VideoRequest {

    /** A fresh UUID for each show. */
    public String showId;
    /** Set by clear() once the request's lists and ads are cleared. */
    boolean cleared;

    public RewardedVideoRequest(String type) {
        super(type);
        pendingOffer = null;
    }

    @Override
    boolean isDebug() {
        // Requests named debug_rewarded_video or debug_video count as debug.
        return type.equals("debug_rewarded_video") || type.equals("debug_video");
    }

    /**
     * Clears state only after stats were sent (statsSent) and sets cleared.
     */
    void clear() {
        // Before statsSent is set, the call changes nothing and cleared stays false. A later call
        // after the stats event does the clearing.
        if (statsSent) {
            precacheWaterfall.clear();
            waterfall.clear();
            precacheRequestedIds.clear();
            requestedIds.clear();
            loadedNetwork = null;
            loadedAd = null;
            bidResponse = null;
            cleared = true;
        }
    }
}
