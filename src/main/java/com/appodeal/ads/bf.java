package com.appodeal.ads;

import android.app.Activity;

import com.appodeal.ads.utils.b.b;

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
    b a(String adUnitId, int adObjectType, boolean rewarded) {
        b impressionData = null;
        try {
            if (rewarded) {
                impressionData = new b(a_4, ay.k.get(adObjectType).l.getString("id"), ay.k.get(adObjectType).m, adUnitId, 128);
            } else {
                impressionData = new b(a_4, at.h_3.get(adObjectType).l.getString("id"), at.h_3.get(adObjectType).m, adUnitId, 2);
            }
        } catch (Exception e) {
            Appodeal.a(e);
        }
        return impressionData;
    }
}
