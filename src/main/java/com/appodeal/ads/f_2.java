package com.appodeal.ads;

import android.content.Context;

import org.json.JSONObject;

/**
 * VideoAd under the rewarded handler's names. a_4 is the Context the ad was created with.
 */
public abstract class f_2 extends VideoAd {
    protected Context a_4;

    public f_2(c_2 networkAdapter) {
        super(networkAdapter);
    }

    boolean a() {
        return isPrecache();
    }

    String b() {
        return getName();
    }

    void b(int loadStatus) {
        setLoadStatus(loadStatus);
    }

    c_2 c() {
        return getAdapter();
    }

    String d() {
        return getCreativeId();
    }

    String e() {
        return getId();
    }

    boolean g() {
        return hasTracking();
    }

    boolean h() {
        return hasImpressionData();
    }

    void j() {
        onLoaded();
    }

    void k() {
        onClicked();
    }

    void l() {
        onFinished();
    }

    void a(int placementId) {
        setPlacementId(placementId);
    }

    JSONObject p() {
        return getResponseData();
    }

    /** The config's load timeout in ms, 0 when it has none. */
    int b(JSONObject config) {
        return config.optInt("timeout");
    }
}
