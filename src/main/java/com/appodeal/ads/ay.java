package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.e.ac;
import com.appodeal.ads.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Rewarded video requests, under short names (AdQueue is the skippable twin): loads them from the
 * ad server and the networks, and shows them. The handler m gets every network callback.
 */
public class ay {
    static final bc m = new bc();
    public static final List<bg> k = new ArrayList<bg>();
    /** Current request. */
    public static int d_3 = -1;
    /** Auto cache. */
    public static boolean i = true;
    /** Whether a precache load notifies the app. */
    public static boolean h_3;
    /** Retry delay in ms. */
    public static int j_3 = 5000;
    public static Placement l = new Placement(0);
    public static LastShown r;
    /** User id for reward verification; null sends none. */
    public static String n;
    static final StatsCollector f = new StatsCollector();
    public static RewardedVideoCallbacks b = new RewardedVideoCallbacks() {
        @Override
        public void onRewardedVideoLoaded(boolean precache) {
        }

        @Override
        public void onRewardedVideoFailedToLoad() {
        }

        @Override
        public void onRewardedVideoShown() {
        }

        @Override
        public void onRewardedVideoFinished(double amount, String currency) {
        }

        @Override
        public void onRewardedVideoClosed(boolean finished) {
        }
    };
    public static NonSkippableVideoCallbacks c = new NonSkippableVideoCallbackProxy();
    /** The last reply's reward: {"amount", "currency"}. */
    private static JSONObject o = new JSONObject();

    /**
     * Clears earlier requests whose stats went out, starts a new current request and asks the
     * server for its ads.
     */
    public static void a(Context context) {
        Appodeal.d_3 = context;
        for (bg request : k) {
            request.clear();
        }
        bg request = new bg("rewarded_video");
        k.add(request);
        final int id = k.size() - 1;
        d_3 = id;
        request.loading = true;
        AdRequest.post("get", AdRequest.body("type", "rewarded_video", "stats", f.getStats()), new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject reply) {
                onReply(id, reply);
            }
        });
    }

    /** As AdQueue.onReply, and keeps the reply's reward. */
    static void onReply(int id, JSONObject reply) {
        if (reply == null || reply.length() == 0) {
            m.a(true);
            return;
        }
        bg request = k.get(id);
        AppSettings.getInstance().getConfig().update(reply);
        request.update(reply);
        JSONObject reward = reply.optJSONObject("reward");
        o = reward != null ? reward : new JSONObject();
        JSONObject bid = reply.optJSONObject("bid");
        if (!request.precacheWaterfall.isEmpty()) {
            a(id);
        } else if (!request.waterfall.isEmpty()) {
            b(id);
        }
        if (bid != null && !j.g && !AppSettings.getInstance().getConfig().isDisabled(128)) {
            VideoAd.load(ac.ADAPTER, bid, id, -2, false, true);
        }
    }

    /** Loads the first waterfall config. */
    static void b(int id) {
        bg request = k.get(id);
        a(id, request.waterfall, request.requestedIds, false);
    }

    /** Loads the first precache config. */
    static void a(int id) {
        bg request = k.get(id);
        a(id, request.precacheWaterfall, request.precacheRequestedIds, true);
    }

    /** As AdQueue.loadFirst. */
    private static void a(int id, List<JSONObject> list, List<String> requestedIds, boolean precache) {
        bg request = k.get(id);
        JSONObject config = list.remove(0);
        request.currentConfig = config;
        requestedIds.add(config.optString("id"));
        VideoAd.load(c_2.find(config.optString("status")), config, id, request.waterfall.size() + request.precacheWaterfall.size(), precache, true);
    }

    /** Keeps only the waterfall entries paying more than ecpm and loads the next of them. */
    static void a(int id, Double ecpm) {
        bg request = k.get(id);
        AdUtils.keepAbove(request.waterfall, ecpm);
        if (!request.waterfall.isEmpty()) {
            b(id);
        }
    }

    /** As AdQueue.show; the shown ad counts as a full-screen ad from here. */
    public static void a(Activity activity, Placement placement) {
        Appodeal.c_4 = activity;
        l = placement;
        if (Appodeal.showing || d_3 < 0) {
            return;
        }
        bg request = k.get(d_3);
        if (request.loading) {
            request.showWhenLoaded = true;
        } else if (request.loadedAd != null && !request.shown) {
            if (j.c) {
                j.d = AdUtils.muteMusic(activity);
            }
            r = new LastShown();
            Appodeal.showing = true;
            request.loadedAd.show(activity, d_3);
        }
    }

    /** The newest request when it is newer than the current one, else null. */
    static bg c() {
        return k.size() - 1 > d_3 ? k.get(k.size() - 1) : null;
    }

    /** Reward amount of the last reply. */
    public static double d() {
        return o.optDouble("amount", 0);
    }

    public static String e() {
        return o.optString("currency", null);
    }
}
