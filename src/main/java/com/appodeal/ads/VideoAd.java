/*
 * Base of every network's video ad. The static load() builds an ad from a config, arms a load
 * timeout on the UI thread and asks the network to load. The report methods send the network's
 * answers to the rewarded or skippable handler, chosen by the rewarded flag. The answered flag
 * ties these together: any load or failure report sets it, so the timeout only reports when the
 * network stayed silent. adId and requestId go back unchanged with every report, so the handler
 * can match an answer to its request and waterfall position.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appodeal.ads.utils.tracking.TrackingData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video ad of one network, loaded for one request. The manager sets the request's id, the
 * entry's position and config; the network sets creative id, response data and whether the ad has
 * impression data or tracking when it loads.
 */
public abstract class VideoAd {
    private final NetworkAdapter adapter;
    /**
     * Index of the owning request in its queue's list. createTrackingData and VideoActivity look
     * the request up by it.
     */
    int adId;
    /**
     * The position loadFirst computed, that is, the count of entries still untried after this one.
     * Handlers receive it back to tell which entry answered.
     */
    int requestId;
    /**
     * True when the config came from the precache list. It is handed to handleLoadSuccess with the
     * loaded ad.
     */
    boolean precache;
    /**
     * Chooses RewardedVideoQueue or AdQueue for every report and lookup, and the context and
     * activity used to load.
     */
    boolean rewarded;
    /** Whether the network has answered the load; a load timeout after that is not reported. */
    boolean answered;
    int loadStatus;
    int placementId;
    /**
     * The waterfall entry, or the bid JSON for RtbVideoAd, that this ad was created from. getId,
     * getTimeout and the network's load read it.
     */
    protected JSONObject config;
    protected String creativeId;
    protected JSONObject responseData;
    protected boolean impressionData;
    protected boolean tracking;
    /** The Context the ad was created with. */
    protected Context context;

    public VideoAd(NetworkAdapter networkAdapter) {
        adapter = networkAdapter;
    }

    public NetworkAdapter getAdapter() {
        return adapter;
    }

    public String getName() {
        return adapter.getName();
    }

    /** The config id, or the bid id for RTB ads. */
    public String getId() {
        // optString returns an empty string when the config has no "id".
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

    /** The config's load timeout in ms, 0 when it has none. */
    int getTimeout(JSONObject config) {
        return config.optInt("timeout");
    }

    /**
     * No-op by default; subclasses override as needed.
     */
    public void onVideoActivityCreated(VideoActivity activity, int adId) {
        // Can override when need
    }

    public VideoActivity getVideoActivity() {
        // Can override when need
        return null;
    }

    /**
     * Implementations answer through reportLoaded or reportFailure. An exception thrown here
     * becomes an InternalError failure in the static load().
     */
    public abstract void load(Activity activity, int adId, int requestId) throws JSONException;

    public abstract void show(Activity activity, int adId);

    /**
     * Returns getTimeout(jsonObject) when it is positive. Zero or negative falls back to 35000.
     */
    int getLoadTimeout(JSONObject jsonObject, boolean rewarded) {
        // Example: {"timeout": 1000} gives 1000. A config without "timeout" makes optInt return 0,
        // which gives 35000.
        if (getTimeout(jsonObject) > 0) {
            return getTimeout(jsonObject);
        }
        return 35000;
    }

    /**
     * Rewarded data comes from RewardedVideoQueue.requests with type 128, the rest from
     * AdQueue.requests with type 2. Returns null if anything throws.
     */
    TrackingData createTrackingData(String adUnitId, int adId, boolean rewarded) {
        // Stays null when the request lookup throws, or when currentConfig lacks "id", because
        // getString then throws a JSONException.
        TrackingData trackingData = null;
        try {
            if (rewarded) {
                trackingData = new TrackingData(context, RewardedVideoQueue.requests.get(adId).currentConfig.getString("id"), RewardedVideoQueue.requests.get(adId).sessionId, adUnitId, 128);
            } else {
                trackingData = new TrackingData(context, AdQueue.requests.get(adId).currentConfig.getString("id"), AdQueue.requests.get(adId).sessionId, adUnitId, 2);
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
        return trackingData;
    }

    /**
     * Creates the adapter's ad for the config, schedules its load timeout and loads it. An unknown
     * network (adapter null) or an exception from the network is a failed load of that entry.
     */
    static void load(NetworkAdapter adapter, JSONObject config, int id, int requestId, boolean precache, boolean rewarded) {
        // No ad object exists in this case, so the handler gets onFailedToLoad with only the ids
        // instead of handleLoadFailure.
        if (adapter == null) {
            if (rewarded) {
                RewardedVideoQueue.handler.onFailedToLoad(id, requestId);
            } else {
                AdQueue.handler.onFailedToLoad(id, requestId);
            }
            return;
        }
        final VideoAd ad = adapter.createAd();
        // All fields are set before the network's load runs, so an answer given during load
        // already carries the right half, ids and precache flag.
        ad.context = rewarded ? Appodeal.rewardedContext : Appodeal.context;
        ad.config = config;
        ad.adId = id;
        ad.requestId = requestId;
        ad.precache = precache;
        ad.rewarded = rewarded;
        // The timeout is armed before load() because a network may answer synchronously, as
        // RtbVideoAd does. The runnable still fires later, but answered makes it do nothing.
        // Example: with a 1000 ms timeout and no answer, TimeoutError is reported after 1000 ms.
        AdUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ad.answered) {
                    ad.reportFailure(LoadError.TimeoutError);
                }
            }
        }, ad.getLoadTimeout(config, rewarded));
        try {
            // Rewarded ads load on Appodeal.rewardedActivity and all others on
            // Appodeal.currentActivity.
            ad.load(rewarded ? Appodeal.rewardedActivity : Appodeal.currentActivity, id, requestId);
        } catch (Exception e) {
            Appodeal.logException(e);
            // reportFailure sets answered, so the pending timeout does not report a second failure
            // for the same ad.
            ad.reportFailure(LoadError.InternalError);
        }
    }

    /** Starts VideoActivity, which shows this ad. */
    protected void startVideoActivity(Activity activity) {
        // VideoActivity reads "id" and "rewarded" back to find this ad's request and, through it,
        // the loadedAd it reports on.
        activity.startActivity(new Intent(activity, VideoActivity.class).putExtra("id", adId).putExtra("rewarded", rewarded));
    }

    // Networks report to their half's handler through these.

    protected void reportLoaded() {
        // Set first, so the pending timeout runnable sees that the network answered.
        answered = true;
        if (rewarded) {
            RewardedVideoQueue.handler.handleLoadSuccess(adId, requestId, this, precache);
        } else {
            AdQueue.handler.handleLoadSuccess(adId, requestId, this, precache);
        }
    }

    protected void reportFailure(LoadError error) {
        answered = true;
        if (rewarded) {
            RewardedVideoQueue.handler.handleLoadFailure(adId, requestId, this, error);
        } else {
            AdQueue.handler.handleLoadFailure(adId, requestId, this, error);
        }
    }

    /**
     * Unlike the load reports, these leave answered alone and pass only adId. The handler
     * identifies the request by its list index.
     */
    protected void reportShown() {
        if (rewarded) {
            RewardedVideoQueue.handler.onShown(adId, this);
        } else {
            AdQueue.handler.onShown(adId, this);
        }
    }

    protected void reportClicked() {
        if (rewarded) {
            RewardedVideoQueue.handler.onClick(adId, this);
        } else {
            AdQueue.handler.onClick(adId, this);
        }
    }

    protected void reportFinished() {
        if (rewarded) {
            RewardedVideoQueue.handler.onFinished(adId, this);
        } else {
            AdQueue.handler.onFinished(adId, this);
        }
    }

    protected void reportClosed() {
        if (rewarded) {
            RewardedVideoQueue.handler.onClosed(adId, this);
        } else {
            AdQueue.handler.onClosed(adId, this);
        }
    }
}
