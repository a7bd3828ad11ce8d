/*
 * Keeps every skippable video request in a list, with currentIndex naming the one that shows. load
 * appends a request, makes it current and posts a "get" event; onReply, run on the main thread,
 * fills that request from the reply and starts its first load. Each load passes the request's list
 * index on as its id, so later network callbacks find the request that asked. All state is static
 * and shared with the handler and Appodeal, and show needs a load to have made a request current.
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
 * Skippable video requests: loads them from the ad server and the networks, and shows them. The
 * handler gets every network callback.
 */
public class AdQueue {
    static final SkippableVideoCallbackHandler handler = new SkippableVideoCallbackHandler();
    public static final List<VideoRequest> requests = new ArrayList<VideoRequest>();
    /**
     * Stays -1 until the first load, and show returns early while it does.
     */
    public static int currentIndex = -1;
    /** Whether a precache load notifies the app. */
    public static boolean precacheCallbacks;
    public static Placement placement = new Placement(0);
    public static LastShown lastShown;
    public static final StatsCollector statsCollector = new StatsCollector();

    /**
     * Starts a new current request and asks the server for its ads.
     */
    public static void load(Context context) {
        Appodeal.context = context;
        VideoRequest request = new VideoRequest("video");
        requests.add(request);
        // The id is fixed here, so a reply still fills the request that asked even if another load
        // has since moved currentIndex. Example: two loads get ids 0 and 1, and the reply to the
        // first still fills requests.get(0).
        final int id = requests.size() - 1;
        currentIndex = id;
        request.loading = true;
        AdRequest.post("get", AdRequest.body("type", "video", "stats", statsCollector.getStats()), new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject reply) {
                onReply(id, reply);
            }
        });
    }

    /**
     * Fills the request from the reply and loads the precache list first when it has entries, else
     * the waterfall, and the bid's RTB ad beside it. No reply or an empty one is a failed load.
     */
    static void onReply(int id, JSONObject reply) {
        if (reply == null || reply.length() == 0) {
            handler.resetAndRetry(true);
            return;
        }
        VideoRequest request = requests.get(id);
        // The shared app config is updated first, so the isDisabled(2) check below sees values
        // from this reply.
        AppSettings.getInstance().getConfig().update(reply);
        request.update(reply);
        JSONObject bid = reply.optJSONObject("bid");
        // The precache list wins: when both lists have entries, only precache loading starts here.
        if (!request.precacheWaterfall.isEmpty()) {
            loadNextPrecache(id);
        } else if (!request.waterfall.isEmpty()) {
            loadNext(id);
        }
        if (bid != null && !AdConfig.rtbDisabled && !AppSettings.getInstance().getConfig().isDisabled(2)) {
            // The RTB ad loads with request id -2 beside the waterfall, not after it.
            VideoAd.load(RtbVideoAd.ADAPTER, bid, id, -2, false, false);
        }
    }

    public static void loadNext(int id) {
        requests.get(id).loadFirst(id, false, false);
    }

    public static void loadNextPrecache(int id) {
        requests.get(id).loadFirst(id, true, false);
    }

    /** Keeps only the waterfall entries paying more than ecpm and loads the next of them. */
    public static void loadByEcpm(int id, double ecpm) {
        VideoRequest request = requests.get(id);
        // Example: with ecpm 2.0, a config at 3.0 stays, while configs at 2.0 or without "ecpm"
        // (read as 0) are dropped; if none remain, nothing loads.
        AdUtils.keepAbove(request.waterfall, ecpm);
        if (!request.waterfall.isEmpty()) {
            loadNext(id);
        }
    }

    /**
     * Shows the current request's ad. A request still loading shows once it loads; nothing shows
     * while another full-screen ad is showing.
     */
    public static void show(Activity activity, Placement placement) {
        Appodeal.currentActivity = activity;
        // The activity and placement are stored even when the early return below shows nothing.
        AdQueue.placement = placement;
        if (Appodeal.showing || currentIndex < 0) {
            return;
        }
        VideoRequest request = requests.get(currentIndex);
        if (request.loading) {
            request.showWhenLoaded = true;
        } else if (request.loadedAd != null && !request.shown) {
            // Music is muted before the ad starts, and savedVolume keeps the old level for the
            // close path.
            if (AdConfig.restoreVolume) {
                AdConfig.savedVolume = AdUtils.muteMusic(activity);
            }
            // A new LastShown is made for each show, so the show and click times recorded later
            // belong to this ad only.
            lastShown = new LastShown();
            request.loadedAd.show(activity, currentIndex);
        }
    }

    /** The newest request when it is newer than the current one, else null. */
    public static VideoRequest getPendingRequest() {
        // Example: with three requests and currentIndex 1 this returns requests.get(2); with
        // currentIndex 2 it returns null.
        return requests.size() - 1 > currentIndex ? requests.get(requests.size() - 1) : null;
    }
}
