package com.appodeal.ads;

import android.app.Activity;
import android.content.Intent;

import com.appodeal.ads.utils.tracking.TrackingData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class bf extends f_2 {

    public bf(c_2 networkAdapter) {
        super(networkAdapter);
    }

    /**
     * No-op by default; subclasses override as needed.
     */
    public void a(VideoActivity activity, int adObjectType) {
        // Can override when need
    }

    public VideoActivity q() {
        // Can override when need
        return null;
    }

    public abstract void a(Activity activity, int adObjectType, int requiredUserAge) throws JSONException;

    public abstract void a(Activity activity, int adObjectType);

    /**
     * Returns b(jsonObject) when it is positive. Zero or negative falls back to 35000.
     */
    int a(JSONObject jsonObject, boolean rewarded) {
        if (b(jsonObject) > 0) {
            return b(jsonObject);
        }
        return 35000;
    }

    /**
     * Rewarded data comes from ay.k with type 128, the rest from at.h_3 with type 2. Returns null
     * if anything throws.
     */
    TrackingData a(String adUnitId, int adObjectType, boolean rewarded) {
        TrackingData impressionData = null;
        try {
            if (rewarded) {
                impressionData = new TrackingData(a_4, ay.k.get(adObjectType).l.getString("id"), ay.k.get(adObjectType).m, adUnitId, 128);
            } else {
                impressionData = new TrackingData(a_4, at.h_3.get(adObjectType).l.getString("id"), at.h_3.get(adObjectType).m, adUnitId, 2);
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
        return impressionData;
    }

    /**
     * Creates the adapter's ad for the config, schedules its load timeout and loads it. An unknown
     * network (adapter null) or an exception from the network is a failed load of that entry.
     */
    static void load(c_2 adapter, JSONObject config, int id, int requestId, boolean precache, boolean rewarded) {
        if (adapter == null) {
            if (rewarded) {
                ay.m.a(id, requestId);
            } else {
                AdQueue.handler.onFailedToLoad(id, requestId);
            }
            return;
        }
        final bf ad = adapter.createAd();
        ad.a_4 = rewarded ? Appodeal.d_3 : Appodeal.context;
        ad.config = config;
        ad.adId = id;
        ad.requestId = requestId;
        ad.precache = precache;
        ad.rewarded = rewarded;
        AdUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ad.answered) {
                    ad.reportFailure(LoadError.TimeoutError);
                }
            }
        }, ad.a(config, rewarded));
        try {
            ad.a(rewarded ? Appodeal.c_4 : Appodeal.currentActivity, id, requestId);
        } catch (Exception e) {
            Appodeal.logException(e);
            ad.reportFailure(LoadError.InternalError);
        }
    }

    /** Starts VideoActivity, which shows this ad. */
    protected void startVideoActivity(Activity activity) {
        activity.startActivity(new Intent(activity, VideoActivity.class).putExtra("id", adId).putExtra("rewarded", rewarded));
    }

    // Networks report to their half's handler through these.

    protected void reportLoaded() {
        answered = true;
        if (rewarded) {
            ay.m.a(adId, requestId, this, precache);
        } else {
            AdQueue.handler.handleLoadSuccess(adId, requestId, this, precache);
        }
    }

    protected void reportFailure(LoadError error) {
        answered = true;
        if (rewarded) {
            ay.m.a(adId, requestId, this, error);
        } else {
            AdQueue.handler.handleLoadFailure(adId, requestId, this, error);
        }
    }

    protected void reportShown() {
        if (rewarded) {
            ay.m.a(adId, this);
        } else {
            AdQueue.handler.onShown(adId, this);
        }
    }

    protected void reportClicked() {
        if (rewarded) {
            ay.m.c(adId, this);
        } else {
            AdQueue.handler.onClick(adId, this);
        }
    }

    protected void reportFinished() {
        if (rewarded) {
            ay.m.b(adId, this);
        } else {
            AdQueue.handler.onFinished(adId, this);
        }
    }

    protected void reportClosed() {
        if (rewarded) {
            ay.m.d(adId, this);
        } else {
            AdQueue.handler.onClosed(adId, this);
        }
    }
}
