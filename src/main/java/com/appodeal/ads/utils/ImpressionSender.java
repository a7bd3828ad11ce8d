/*
 * Builds the event body once, in the constructor, from the session, config id, network, creative
 * id and ad type. send() posts that body with no callback and may be called after construction.
 */
package com.appodeal.ads.utils;

import android.content.Context;

import com.appodeal.ads.AdRequest;

import org.json.JSONObject;

/**
 * Posts an "impression" event for a shown ad that has a creative id.
 */
public class ImpressionSender {
    private final JSONObject body;

    public ImpressionSender(Context context, String sessionId, String id, String network, String creativeId, int adType) {
        body = AdRequest.body("session_id", sessionId, "id", id, "network", network, "creative_id", creativeId, "ad_type", adType);
    }

    public void send() {
        AdRequest.post("impression", body, null);
    }
}
