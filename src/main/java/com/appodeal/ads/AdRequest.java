/*
 * Sends events to the ad server as JSON POSTs and hands the replies back on the main thread. The
 * static post starts one background thread per call, does the HTTP exchange there, and posts the
 * parsed reply, or null, through AdUtils.runOnUiThread. AdRequestBuilder gathers an event name, an
 * ad id, an optional callback and body fields under fixed keys. send() posts them and, once a
 * reply parses, calls the callback with the ad id. Any failure is logged and becomes a null reply
 * instead of an exception.
 */
package com.appodeal.ads;

import android.content.Context;

import com.appodeal.ads.rtb.AdInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event for the ad server. The builder's fields go into the JSON body under plain keys.
 */
public class AdRequest {
    private final String event;
    private final JSONObject body;
    private final AdRequestCallback callback;
    /**
     * The ad id is never put in the body; it only goes back to the callback.
     */
    private final int adId;

    /**
     * The request keeps the builder's body object itself, not a copy.
     */
    AdRequest(AdRequestBuilder builder) {
        event = builder.event;
        body = builder.body;
        callback = builder.callback;
        adId = builder.adId;
    }

    /**
     * Posts the event. The callback gets the ad id once the server has answered.
     */
    public void send() {
        post(event, body, new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject reply) {
                // A null reply covers a failed connection, an error status and an empty body, so
                // the callback runs only after a reply that parsed as JSON.
                if (reply != null && callback != null) {
                    callback.onResult(adId);
                }
            }
        });
    }

    /** A JSON object of the given keys and values; null values are left out. */
    public static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            // Keys sit at even positions and values at odd ones, so the arguments must come in
            // pairs with String keys. Example: body("type", "video") gives {"type":"video"}.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Appodeal.logException(e);
        }
        return body;
    }

    /**
     * Posts body to AdConfig.serverUrl + "/" + event on a background thread and hands the reply, or
     * null when there is none, to onReply on the UI thread. onReply may be null.
     */
    public static void post(final String event, final JSONObject body, final Consumer<JSONObject> onReply) {
        // Each call gets its own thread, so several posts can be in flight at once and their
        // replies can come back in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = post(event, body);
                if (onReply != null) {
                    // Posting to the main looper puts all reply handling on the UI thread, where
                    // the request lists are also changed.
                    AdUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onReply.accept(reply);
                        }
                    });
                }
            }
        }).start();
    }

    private static JSONObject post(String event, JSONObject body) {
        try {
            // The event name is appended after a slash, so "get" becomes serverUrl + "/get"; a
            // serverUrl ending in a slash would give two.
            HttpURLConnection connection = (HttpURLConnection) new URL(AdConfig.serverUrl + "/" + event).openConnection();
            // With output enabled, asking for the output stream turns the default GET into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // The "\\A" delimiter makes next() return the whole body as one token. An empty body
            // has no token and yields null, and an error status makes getInputStream throw.
            Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return reply.hasNext() ? new JSONObject(reply.next()) : null;
        } catch (Exception e) {
            Appodeal.logException(e);
            return null;
        }
    }

    public interface AdRequestCallback {
        void onResult(int adId);
    }

    public static class AdRequestBuilder {
        /**
         * Each setter puts into this object, so calling a setter twice keeps only the last value.
         */
        private final JSONObject body = new JSONObject();
        private final int adId;
        private final String event;
        private AdRequestCallback callback;

        public AdRequestBuilder(Context context, int adId, String event) {
            this.adId = adId;
            this.event = event;
        }

        /**
         * A failing put is logged and the builder is still returned, so the chain never breaks; a
         * null value leaves the key out.
         */
        private AdRequestBuilder set(String key, Object value) {
            try {
                body.put(key, value);
            } catch (JSONException e) {
                Appodeal.logException(e);
            }
            return this;
        }

        public AdRequestBuilder setPlacement(Placement placement) {
            return set("placement", placement.getId());
        }

        public AdRequestBuilder setCallback(AdRequestCallback callback) {
            this.callback = callback;
            return this;
        }

        public AdRequestBuilder setData(String data) {
            return set("data", data);
        }

        public AdRequestBuilder setSessionId(String sessionId) {
            return set("session_id", sessionId);
        }

        public AdRequestBuilder setOfferId(String offerId) {
            return set("offer_id", offerId);
        }

        public AdRequestBuilder setOfferData(JSONObject offerData) {
            return set("offer_data", offerData);
        }

        public AdRequestBuilder setAdInfo(AdInfo adInfo) {
            // With a null adInfo, the key is left out of the body.
            return set("ad_info", adInfo != null ? adInfo.toJson() : null);
        }

        public AdRequestBuilder setShowParams(Map<String, Object> showParams) {
            // The map's entries become a nested JSON object under "show_params".
            return set("show_params", new JSONObject(showParams));
        }

        public AdRequestBuilder setAdType(String adType) {
            return set("ad_type", adType);
        }

        public AdRequestBuilder setSegment(long segment) {
            return set("segment", segment);
        }

        public AdRequestBuilder setPriceFloor(double priceFloor) {
            return set("price_floor", priceFloor);
        }

        public AdRequestBuilder setLoadInfo(JSONObject loadInfo) {
            return set("load_info", loadInfo);
        }

        public AdRequestBuilder setResponseData(JSONObject responseData) {
            return set("response_data", responseData);
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
