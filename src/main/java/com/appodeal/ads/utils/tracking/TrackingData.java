/*
 * Builds the body once from the config id, session, network name and ad type. TrackingTask posts
 * the body as it is.
 */
package com.appodeal.ads.utils.tracking;

import android.content.Context;

import com.appodeal.ads.AdRequest;

import org.json.JSONObject;

/**
 * The "tracking" event's body for a shown ad.
 */
public class TrackingData {
    final JSONObject body;

    public TrackingData(Context context, String id, String sessionId, String network, int adType) {
        body = AdRequest.body("id", id, "session_id", sessionId, "network", network, "ad_type", adType);
    }
}
