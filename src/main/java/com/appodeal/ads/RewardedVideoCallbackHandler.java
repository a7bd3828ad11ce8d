/*
 * Handles load, show, click, finish and close reports for rewarded video, finding each request by
 * its index id in RewardedVideoQueue.requests. Load results count only for the current, unshown
 * request, and only when their config position comes before the last one accepted, which
 * responseIndex tracks. Accepted results set the request's flags, continue the waterfall, send
 * stats once and tell the app. A failure with nothing left schedules a delayed reload whose delay
 * backs off, and a success resets it to 5000 ms. Show, click, finish and close each act once per
 * request, post their event and forward to the app callbacks and the non-skippable proxy.
 */
package com.appodeal.ads;

import android.content.Context;
import android.media.AudioManager;

import com.appodeal.ads.e.RtbVideoAd;
import com.appodeal.ads.networks.ExternalAd;
import com.appodeal.ads.rtb.AdInfo;
import com.appodeal.ads.settings.AppSettings;
import com.appodeal.ads.utils.ImpressionSender;
import com.appodeal.ads.utils.RewardSender;
import com.appodeal.ads.utils.ShowCallback;
import com.appodeal.ads.utils.ShowTracker;
import com.appodeal.ads.utils.VideoStats;
import com.appodeal.ads.utils.tracking.TrackingData;
import com.appodeal.ads.utils.tracking.TrackingTask;

import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideoCallbackHandler {

    /**
     * Without adInfo, stats go out only while statsSent is still false.
     */
    private void sendStats(int id) {
        sendStats(id, null);
    }

    /**
     * Builds the stats JSON from requestedIds and precacheRequestedIds and sends it as a "stats"
     * event. Nothing is sent when both are empty.
     */
    private void sendStats(int id, AdInfo adInfo) {
        // Any exception here, such as an unknown id, is only logged, and the stats are not
        // retried.
        try {
            final RewardedVideoRequest request = RewardedVideoQueue.requests.get(id);
            // With both id sets empty, the call returns before statsSent is set, so a later call
            // can still send.
            if (!request.requestedIds.isEmpty() || !request.precacheRequestedIds.isEmpty()) {
                // statsSent marks that stats were sent. Later calls resend only when adInfo is supplied.
                if (!request.statsSent || adInfo != null) {
                    if (Appodeal.rewardedEventListener != null) {
                        // The listener hears the success flag as it stands before the event is
                        // built.
                        Appodeal.rewardedEventListener.onStatsSent(128, request.success);
                    }
                    if (request.ecpmLoadEnabled) {
                        // Clearing ecpmLoadFailed lets the next accepted load take the ecpm path
                        // again.
                        request.ecpmLoadFailed = false;
                    }
                    // statsSent is set before the JSON is built, so a failure below still counts
                    // the stats as sent.
                    request.statsSent = true;

                    JSONObject stats = new JSONObject();
                    JSONArray requests = new JSONArray();
                    JSONArray preCacheRequests = new JSONArray();
                    // Removing and re-adding moves loadedId to the end of the iteration order if requestedIds
                    // keeps insertion order. It is re-added only if it was present.
                    if (request.requestedIds.remove(request.loadedId)) {
                        request.requestedIds.add(request.loadedId);
                    }
                    if (adInfo != null && adInfo.isValid()) {
                        // Other networks leave the bid id where it is, and an invalid adInfo is
                        // still attached but causes no reordering.
                        if (request.loadedNetwork.equals("rtbvast") || request.loadedNetwork.equals("rtbmraid")) {
                            // For rtbvast and rtbmraid, adInfo.getId() gets the same move to the end.
                            if (request.requestedIds.remove(adInfo.getId())) {
                                request.requestedIds.add(adInfo.getId());
                            }
                        }
                    }

                    // "requests" lists the ids in the set's iteration order, so after the moves
                    // above the loaded id comes last.
                    Iterator<String> iterator = request.requestedIds.iterator();
                    while (iterator.hasNext()) {
                        requests.put(iterator.next());
                    }
                    iterator = request.precacheRequestedIds.iterator();
                    while (iterator.hasNext()) {
                        preCacheRequests.put(iterator.next());
                    }

                    // The collector gets the same array objects that go into stats.
                    RewardedVideoQueue.statsCollector.collect(requests, request.success, preCacheRequests, request.precacheSuccess);
                    try {
                        stats.put("requests", requests);
                        stats.put("success", request.success);
                        stats.put("precache_requests", preCacheRequests);
                        stats.put("precache_success", request.precacheSuccess);
                        // The string is taken before setStats, so the data sent cannot change
                        // afterwards.
                        final String statsString = stats.toString();
                        // adInfo receives the same stats object that is serialized into the event.
                        if (adInfo != null) {
                            adInfo.setStats(stats);
                        }

                        // The stats event has no callback, so nothing follows the server's reply;
                        // response data is left out when nothing has loaded.
                        new AdRequest.AdRequestBuilder(Appodeal.rewardedContext, id, "stats")
                                .setData(statsString)
                                .setSessionId(request.sessionId)
                                .setAdInfo(adInfo).setSegment(request.segment).setResponseData(request.loadedAd != null ? request.loadedAd.getResponseData() : null)
                                .build()
                                .send();
                    } catch (JSONException exception) {
                        Appodeal.logException(exception);
                    }
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * No ad comes with this report, so the failure path only logs the reason and treats it as a
     * non-precache failure.
     */
    public void onFailedToLoad(int id, int requestId) {
        handleLoadFailure(id, requestId, null, LoadError.InternalError);
    }

    /**
     * precache is passed as false, so only the ad type and pendingOffer decide the offer early
     * return.
     */
    public void onLoaded(int id, int requestId, VideoAd loadedAd) {
        handleLoadSuccess(id, requestId, loadedAd, false);
    }

    /**
     * Failure handler. It acts only for the current request (RewardedVideoQueue.currentIndex) and
     * only before it is shown (shown).
     */
    public void handleLoadFailure(int id, int requestId, VideoAd loadedAd, LoadError error) {
        // An unknown id throws, and the catch turns that into resetAndRetry(true).
        try {
            final RewardedVideoRequest request = RewardedVideoQueue.requests.get(id);
            // Example: with currentIndex 3, a late report for id 2 is dropped, and so is any
            // report after onShown has set shown.
            if (id == RewardedVideoQueue.currentIndex && !request.shown) {
                // -2 is a separate signal. It only sends stats, and only when responseIndex is also -2 and
                // stats have not gone out yet.
                if (!RewardedVideoConfig.rtbDisabled && request.responseIndex == -2 && !request.statsSent && requestId == -2) {
                    // With no bid response, adInfo is null and only the plain statsSent check
                    // applies.
                    sendStats(id, request.bidResponse != null ? request.bidResponse.getAdInfo() : null);
                } else if ((request.responseIndex == -1 || requestId < request.responseIndex) && requestId != -2) {
                    // Stored before any early return, so reports from later positions stay ignored
                    // even when this one stops.
                    request.responseIndex = requestId;
                    // If the failing network matches the status of the pending offer config, stats go
                    // out now. Without offer, handling stops there.
                    if (request.success && request.pendingOffer != null && loadedAd != null && request.pendingOffer.optString("status").equals(loadedAd.getName())) {
                        sendStats(id);
                        if (!request.offer) {
                            return;
                        }
                    }
                    // Read once, so every branch below sees the same debug flag.
                    boolean isDebug = request.isDebug();
                    if (request.offer) {
                        // In offer mode no callback fires and no retry is scheduled; only the next
                        // config loads, or offerId is set to "-1" when the waterfall is empty.
                        if (request.waterfall.isEmpty()) {
                            request.offerId = "-1";
                        } else if (!isDebug) {
                            RewardedVideoQueue.loadNext(id);
                        }
                    } else {
                        if (loadedAd == null) {
                            // Only logged: without an ad, the listener hears nothing.
                            Appodeal.log(String.format(Locale.ENGLISH, "onRewardedVideoFailedToLoad, reason: %s", error));
                        } else {
                            // The eCPM comes from the current config, and is 0.0 when the config
                            // has none.
                            Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoFailedToLoad, eCPM: %.2f, precache: %s, reason: %s", AdUtils.formatName(loadedAd.getName()), request.currentConfig.optDouble("ecpm", 0.0d), loadedAd.isPrecache(), error));
                            if (Appodeal.rewardedEventListener != null) {
                                // precache is always reported as false here, together with the
                                // error's code, for example 3 for NoFill.
                                Appodeal.rewardedEventListener.onFailedToLoad(128, loadedAd.getName(), false, error.getCode());
                            }
                            if (error != null && error == LoadError.TimeoutError) {
                                loadedAd.setLoadStatus(1005);
                            }
                        }
                        // Cleared on every accepted non-offer failure, so a later sendStats
                        // reports failure unless a load sets it again.
                        request.success = false;
                        // Nothing usable was loaded. If the waterfall is empty there is nothing left to
                        // try, so stats are sent and a retry is scheduled.
                        if (loadedAd == null || !loadedAd.isPrecache()) {
                            if (request.waterfall.isEmpty()) {
                                // loading ends only once nothing is left to try.
                                request.loading = false;
                                // Stats are sent when no offer is pending or when the failed ad is the offer
                                // itself.
                                if (request.pendingOffer == null || (loadedAd != null && request.pendingOffer.optString("id").equals(loadedAd.getId()))) {
                                    sendStats(id);
                                }
                                if (!isDebug && RewardedVideoQueue.autoCache) {
                                    int delay;
                                    // If a precache ad is already loaded, the retry waits a flat
                                    // 30000 ms instead of the growing backoff.
                                    if (request.precacheSuccess) {
                                        delay = 30000;
                                    } else {
                                        delay = RewardedVideoQueue.retryDelay;
                                    }
                                    // The runnable keeps no reference to this request; it looks
                                    // only at the newest request, and only when it runs.
                                    AdUtils.runOnUiThreadDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The delay was fixed when this retry was posted;
                                                // the growth below only affects the next one. A new
                                                // load starts only when the newest request's isDone() is
                                                // true.
                                                if (RewardedVideoQueue.requests.get(RewardedVideoQueue.requests.size() - 1).isDone()) {
                                                    RewardedVideoQueue.load(Appodeal.rewardedContext);
                                                }
                                                // back off before the next automatic load
                                                if (AppSettings.getInstance().getConfig().getPriceFloor() > 0.0d) {
                                                    // Backoff grows by 1.2x when the price floor is positive and
                                                    // doubles otherwise. For example, 5000 becomes 6000
                                                    // and then 7200, or 5000 becomes 10000 and then
                                                    // 20000.
                                                    RewardedVideoQueue.retryDelay = (int) (((double) RewardedVideoQueue.retryDelay) * 1.2d);
                                                } else {
                                                    RewardedVideoQueue.retryDelay *= 2;
                                                }
                                                // The backoff is capped at 100000 ms. Doubling from
                                                // 80000 gives 160000, which is clamped to 100000.
                                                if (RewardedVideoQueue.retryDelay >= 100000) {
                                                    RewardedVideoQueue.retryDelay = 100000;
                                                }
                                            } catch (Exception e) {
                                                Appodeal.logException(e);
                                            }
                                        }
                                    }, delay);
                                }
                                // The activity held in rewardedLoaderActivity is closed without a transition and
                                // cleared, so it is finished only once.
                                if (Appodeal.rewardedLoaderActivity != null) {
                                    Appodeal.rewardedLoaderActivity.finish();
                                    Appodeal.rewardedLoaderActivity.overridePendingTransition(0, 0);
                                    Appodeal.rewardedLoaderActivity = null;
                                }
                                // A loaded precache ad turns this failure into a loaded callback.
                                if (request.precacheSuccess && request.loadedAd != null) {
                                    RewardedVideoQueue.callbacks.onRewardedVideoLoaded(request.loadedAd.isPrecache());
                                    RewardedVideoQueue.nonSkippableCallbacks.onNonSkippableVideoLoaded(request.loadedAd.isPrecache());
                                } else {
                                    RewardedVideoQueue.callbacks.onRewardedVideoFailedToLoad();
                                    RewardedVideoQueue.nonSkippableCallbacks.onNonSkippableVideoFailedToLoad();
                                }
                            } else if (!isDebug) {
                                // Entries remain, so the next config loads; a debug request
                                // instead reports failure at once, with no retry.
                                RewardedVideoQueue.loadNext(id);
                            } else {
                                RewardedVideoQueue.callbacks.onRewardedVideoFailedToLoad();
                                RewardedVideoQueue.nonSkippableCallbacks.onNonSkippableVideoFailedToLoad();
                            }
                        } else if (!isDebug) {
                            // A precache ad loaded, so the waterfall continues: the precache waterfall is tried before
                            // the waterfall.
                            if (!request.precacheWaterfall.isEmpty()) {
                                RewardedVideoQueue.loadNextPrecache(id);
                            } else if (!request.waterfall.isEmpty()) {
                                RewardedVideoQueue.loadNext(id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
            // Any exception ends in an InternalError report and clears success and loading on the newest
            // request.
            resetAndRetry(true);
        }
    }

    /**
     * Leaves the request flags alone; only the delayed reload and the failure callbacks follow.
     */
    public void retry() {
        resetAndRetry(false);
    }

    /**
     * Logs InternalError whatever the cause, and clears loading on every rewarded request, not
     * only the newest.
     */
    public void resetAndRetry(boolean tryToLoadAgain) {
        try {
            Appodeal.resetLoading(128);
            Appodeal.log(String.format("onRewardedVideoFailedToLoad, reason: %s", LoadError.InternalError));
            // success and loading are cleared only on the last request in RewardedVideoQueue.requests. An empty list skips this.
            if (tryToLoadAgain && !RewardedVideoQueue.requests.isEmpty()) {
                RewardedVideoRequest videoRequest = RewardedVideoQueue.requests.get(RewardedVideoQueue.requests.size() - 1);
                videoRequest.success = false;
                videoRequest.loading = false;
            }
            if (RewardedVideoQueue.autoCache) {
                // The wait is the current retryDelay even when a precache ad is loaded. Example:
                // 5000 ms with no price floor reloads after 5000 ms and leaves 10000 for next
                // time.
                AdUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty list also triggers a new load here.
                            if (RewardedVideoQueue.requests.isEmpty() || RewardedVideoQueue.requests.get(RewardedVideoQueue.requests.size() - 1).isDone()) {
                                RewardedVideoQueue.load(Appodeal.rewardedContext);
                            }
                            // back off before the next automatic load
                            if (AppSettings.getInstance().getConfig().getPriceFloor() > 0.0d) {
                                RewardedVideoQueue.retryDelay = (int) (((double) RewardedVideoQueue.retryDelay) * 1.2d);
                            } else {
                                RewardedVideoQueue.retryDelay *= 2;
                            }
                            // Example: 90000 with a positive price floor grows to 108000 and is
                            // capped to 100000.
                            if (RewardedVideoQueue.retryDelay >= 100000) {
                                RewardedVideoQueue.retryDelay = 100000;
                            }
                        } catch (Exception e) {
                            Appodeal.logException(e);
                        }
                    }
                }, RewardedVideoQueue.retryDelay);
            }
            // The app hears of the failure at once, whether or not a retry was scheduled.
            RewardedVideoQueue.callbacks.onRewardedVideoFailedToLoad();
            RewardedVideoQueue.nonSkippableCallbacks.onNonSkippableVideoFailedToLoad();
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * Takes the same path as other failures, with NoFill's code 3 going to the listener.
     */
    public void onFailedToLoadNoFill(int id, int requestId, VideoAd loadedAd) {
        handleLoadFailure(id, requestId, loadedAd, LoadError.NoFill);
    }

    /**
     * Load handler. It has the same current-request and not-shown guards as the failure path.
     */
    public void handleLoadSuccess(int id, int requestId, VideoAd loadedAd, boolean precache) {
        try {
            final RewardedVideoRequest request = RewardedVideoQueue.requests.get(id);
            if (id == RewardedVideoQueue.currentIndex && !request.shown) {
                // Unlike the failure path, responseIndex=-2 counts as unset here, so a load may follow the -2
                // signal.
                if (request.responseIndex == -1 || request.responseIndex == -2 || requestId < request.responseIndex) {
                    // Example: after the -2 signal responseIndex is -2, so a requestId 0 load is
                    // accepted and sets it to 0, and a later requestId 1 load is ignored.
                    request.responseIndex = requestId;
                    // With offer set, offerId records the config id. Ads that are not RtbVideoAd, not precache and
                    // not from the pending offer stop here, after responseIndex is updated.
                    if (request.offer) {
                        // getString throws when the config has no "id", and the catch then runs
                        // resetAndRetry(true).
                        request.offerId = request.currentConfig.getString("id");
                        if (!(loadedAd instanceof RtbVideoAd) && !precache && (request.pendingOffer == null || request.pendingOffer != request.currentConfig)) {
                            return;
                        }
                    }
                    // All following work runs only until stats have been sent for this request.
                    if (!request.statsSent) {
                        // A config without "ecpm" keeps the value from an earlier load.
                        if (request.currentConfig.has("ecpm")) {
                            request.ecpm = request.currentConfig.getDouble("ecpm");
                        }
                        Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoLoaded, eCPM: %.2f, precache: %s", AdUtils.formatName(loadedAd.getName()), request.ecpm, loadedAd.isPrecache()));
                        // Precache loads set precacheSuccess and regular loads set success. Both may end up true.
                        if (loadedAd.isPrecache()) {
                            request.precacheSuccess = true;
                        } else {
                            request.success = true;
                        }
                        // Once offer turns on it stays on, so later loads take the offer branch
                        // above and later failures take the offer branch of the failure path.
                        if (request.currentConfig.optBoolean("offer")) {
                            request.offer = true;
                        }
                        // loadedNetwork is what lastShown, impressions and the rtbvast/rtbmraid
                        // check in sendStats use.
                        request.loadedNetwork = loadedAd.getName();
                        // RtbVideoAd ads flag the bid AdInfo as loaded. Other ads record their config id in loadedId, which stats
                        // and events send as the network id.
                        if (loadedAd instanceof RtbVideoAd) {
                            if (request.bidResponse != null && request.bidResponse.getAdInfo() != null) {
                                request.bidResponse.getAdInfo().setLoaded(true);
                            }
                        } else {
                            // getString throws on a config without "id", which ends in
                            // resetAndRetry(true).
                            request.loadedId = request.currentConfig.getString("id");
                        }
                        // Replaces any earlier loaded ad, so a later load in the waterfall becomes
                        // the one that shows.
                        request.loadedAd = loadedAd;
                        // pendingOffer is cleared once the config it named has loaded.
                        if (request.pendingOffer == request.currentConfig) {
                            request.pendingOffer = null;
                        }
                        // A precache load keeps loading true while the waterfall goes on, unless
                        // shouldShowLoaded already reports the request done.
                        if (!loadedAd.isPrecache() || request.shouldShowLoaded()) {
                            request.loading = false;
                        }
                        // The ad is told it has loaded before any listener, stats or app callback
                        // runs.
                        loadedAd.onLoaded();
                        // Read once, after the ad's onLoaded, and used below both for further
                        // loading and for the show.
                        boolean finished = request.shouldShowLoaded();
                        // Further loading needs a non-debug request, a non-empty waterfall and
                        // shouldShowLoaded() false.
                        boolean canLoadNext = !request.isDebug() && !request.waterfall.isEmpty() && !finished;
                        // The check is by reference: the head of the waterfall must be the same
                        // object as pendingOffer.
                        boolean pendingOfferFirst = request.waterfall.size() > 0 && request.waterfall.get(0) == request.pendingOffer;
                        // Example: with canLoadNext true, a precache ad loads the next config now;
                        // a non-precache ad whose config is not the pending offer does not.
                        boolean loadNextNow = canLoadNext && (pendingOfferFirst || loadedAd.isPrecache());
                        // The ecpm request is used only when nothing loads next, no offer is
                        // active, it has not failed before (ecpmLoadFailed) and ecpmLoadEnabled
                        // allows it.
                        boolean requestByEcpm = !loadNextNow && !request.offer && !request.ecpmLoadFailed && request.ecpmLoadEnabled;
                        // Chooses between the ecpm-or-notify path and the simpler path below,
                        // which never loads by ecpm.
                        boolean bidInfoDisabled = RewardedVideoConfig.rtbDisabled || AppSettings.getInstance().getConfig().isDisabled(128);
                        if (!bidInfoDisabled) {
                            if (requestByEcpm) {
                                try {
                                    // getDouble throws when the config has no "ecpm", and the
                                    // catch turns that into ecpmLoadFailed.
                                    RewardedVideoQueue.loadByEcpm(id, request.currentConfig.getDouble("ecpm"));
                                } catch (Exception e) {
                                    Appodeal.logException(e);
                                    // Setting ecpmLoadFailed keeps later loads off the ecpm path after it
                                    // throws.
                                    request.ecpmLoadFailed = true;
                                }
                            } else {
                                AdInfo adInfo = null;
                                // Stats are sent only when nothing loads next and no offer is pending.
                                if (!loadNextNow && request.pendingOffer == null) {
                                    if (Appodeal.rewardedEventListener != null) {
                                        // The third argument is always true on this path.
                                        Appodeal.rewardedEventListener.onLoaded(128, loadedAd.getName(), true);
                                    }
                                    if (request.bidResponse != null) {
                                        adInfo = request.bidResponse.getAdInfo();
                                    }
                                    // adInfo is the bid's even when the loaded ad is not the RTB
                                    // one.
                                    sendStats(id, adInfo);
                                }
                                // The loaded callback fires at most once per request (loadedNotified). A
                                // precache ad fires it only when RewardedVideoQueue.precacheCallbacks is set.
                                if ((!loadedAd.isPrecache() || RewardedVideoQueue.precacheCallbacks) && !request.loadedNotified) {
                                    // The flag is set before the app is called, so a second load
                                    // report cannot fire the loaded callback again.
                                    request.loadedNotified = true;
                                    RewardedVideoQueue.callbacks.onRewardedVideoLoaded(loadedAd.isPrecache());
                                    RewardedVideoQueue.nonSkippableCallbacks.onNonSkippableVideoLoaded(loadedAd.isPrecache());
                                }
                            }
                        } else {
                            // Stats go out for a non-precache load with no pending offer, or once
                            // the request is finished; otherwise only the listener hears, with
                            // precacheSuccess.
                            if ((request.pendingOffer == null && !loadedAd.isPrecache()) || finished) {
                                if (Appodeal.rewardedEventListener != null) {
                                    Appodeal.rewardedEventListener.onLoaded(128, loadedAd.getName(), true);
                                }
                                sendStats(id);
                            } else if (Appodeal.rewardedEventListener != null) {
                                Appodeal.rewardedEventListener.onLoaded(128, loadedAd.getName(), request.precacheSuccess);
                            }
                            if ((!loadedAd.isPrecache() || RewardedVideoQueue.precacheCallbacks) && !request.loadedNotified) {
                                request.loadedNotified = true;
                                RewardedVideoQueue.callbacks.onRewardedVideoLoaded(loadedAd.isPrecache());
                                RewardedVideoQueue.nonSkippableCallbacks.onNonSkippableVideoLoaded(loadedAd.isPrecache());
                            }
                        }
                        // The loader screen closes on every accepted load, after the callbacks.
                        if (Appodeal.rewardedLoaderActivity != null) {
                            Appodeal.rewardedLoaderActivity.finish();
                            Appodeal.rewardedLoaderActivity.overridePendingTransition(0, 0);
                            Appodeal.rewardedLoaderActivity = null;
                        }
                        // Also continues when offer is set, which loadNextNow does not consider.
                        if (canLoadNext && (request.offer || pendingOfferFirst || loadedAd.isPrecache())) {
                            RewardedVideoQueue.loadNext(id);
                        }
                        // Once shouldShowLoaded() reports the request finished, the loaded ad is reported and
                        // RewardedVideoQueue.show runs with rewardedActivity and placement.
                        if (finished) {
                            if (Appodeal.rewardedEventListener != null) {
                                // A regular load is reported in preference to a precache one; both
                                // name the ad just loaded.
                                if (request.success) {
                                    Appodeal.rewardedEventListener.onLoaded(128, request.loadedAd.getName(), request.success);
                                } else if (request.precacheSuccess) {
                                    Appodeal.rewardedEventListener.onLoaded(128, loadedAd.getName(), request.precacheSuccess);
                                }
                            }
                            RewardedVideoQueue.show(Appodeal.rewardedActivity, RewardedVideoQueue.placement);
                        }
                        // A successful load resets the backoff to 5000 ms, so the next failure
                        // retries quickly again.
                        RewardedVideoQueue.retryDelay = 5000;
                    }
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
            // Any exception, including a config without "id" or "ecpm", reports failure and may
            // schedule a reload.
            resetAndRetry(true);
        }
    }

    /**
     * Show handler. shown limits it to the first call per request, and each show gets a fresh UUID in
     * showId.
     */
    public void onShown(int id, VideoAd loadedAd) {
        try {
            RewardedVideoRequest request = RewardedVideoQueue.requests.get(id);
            if (!request.shown) {
                request.shown = true;
                ShowTracker.track(128);
                if (Appodeal.rewardedEventListener != null) {
                    Appodeal.rewardedEventListener.onShown(128, loadedAd.getName());
                }
                Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoShown, eCPM: %.2f, precache: %s", AdUtils.formatName(loadedAd.getName()), request.ecpm, loadedAd.isPrecache()));
                AdInfo adInfo = null;
                // Stats and adInfo here need RTB on and a bid response; otherwise the show event
                // goes out without ad_info.
                if (!RewardedVideoConfig.rtbDisabled && request.bidResponse != null) {
                    adInfo = request.bidResponse.getAdInfo();
                    // Stats are sent here if no load event sent them earlier.
                    if (!request.statsSent) {
                        sendStats(id, adInfo);
                    }
                }
                // The adapter stays marked as showing until onClosed clears it.
                loadedAd.getAdapter().setShowing(true);
                // success is cleared at show, so any later stats for this request report false.
                request.success = false;
                request.showId = UUID.randomUUID().toString();
                // Takes the placement the queue holds at this moment.
                loadedAd.setPlacementId(RewardedVideoQueue.placement.getId());
                request.setAvailable(true);
                VideoStats.trackShow("rewarded_video", Appodeal.rewardedContext);
                // The show event's callback is a ShowCallback, which gets the id once the server
                // replies. Offer data goes only while an offer has no offerId yet.
                new AdRequest.AdRequestBuilder(Appodeal.rewardedContext, id, "show")
                        .setPlacement(RewardedVideoQueue.placement).setCallback(new ShowCallback())
                        .setData(request.loadedId).setSessionId(request.sessionId).setOfferId(request.offerId)
                        .setOfferData((request.offer && request.offerId == null) ? request.offerData : null)
                        .setAdInfo(adInfo)
                        .setShowParams(request.getShowParams()).setAdType("rewarded_video")
                        .setSegment(request.segment)
                        .setPriceFloor(AppSettings.getInstance().getConfig().getPriceFloor())
                        .setLoadInfo(request.loadInfo).build().send();
                // Nothing is recorded when no LastShown exists.
                if (RewardedVideoQueue.lastShown != null) {
                    RewardedVideoQueue.lastShown.setNetwork(request.loadedNetwork);
                    // When adInfo.isValid() is true, adInfo.getId() replaces loadedId as the reported network id.
                    if (adInfo != null && adInfo.isValid()) {
                        RewardedVideoQueue.lastShown.setId(adInfo.getId());
                    } else {
                        RewardedVideoQueue.lastShown.setId(request.loadedId);
                    }
                    String creativeId = loadedAd.getCreativeId();
                    if (creativeId != null) {
                        RewardedVideoQueue.lastShown.setCreativeId(creativeId);
                    }
                    RewardedVideoQueue.lastShown.setShowTime(System.currentTimeMillis());
                }

                // Impressions need a creative id, and use the same id choice as lastShown.
                if (loadedAd.hasImpressionData()) {
                    String creativeId = loadedAd.getCreativeId();
                    if (creativeId != null) {
                        if (adInfo != null && adInfo.isValid()) {
                            new ImpressionSender(Appodeal.rewardedContext, request.sessionId, adInfo.getId(), request.loadedNetwork, creativeId, 128).send();
                        } else {
                            new ImpressionSender(Appodeal.rewardedContext, request.sessionId, request.loadedId, request.loadedNetwork, creativeId, 128).send();
                        }
                    }
                }

                if (loadedAd.hasTracking()) {
                    TrackingData trackingData = loadedAd.createTrackingData(loadedAd.getName(), id, true);
                    // A null tracking result means no tracking task for this show.
                    if (trackingData != null) {
                        new TrackingTask(trackingData);
                    }
                }

                // After a show, non-debug requests start a new load when the newest request is
                // missing or reports isDone().
                if (!request.isDebug() && RewardedVideoQueue.autoCache) {
                    // Example: when the shown request is the newest, this gives null and a new
                    // load starts; a newer request that is not done blocks the load.
                    RewardedVideoRequest pendingRequest = RewardedVideoQueue.getPendingRequest();
                    if (pendingRequest == null || pendingRequest.isDone()) {
                        RewardedVideoQueue.load(Appodeal.rewardedContext);
                    }
                }
                // The app callbacks come last, after the event and any new load have started.
                RewardedVideoQueue.callbacks.onRewardedVideoShown();
                RewardedVideoQueue.nonSkippableCallbacks.onNonSkippableVideoShown();
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * Click handler. Only the first click sends the event, and later clicks call the callback
     * directly with id.
     */
    public void onClicked(int id, VideoAd loadedAd, AdRequest.AdRequestCallback callback) {
        try {
            RewardedVideoRequest request = RewardedVideoQueue.requests.get(id);
            // Repeat clicks skip everything except the callback.
            if (!request.clicked) {
                request.clicked = true;
                if (Appodeal.rewardedEventListener != null) {
                    Appodeal.rewardedEventListener.onClicked(128, loadedAd.getName());
                }
                Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoClicked, eCPM: %.2f, precache: %s", AdUtils.formatName(loadedAd.getName()), request.ecpm, loadedAd.isPrecache()));

                if (RewardedVideoQueue.lastShown != null) {
                    // The click time is kept only for the first click.
                    RewardedVideoQueue.lastShown.setClickTime(System.currentTimeMillis());
                }

                AdInfo adInfo = null;
                // adInfo is attached only for RtbVideoAd ads.
                if (!RewardedVideoConfig.rtbDisabled && (loadedAd instanceof RtbVideoAd) && request.bidResponse != null) {
                    adInfo = request.bidResponse.getAdInfo();
                }

                VideoStats.trackClick("rewarded_video", Appodeal.rewardedContext);
                // The caller's callback goes with the event and runs with the id when the server
                // replies; later clicks get it at once from the else branch.
                new AdRequest.AdRequestBuilder(Appodeal.rewardedContext, id, "click")
                        .setPlacement(RewardedVideoQueue.placement).setCallback(callback).setData(request.loadedId)
                        .setSessionId(request.sessionId).setOfferId(request.offerId).setAdInfo(adInfo)
                        .setShowParams(request.getShowParams()).setAdType("rewarded_video")
                        .setSegment(request.segment).setLoadInfo(request.loadInfo).build().send();
                // The ad hears of the click after the event has been handed to its posting thread.
                loadedAd.onClicked();
            } else if (callback != null) {
                callback.onResult(id);
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * A null callback makes repeat clicks do nothing at all.
     */
    public void onClick(int id, VideoAd loadedAd) {
        onClicked(id, loadedAd, null);
    }

    /**
     * Finish handler, run at most once per request via finished. The close callback later reports finished.
     */
    public void onFinished(int id, VideoAd loadedAd) {
        try {
            RewardedVideoRequest request = RewardedVideoQueue.requests.get(id);
            // Repeat finishes are ignored, so the reward and the event go out once.
            if (!request.finished) {
                request.finished = true;
                Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoFinished, eCPM: %.2f, precache: %s", AdUtils.formatName(loadedAd.getName()), request.ecpm, loadedAd.isPrecache()));
                AdInfo adInfo = null;
                // adInfo is attached only for an RtbVideoAd, with RTB on and a bid response.
                if (!RewardedVideoConfig.rtbDisabled && (loadedAd instanceof RtbVideoAd) && request.bidResponse != null) {
                    adInfo = request.bidResponse.getAdInfo();
                }
                loadedAd.onFinished();

                VideoStats.trackFinish("rewarded_video", Appodeal.rewardedContext);
                // The finish event carries no callback.
                new AdRequest.AdRequestBuilder(Appodeal.rewardedContext, id, "finish")
                        .setPlacement(RewardedVideoQueue.placement).setData(request.loadedId).setSessionId(request.sessionId).setOfferId(request.offerId)
                        .setAdInfo(adInfo).setShowParams(request.getShowParams()).setAdType("rewarded_video")
                        .setSegment(request.segment).setLoadInfo(request.loadInfo).build().send();
                // Only with a userId, such as the example's "example-user", is a RewardSender
                // created.
                if (RewardedVideoQueue.userId != null) {
                    new RewardSender(Appodeal.rewardedContext, id);
                }
                // The amount and currency are read from the queue at this moment.
                RewardedVideoQueue.callbacks.onRewardedVideoFinished(RewardedVideoQueue.getRewardAmount(), RewardedVideoQueue.getRewardCurrency());
                RewardedVideoQueue.nonSkippableCallbacks.onNonSkippableVideoFinished();
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    public void onClosed(int id, VideoAd loadedAd) {
        try {
            // An id of -1 is ignored. closed limits closing to once, and ExternalAd ads are skipped.
            if (id != -1) {
                // An unknown id throws, and the catch only logs it.
                RewardedVideoRequest request = RewardedVideoQueue.requests.get(id);
                // An ExternalAd close changes nothing here, not even the showing flag or the
                // callbacks.
                if (!request.closed && !(loadedAd instanceof ExternalAd)) {
                    request.closed = true;
                    AudioManager manager = (AudioManager) Appodeal.rewardedContext.getSystemService(Context.AUDIO_SERVICE);
                    // When RewardedVideoConfig.restoreVolume is set and the music stream is muted,
                    // it is restored to savedVolume unless it is -1.
                    if (RewardedVideoConfig.restoreVolume && manager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 && RewardedVideoConfig.savedVolume != -1) {
                        manager.setStreamVolume(AudioManager.STREAM_MUSIC, RewardedVideoConfig.savedVolume, 0);
                    }
                    // Pairs with setShowing(true) in onShown.
                    loadedAd.getAdapter().setShowing(false);
                    // If the next request has a pending offer, the last waterfall entry is dropped and the offer
                    // moves to the front.
                    if (id + 1 < RewardedVideoQueue.requests.size() && RewardedVideoQueue.requests.get(id + 1).pendingOffer != null) {
                        // Example: a next waterfall of [A, B, C] with pending offer O becomes [O,
                        // A, B].
                        RewardedVideoQueue.requests.get(id + 1).waterfall.remove(RewardedVideoQueue.requests.get(id + 1).waterfall.size() - 1);
                        RewardedVideoQueue.requests.get(id + 1).waterfall.add(0, RewardedVideoQueue.requests.get(id + 1).pendingOffer);

                        // An offer without "ecpm" reads as 0.0, so it does not beat a loaded
                        // request whose ecpm is 0 or more.
                        double newPendingECPM = RewardedVideoQueue.requests.get(id + 1).pendingOffer.optDouble("ecpm", 0.0d);
                        // With the offer as the only entry, it loads at once. Otherwise a loaded next
                        // request reloads only if the offer pays more: ecpm 2.0 vs offer ecpm 3.5 reloads, 4.0
                        // sends stats instead.
                        if (RewardedVideoQueue.requests.get(id + 1).waterfall.size() != 1) {
                            if (!RewardedVideoQueue.requests.get(id + 1).success
                                    || !(RewardedVideoQueue.requests.get(id + 1).ecpm < newPendingECPM)) {
                                // A next request that has not loaded gets nothing here, and its
                                // own load reports go on.
                                if (RewardedVideoQueue.requests.get(id + 1).success) {
                                    AdInfo adInfo;
                                    if (RewardedVideoQueue.requests.get(id + 1).bidResponse != null) {
                                        adInfo = RewardedVideoQueue.requests.get(id + 1).bidResponse.getAdInfo();
                                    } else {
                                        adInfo = null;
                                    }
                                    sendStats(id + 1, adInfo);
                                }
                            } else {
                                RewardedVideoQueue.loadNext(id + 1);
                            }
                        } else {
                            RewardedVideoQueue.loadNext(id + 1);
                        }
                    }
                    Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoClosed, eCPM: %.2f, precache: %s", AdUtils.formatName(loadedAd.getName()), request.ecpm, loadedAd.isPrecache()));
                    // finished comes from onFinished, so a video closed before it finished reports
                    // false.
                    RewardedVideoQueue.callbacks.onRewardedVideoClosed(request.finished);
                    RewardedVideoQueue.nonSkippableCallbacks.onNonSkippableVideoClosed(request.finished);
                    // showing is cleared only after the app has heard of the close.
                    Appodeal.onAdClosed();
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }
}
