package com.appodeal.ads.d;

import com.appodeal.ads.rtb.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdInfo under the rewarded handler's names.
 */
public class h extends AdInfo {
    public h(JSONObject bid) {
        super(bid);
    }

    public boolean e() {
        return isValid();
    }

    public String d() {
        return getId();
    }

    public void a(boolean loaded) throws JSONException {
        setLoaded(loaded);
    }

    public void b(JSONObject stats) throws JSONException {
        setStats(stats);
    }
}
