/*
 * Creating one sends the event, with no callback and no later step.
 */
package com.appodeal.ads.utils.tracking;

import com.appodeal.ads.AdRequest;

/**
 * Posts a "tracking" event as soon as it is made.
 */
public class TrackingTask {
    public TrackingTask(TrackingData data) {
        AdRequest.post("tracking", data.body, null);
    }
}
