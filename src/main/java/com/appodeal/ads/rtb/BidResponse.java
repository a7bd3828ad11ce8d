/*
 * Holds one AdInfo for the request's lifetime. The reference is final, but the AdInfo itself
 * changes through its setters.
 */
package com.appodeal.ads.rtb;

/**
 * The bid a server reply carries, held by a request.
 */
public class BidResponse {
    private final AdInfo adInfo;

    public BidResponse(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }
}
