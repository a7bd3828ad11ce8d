package com.appodeal.ads;

import org.json.JSONArray;

/**
 * StatsCollector under the rewarded handler's names.
 */
public class az extends StatsCollector {
    public void a(JSONArray requests, boolean success, JSONArray precacheRequests, boolean precacheSuccess) {
        collect(requests, success, precacheRequests, precacheSuccess);
    }
}
