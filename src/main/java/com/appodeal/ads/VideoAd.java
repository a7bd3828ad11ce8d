package com.appodeal.ads;

import com.appodeal.ads.utils.tracking.TrackingData;

import org.json.JSONObject;

/**
 * A video ad of one network, loaded for one request. The manager sets the request's id, the
 * entry's position and config; the network sets creative id, response data and whether the ad has
 * impression data or tracking when it loads.
 */
public abstract class VideoAd {
    private final c_2 adapter;
    int adId;
    int requestId;
    boolean precache;
    boolean rewarded;
    /** Whether the network has answered the load; a load timeout after that is not reported. */
    boolean answered;
    int loadStatus;
    int placementId;
    protected JSONObject config;
    protected String creativeId;
    protected JSONObject responseData;
    protected boolean impressionData;
    protected boolean tracking;

    VideoAd(c_2 adapter) {
        this.adapter = adapter;
    }

    public c_2 getAdapter() {
        return adapter;
    }

    public String getName() {
        return adapter.getName();
    }

    /** The config id, or the bid id for RTB ads. */
    public String getId() {
        return config.optString("id");
    }

    public boolean isPrecache() {
        return precache;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public boolean hasImpressionData() {
        return impressionData;
    }

    public boolean hasTracking() {
        return tracking;
    }

    public JSONObject getResponseData() {
        return responseData;
    }

    /** Called once the handler accepts the load; networks may override. */
    public void onLoaded() {
    }

    public void onClicked() {
    }

    public void onFinished() {
    }

    /**
     * Tracking data of the skippable video request adId, with its config id and session id.
     * Returns null if anything throws.
     */
    public TrackingData createTrackingData(String adUnitId, int adId, boolean rewarded) {
        try {
            VideoRequest request = AdQueue.requests.get(adId);
            return new TrackingData(Appodeal.context, request.currentConfig.getString("id"), request.sessionId, adUnitId, 2);
        } catch (Exception e) {
            Appodeal.logException(e);
            return null;
        }
    }
}
