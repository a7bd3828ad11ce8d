/*
 * A process-wide settings singleton: getInstance always returns the same AppSettings. Each
 * update(reply) overwrites the values in its Config, and the test base resets them by updating
 * with an empty object.
 */
package com.appodeal.ads.settings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings the ad server sends with each reply.
 */
public class AppSettings {
    private static final AppSettings instance = new AppSettings();
    private final Config config = new Config();

    public static AppSettings getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private double priceFloor;
        private JSONArray rtbDisabled = new JSONArray();

        /** Takes "price_floor" and the "rtb_disabled" ad types from a server reply. */
        public void update(JSONObject reply) {
            // A reply without "price_floor" resets the floor to 0 rather than keeping the earlier
            // value.
            priceFloor = reply.optDouble("price_floor", 0);
            JSONArray disabled = reply.optJSONArray("rtb_disabled");
            // Likewise, a missing or non-array "rtb_disabled" clears the list, so isDisabled is
            // false for every type again.
            rtbDisabled = disabled != null ? disabled : new JSONArray();
        }

        public double getPriceFloor() {
            return priceFloor;
        }

        /** Whether RTB is disabled for the ad type (2 skippable video, 128 rewarded). */
        public boolean isDisabled(int adType) {
            // optInt gives 0 for an entry that is not a number, so such entries never match 2 or
            // 128.
            for (int i = 0; i < rtbDisabled.length(); i++) {
                if (rtbDisabled.optInt(i) == adType) {
                    return true;
                }
            }
            return false;
        }
    }
}
