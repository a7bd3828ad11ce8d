package com.appodeal.ads.d;

import com.appodeal.ads.rtb.BidResponse;

import org.json.JSONObject;

/**
 * BidResponse under the rewarded handler's names: c() is the AdInfo.
 */
public class g extends BidResponse {
    public g(JSONObject bid) {
        super(new h(bid));
    }

    public h c() {
        return (h) getAdInfo();
    }
}
