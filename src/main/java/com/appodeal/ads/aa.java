package com.appodeal.ads;

import android.content.Context;

import com.appodeal.ads.rtb.AdInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * AdRequest under the rewarded handler's names: a() sends; c is the builder, a its callback.
 */
public class aa extends AdRequest {
    aa(AdRequestBuilder builder) {
        super(builder);
    }

    public void a() {
        send();
    }

    public interface a extends AdRequest.AdRequestCallback {
        default void a(int adId) {
            onResult(adId);
        }
    }

    public static class c extends AdRequest.AdRequestBuilder {
        public c(Context context, int adId, String event) {
            super(context, adId, event);
        }

        public c a(Placement placement) {
            setPlacement(placement);
            return this;
        }

        public c a(AdRequest.AdRequestCallback callback) {
            setCallback(callback);
            return this;
        }

        public c a(String data) {
            setData(data);
            return this;
        }

        public c b(String sessionId) {
            setSessionId(sessionId);
            return this;
        }

        public c c(String offerId) {
            setOfferId(offerId);
            return this;
        }

        public c e(JSONObject offerData) {
            setOfferData(offerData);
            return this;
        }

        public c a(AdInfo adInfo) {
            setAdInfo(adInfo);
            return this;
        }

        public c a(Map<String, Object> showParams) {
            setShowParams(showParams);
            return this;
        }

        public c d(String adType) {
            setAdType(adType);
            return this;
        }

        public c a(long segment) {
            setSegment(segment);
            return this;
        }

        public c a(double priceFloor) {
            setPriceFloor(priceFloor);
            return this;
        }

        public c a(JSONObject loadInfo) {
            setLoadInfo(loadInfo);
            return this;
        }

        public c b(JSONObject responseData) {
            setResponseData(responseData);
            return this;
        }

        public aa a() {
            return new aa(this);
        }
    }
}
