/*
 * State of one load attempt as the queue's handler drives it. update() fills the waterfalls,
 * session, offer and bid from the server's reply. loadFirst() then pops entries one at a time and
 * hands them to VideoAd.load. The boolean flags record which callbacks, events and stats have
 * already gone out, so each happens once. The requested id lists grow as entries are tried.
 */
package com.appodeal.ads;

import com.appodeal.ads.rtb.AdInfo;
import com.appodeal.ads.rtb.BidResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One skippable video load: the server's reply, what was tried and loaded, and which callbacks and
 * events already went out.
 */
public class VideoRequest {
    /**
     * The ad type name the request was made for. isDebug compares it against fixed names, and
     * subclasses widen the set.
     */
    final String type;
    /**
     * Entries not yet tried. loadFirst removes them from the front, so the list shrinks as the
     * waterfall advances.
     */
    List<JSONObject> waterfall = new ArrayList<JSONObject>();
    List<JSONObject> precacheWaterfall = new ArrayList<JSONObject>();
    /**
     * Ids of entries handed to a network, in the order tried. Precache entries are kept separately
     * in precacheRequestedIds.
     */
    List<String> requestedIds = new ArrayList<String>();
    List<String> precacheRequestedIds = new ArrayList<String>();
    JSONObject currentConfig;
    /** An offer config that waits until the previous request's ad closes. */
    JSONObject pendingOffer;
    JSONObject offerData;
    JSONObject loadInfo;
    BidResponse bidResponse;
    VideoAd loadedAd;
    public String sessionId;
    String offerId;
    String loadedId;
    String loadedNetwork;
    long segment;
    double ecpm;
    /** Position of the last answered entry; -1 none, -2 the bid. */
    int responseIndex = -1;
    boolean loading;
    boolean success;
    boolean precacheSuccess;
    boolean loadedNotified;
    boolean statsSent;
    boolean shown;
    boolean clicked;
    boolean finished;
    boolean closed;
    boolean offer;
    boolean ecpmLoadEnabled;
    boolean ecpmLoadFailed;
    boolean showWhenLoaded;

    VideoRequest(String type) {
        this.type = type;
    }

    boolean isDebug() {
        return type.equals("debug_video");
    }

    /** Whether show was called while this request was loading. */
    boolean shouldShowLoaded() {
        return showWhenLoaded;
    }

    boolean isDone() {
        return !loading;
    }

    /** Sets the load info sent with the show: {"type": "rewarded_video"} or {"type": "video"}. */
    void setAvailable(boolean rewarded) {
        try {
            loadInfo = new JSONObject();
            loadInfo.put("type", rewarded ? "rewarded_video" : "video");
        } catch (JSONException exception) {
            Appodeal.logException(exception);
        }
    }

    /** Fills the request from the server's reply to "get". */
    void update(JSONObject reply) {
        // optJSONArray gives null when "ads" or "precache" is missing, and that null is what
        // AdUtils.configs receives.
        waterfall = AdUtils.configs(reply.optJSONArray("ads"));
        precacheWaterfall = AdUtils.configs(reply.optJSONArray("precache"));
        // The null fallback leaves sessionId null when the reply has none, rather than an empty
        // string.
        sessionId = reply.optString("session_id", null);
        segment = reply.optLong("segment");
        // Overwritten on every update, so an offer from an earlier reply is dropped when this
        // reply has none.
        pendingOffer = reply.optJSONObject("offer");
        offerData = reply.optJSONObject("offer_data");
        ecpmLoadEnabled = reply.optBoolean("load_by_ecpm");
        JSONObject bid = reply.optJSONObject("bid");
        // Without a "bid", bidResponse keeps whatever it held before, because it is only assigned
        // here.
        if (bid != null) {
            bidResponse = new BidResponse(new AdInfo(bid));
        }
    }

    /**
     * Loads the first config of the waterfall, or of the precache list. Its position is the number
     * of entries left after it, so each later entry answers from an earlier position.
     */
    void loadFirst(int id, boolean precache, boolean rewarded) {
        // remove(0) throws on an empty list, so the caller must check that the chosen list still
        // has entries.
        JSONObject config = (precache ? precacheWaterfall : waterfall).remove(0);
        currentConfig = config;
        (precache ? precacheRequestedIds : requestedIds).add(config.optString("id"));
        // Counts entries left in both lists. Example: waterfall [a, b, c] with no precache gives a
        // position 2, b position 1 and c position 0. With precache [p] and waterfall [a], p gets
        // 1.
        int position = waterfall.size() + precacheWaterfall.size();
        // The config's "status" selects the adapter. An unknown status yields null, which
        // VideoAd.load treats as a failed load.
        VideoAd.load(NetworkAdapter.find(config.optString("status")), config, id, position, precache, rewarded);
    }

    Map<String, Object> getShowParams() {
        // responseIndex goes out as "position", so -1 (nothing answered) or -2 (the bid) can reach
        // the show params.
        return showParams(ecpm, precacheSuccess, responseIndex);
    }

    static Map<String, Object> showParams(double ecpm, boolean precache, int position) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ecpm", ecpm);
        params.put("precache", precache);
        params.put("position", position);
        return params;
    }
}
