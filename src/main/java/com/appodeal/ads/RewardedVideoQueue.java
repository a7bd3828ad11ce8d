/*
 * Drives rewarded video requests. load appends a request, makes it current and posts a "get" query
 * carrying collected stats. onReply then applies that reply to global settings and to the request,
 * keeps its reward, starts the precache or regular waterfall, and may also start a bid ad.
 * Requests are addressed by list index, and entries are only ever appended, so the index captured
 * at load keeps pointing at the same request. show acts only on the current request. All state is
 * static and shared with the handler.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.e.RtbVideoAd;
import com.appodeal.ads.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Rewarded video requests (AdQueue is the skippable twin): loads them from the ad server and the
 * networks, and shows them. The handler gets every network callback.
 */
public class RewardedVideoQueue {
    /**
     * onReply hands every null or empty reply to this handler through resetAndRetry(true).
     */
    static final RewardedVideoCallbackHandler handler = new RewardedVideoCallbackHandler();
    /**
     * load never removes entries, only appends and calls clear, so a request's index stays its id.
     */
    public static final List<RewardedVideoRequest> requests = new ArrayList<RewardedVideoRequest>();
    /** Current request. */
    public static int currentIndex = -1;
    /** Auto cache. */
    public static boolean autoCache = true;
    /** Whether a precache load notifies the app. */
    public static boolean precacheCallbacks;
    /** Retry delay in ms. */
    public static int retryDelay = 5000;
    public static Placement placement = new Placement(0);
    public static LastShown lastShown;
    /** User id for reward verification; null sends none. */
    public static String userId;
    static final StatsCollector statsCollector = new StatsCollector();
    /**
     * No-op default so events can be delivered without null checks until the app assigns its own
     * callbacks.
     */
    public static RewardedVideoCallbacks callbacks = new RewardedVideoCallbacks() {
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
    public static NonSkippableVideoCallbacks nonSkippableCallbacks = new NonSkippableVideoCallbackProxy();
    /** The last reply's reward: {"amount", "currency"}. */
    private static JSONObject reward = new JSONObject();

    /**
     * Clears earlier requests whose stats went out, starts a new current request and asks the
     * server for its ads.
     */
    public static void load(Context context) {
        Appodeal.rewardedContext = context;
        // The loop ends before the new request is appended, so the fresh request is never cleared
        // here.
        for (RewardedVideoRequest request : requests) {
            request.clear();
        }
        RewardedVideoRequest request = new RewardedVideoRequest("rewarded_video");
        requests.add(request);
        // Captured as final so the reply addresses this request even if later loads append more;
        // with two earlier requests, id is 2.
        final int id = requests.size() - 1;
        currentIndex = id;
        // While this is set, show only flags the request with showWhenLoaded instead of showing.
        request.loading = true;
        AdRequest.post("get", AdRequest.body("type", "rewarded_video", "stats", statsCollector.getStats()), new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject reply) {
                onReply(id, reply);
            }
        });
    }

    /** As AdQueue.onReply, and keeps the reply's reward. */
    static void onReply(int id, JSONObject reply) {
        // An empty reply leaves the request, the settings and the stored reward untouched.
        if (reply == null || reply.length() == 0) {
            handler.resetAndRetry(true);
            return;
        }
        RewardedVideoRequest request = requests.get(id);
        // The global config is updated first, so the isDisabled(128) check below sees this reply's
        // settings.
        AppSettings.getInstance().getConfig().update(reply);
        request.update(reply);
        JSONObject reward = reply.optJSONObject("reward");
        // A reply without a reward resets it to an empty object, so getRewardAmount returns 0 and
        // getRewardCurrency null.
        RewardedVideoQueue.reward = reward != null ? reward : new JSONObject();
        JSONObject bid = reply.optJSONObject("bid");
        // The precache waterfall takes priority; the regular one starts only when precache is
        // empty, and neither starts when both are empty.
        if (!request.precacheWaterfall.isEmpty()) {
            loadNextPrecache(id);
        } else if (!request.waterfall.isEmpty()) {
            loadNext(id);
        }
        // The bid ad loads alongside any waterfall, unless the RTB flag or config flag 128
        // disables it.
        if (bid != null && !RewardedVideoConfig.rtbDisabled && !AppSettings.getInstance().getConfig().isDisabled(128)) {
            VideoAd.load(RtbVideoAd.ADAPTER, bid, id, -2, false, true);
        }
    }

    /** Loads the first waterfall config. */
    static void loadNext(int id) {
        requests.get(id).loadFirst(id, false, true);
    }

    /** Loads the first precache config. */
    static void loadNextPrecache(int id) {
        requests.get(id).loadFirst(id, true, true);
    }

    /** Keeps only the waterfall entries paying more than ecpm and loads the next of them. */
    static void loadByEcpm(int id, double ecpm) {
        RewardedVideoRequest request = requests.get(id);
        AdUtils.keepAbove(request.waterfall, ecpm);
        // When no entry pays more than ecpm the waterfall ends empty and no load starts.
        if (!request.waterfall.isEmpty()) {
            loadNext(id);
        }
    }

    /** As AdQueue.show; the shown ad counts as a full-screen ad from here. */
    public static void show(Activity activity, Placement placement) {
        // Both are stored even when the call returns early below.
        Appodeal.rewardedActivity = activity;
        RewardedVideoQueue.placement = placement;
        // Nothing happens while any ad is showing, or before the first load, while currentIndex is
        // still -1.
        if (Appodeal.showing || currentIndex < 0) {
            return;
        }
        RewardedVideoRequest request = requests.get(currentIndex);
        if (request.loading) {
            request.showWhenLoaded = true;
        } else if (request.loadedAd != null && !request.shown) {
            if (RewardedVideoConfig.restoreVolume) {
                // Only with restoreVolume is the muteMusic result kept; otherwise savedVolume
                // keeps its earlier value.
                RewardedVideoConfig.savedVolume = AdUtils.muteMusic(activity);
            }
            lastShown = new LastShown();
            // Set before show so a repeated call returns at the showing check above.
            Appodeal.showing = true;
            request.loadedAd.show(activity, currentIndex);
        }
    }

    /** The newest request when it is newer than the current one, else null. */
    static RewardedVideoRequest getPendingRequest() {
        // With three requests and currentIndex 1 this returns requests[2]; with currentIndex 2, or
        // an empty list and index -1, it returns null.
        return requests.size() - 1 > currentIndex ? requests.get(requests.size() - 1) : null;
    }

    /** Reward amount of the last reply. */
    public static double getRewardAmount() {
        // A missing or non-numeric amount yields 0.
        return reward.optDouble("amount", 0);
    }

    public static String getRewardCurrency() {
        // Null when the last reply carried no currency.
        return reward.optString("currency", null);
    }
}
