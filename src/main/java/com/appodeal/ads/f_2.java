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

    /** The config's load timeout in ms, 0 when it has none. */
    int b(JSONObject config) {
        return config.optInt("timeout");
    }
}
