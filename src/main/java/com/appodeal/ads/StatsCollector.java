/*
 * Holds one stats body, built from the main and precache request id arrays and their success
 * flags. Each collect replaces the previous body. getStats returns null before the first collect.
 */
package com.appodeal.ads;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the last stats sent, for the next "get".
 */
public class StatsCollector {
    private JSONObject stats;

    public void collect(JSONArray requests, boolean success, JSONArray precacheRequests, boolean precacheSuccess) {
        stats = AdRequest.body("requests", requests, "success", success, "precache_requests", precacheRequests, "precache_success", precacheSuccess);
    }

    public JSONObject getStats() {
        return stats;
    }
}
