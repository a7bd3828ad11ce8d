/*
 * Wraps the bid JSON and writes "loaded" and "stats" into that same object. toJson therefore
 * returns the bid together with whatever has been set so far.
 */
package com.appodeal.ads.rtb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bid of a server reply ({"id", "ecpm", "adm"}), with whether its ad loaded and the stats sent
 * with it. Events carry it as "ad_info".
 */
public class AdInfo {
    private final JSONObject bid;

    public AdInfo(JSONObject bid) {
        this.bid = bid;
    }

    public boolean isValid() {
        // A bid whose "id" is missing or empty is not valid, since optString then returns an empty
        // string.
        return bid.optString("id").length() > 0;
    }

    public String getId() {
        return bid.optString("id");
    }

    public void setLoaded(boolean loaded) throws JSONException {
        bid.put("loaded", loaded);
    }

    public void setStats(JSONObject stats) throws JSONException {
        bid.put("stats", stats);
    }

    public JSONObject toJson() {
        return bid;
    }
}
