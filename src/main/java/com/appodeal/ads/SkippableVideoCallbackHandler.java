/*
 * Reacts to the lifecycle events of skippable video ads whose VideoRequest records sit in
 * AdQueue.requests, indexed by adId. Load results update the request's flags and then choose a
 * next step: try the next waterfall or precache entry, show the ad now, or report the outcome to
 * InterstitialManager. They also send one stats request per load round. Show, click, finish and
 * close events each mark the request so repeats are ignored, and each sends an AdRequest of the
 * matching kind. Shared static state lives in AdQueue, InterstitialManager, AdConfig and Appodeal,
 * and a load handler that throws falls back to resetAndRetry.
 */
package com.appodeal.ads;

import android.content.Context;
import android.media.AudioManager;

import com.appodeal.ads.rtb.AdInfo;
import com.appodeal.ads.settings.AppSettings;
import com.appodeal.ads.networks.ExternalAd;
import com.appodeal.ads.networks.RtbAd;
import com.appodeal.ads.utils.ImpressionSender;
import com.appodeal.ads.utils.ShowCallback;
import com.appodeal.ads.utils.ShowTracker;
import com.appodeal.ads.utils.VideoStats;
import com.appodeal.ads.utils.tracking.TrackingData;
import com.appodeal.ads.utils.tracking.TrackingTask;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkippableVideoCallbackHandler {

    /**
     * Passes false, so the newest request's success and loading flags are left as they are. Only
     * the failure notice and the delayed reload happen.
     */
    public void retry() {
        resetAndRetry(false);
    }

    /**
     * Reports InternalError with no ad, so the failure is logged without a network name and no
     * listener event fires.
     */
    public void onFailedToLoad(int adId, int requestId) {
        handleLoadFailure(adId, requestId, null, LoadError.InternalError);
    }

    public void onFailedToLoadWithAd(int adId, int requestId, VideoAd ad) {
        handleLoadFailure(adId, requestId, ad, LoadError.InternalError);
    }

    /**
     * Handles a failed load from one waterfall, precache or RTB entry of request adId. A failure
     * goes to the next entry when entries remain. When none remain, it ends the round, reports the
     * result and may schedule a reload.
     */
    public void handleLoadFailure(int adId, int requestId, VideoAd ad, LoadError loadError) {
        try {
            VideoRequest request = AdQueue.requests.get(adId);
            // Events for a request that is no longer current, or that has already been shown, are
            // dropped.
            if (adId != AdQueue.currentIndex || request.shown) {
                return;
            }
            // The bid entry reports with requestId -2 while responseIndex is also -2. Its failure
            // only sends stats carrying the bid's AdInfo and does not move the waterfall on.
            if (!AdConfig.rtbDisabled && request.responseIndex == -2 && !request.statsSent && requestId == -2) {
                sendStatsWithCallback(adId, request.bidResponse != null ? request.bidResponse.getAdInfo() : null);
            } else if ((request.responseIndex == -1 || requestId < request.responseIndex) && requestId != -2) {
                request.responseIndex = requestId;
                // An earlier entry already loaded, and the failing ad matches the pending offer's
                // "status" field. The round is reported now, and outside offer mode nothing
                // further is done.
                if (request.success && request.pendingOffer != null && ad != null && request.pendingOffer.optString("status").equals(ad.getName())) {
                    sendStats(adId);
                    if (!request.offer) {
                        return;
                    }
                }
                boolean isDebug = request.isDebug();
                // In offer mode an exhausted waterfall records offerId "-1". Otherwise the next
                // entry is tried, except in debug mode.
                if (request.offer) {
                    if (request.waterfall.isEmpty()) {
                        request.offerId = "-1";
                    } else if (!isDebug) {
                        AdQueue.loadNext(adId);
                    }
                    return;
                }
                if (ad == null) {
                    Appodeal.log(String.format("onSkippableVideoFailedToLoad, reason: %s", loadError));
                } else {
                    Appodeal.log(String.format(Locale.ENGLISH, "%s onSkippableVideoFailedToLoad, eCPM: %.2f, precache: %s, reason: %s", AdUtils.formatName(ad.getName()), request.currentConfig.optDouble("ecpm", 0), ad.isPrecache(), loadError));
                    if (Appodeal.eventListener != null) {
                        Appodeal.eventListener.onFailedToLoad(3, ad.getName(), false, loadError.getCode());
                    }

                    if (loadError != null && loadError == LoadError.TimeoutError) {
                        ad.setLoadStatus(1005);
                    }
                }
                // Cleared so that stats sent later in this round report failure.
                request.success = false;
                // A precache failure moves to the remaining precache entries first and then to the
                // regular waterfall. In debug mode nothing more is loaded.
                if (ad != null && ad.isPrecache()) {
                    if (!isDebug) {
                        if (!request.precacheWaterfall.isEmpty()) {
                            AdQueue.loadNextPrecache(adId);
                        } else if (!request.waterfall.isEmpty()) {
                            AdQueue.loadNext(adId);
                        }
                    }
                } else if (request.waterfall.isEmpty()) {
                    // The waterfall is exhausted: loading stops, and the manager hears "loaded" if
                    // a precache ad got through and "failed" otherwise.
                    request.loading = false;
                    if (request.precacheSuccess) {
                        InterstitialManager.notifyLoaded(true);
                    } else {
                        InterstitialManager.notifyFailedToLoad();
                    }
                    // Stats are sent when no offer is pending, or when the failing ad is that
                    // pending offer, matched by its "id" field.
                    if (request.pendingOffer == null || (ad != null && request.pendingOffer.optString("id").equals(ad.getId()))) {
                        sendStats(adId);
                    }
                    if (!isDebug && InterstitialManager.autoCache) {
                        // A ready precache ad waits a fixed 30000 before the reload. Otherwise the
                        // current retryDelay is used.
                        int temp = request.precacheSuccess ? 30000 : InterstitialManager.retryDelay;
                        AdUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A new load starts only when the newest request reports
                                    // isDone, so a reload is not stacked on a request that is
                                    // still running.
                                    VideoRequest lastRequest = AdQueue.requests.get(AdQueue.requests.size() - 1);
                                    if (lastRequest.isDone()) {
                                        AdQueue.load(Appodeal.context);
                                    }
                                    // Grows the delay for the next failure. Starting from 5000 it
                                    // becomes 5500 with a price floor, or 7000 and then 9800
                                    // without one.
                                    if (AppSettings.getInstance().getConfig().getPriceFloor() > 0)
                                        InterstitialManager.retryDelay *= 1.1;
                                    else
                                        InterstitialManager.retryDelay *= 1.4;

                                    // Caps the backoff, so the delay never grows past 100000.
                                    if (InterstitialManager.retryDelay >= 100000)
                                        InterstitialManager.retryDelay = 100000;

                                } catch (Exception e) {
                                    Appodeal.logException(e);
                                }
                            }
                        }, temp);
                    }
                    // The loader activity is closed with no transition animation, and the
                    // reference is cleared so it is finished only once.
                    if (Appodeal.loaderActivity != null) {
                        Appodeal.loaderActivity.finish();
                        Appodeal.loaderActivity.overridePendingTransition(0, 0);
                        Appodeal.loaderActivity = null;
                    }
                } else if (!isDebug) {
                    // Entries remain, so the next one is tried. In debug mode the failure is
                    // reported at once instead.
                    AdQueue.loadNext(adId);
                } else {
                    InterstitialManager.notifyFailedToLoad();
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
            // Passing true marks the newest request as not successful and not loading before the
            // retry is scheduled.
            resetAndRetry(true);
        }
    }

    /**
     * Handles a successful load for request adId. It records which ad and network loaded, then
     * decides whether to report the round, keep loading, load by eCPM or show at once. On success
     * the retry backoff is reset.
     */
    public void handleLoadSuccess(int adId, int requestId, VideoAd ad, boolean precache) {
        try {
            VideoRequest request = AdQueue.requests.get(adId);
            if (adId != AdQueue.currentIndex || request.shown) {
                return;
            }
            // Only the first response, or one from an earlier position, is taken. For example,
            // with 2 recorded, requestId 4 is ignored and requestId 1 replaces it.
            if (request.responseIndex != -1 && request.responseIndex != -2 && requestId >= request.responseIndex) {
                return;
            }
            request.responseIndex = requestId;

            // In offer mode the loaded entry's id becomes offerId. A non-RTB, non-precache load
            // then goes on only if the current config is the pending offer object itself.
            if (request.offer) {
                request.offerId = request.currentConfig.getString("id");
                if (!(ad instanceof RtbAd)) {
                    if (!precache) {
                        if (request.pendingOffer == null || request.pendingOffer != request.currentConfig) {
                            return;
                        }
                    }
                }
            }
            // Once stats are sent the round has already been reported, so later loads change
            // nothing.
            if (request.statsSent) {
                return;
            }

            // Without an "ecpm" key the request keeps its previous eCPM value.
            if (request.currentConfig.has("ecpm")) {
                request.ecpm = request.currentConfig.getDouble("ecpm");
            }
            Appodeal.log(String.format(Locale.ENGLISH, "%s onSkippableVideoLoaded, eCPM: %.2f, precache: %s", AdUtils.formatName(ad.getName()), request.ecpm, ad.isPrecache()));
            if (ad.isPrecache()) {
                request.precacheSuccess = true;
            } else {
                request.success = true;
            }
            if (request.currentConfig.optBoolean("offer")) {
                request.offer = true;
            }
            request.loadedNetwork = ad.getName();

            // Non-RTB loads remember the config id used in show, click and stats requests. RTB
            // loads instead mark the bid's AdInfo as loaded.
            if (!(ad instanceof RtbAd)) {
                request.loadedId = request.currentConfig.getString("id");
            } else if (request.bidResponse != null && request.bidResponse.getAdInfo() != null)
                request.bidResponse.getAdInfo().setLoaded(true);

            request.loadedAd = ad;
            // Identity comparison: the pending offer is cleared only when this very config loaded.
            if (request.pendingOffer == request.currentConfig) {
                request.pendingOffer = null;
            }
            // The request stays in loading state only for a precache ad that is not about to be
            // shown.
            if (ad.isPrecache() && !request.shouldShowLoaded()) {
            } else {
                request.loading = false;
            }
            ad.onLoaded();
            // The next four flags decide the follow-up. loadNextReaction means more waterfall
            // entries remain, debug is off and nothing is shown now. ecpmTop means the pending
            // offer sits at the front of the waterfall.
            boolean useLoadedAdForShow = request.shouldShowLoaded();
            boolean loadNextReaction = !request.isDebug() && !request.waterfall.isEmpty() && !useLoadedAdForShow;
            boolean ecpmTop = request.waterfall.size() > 0 && request.waterfall.get(0) == request.pendingOffer;
            // useLoaded continues the waterfall past a precache ad or the top offer. useEcpm
            // otherwise tries a load by price, unless in offer mode or after an earlier eCPM load
            // failed.
            boolean useLoaded = loadNextReaction && (ecpmTop || ad.isPrecache());
            boolean useEcpm = !useLoaded && !request.offer && !request.ecpmLoadFailed && request.ecpmLoadEnabled;

            // RTB is off, or type 2 is disabled in settings. The round is reported as complete
            // only when no offer is pending and the ad is not precache, or when the ad will be
            // shown now.
            if (AdConfig.rtbDisabled || AppSettings.getInstance().getConfig().isDisabled(2)) {
                if (request.pendingOffer == null && !ad.isPrecache() || useLoadedAdForShow) {
                    if (Appodeal.eventListener != null) {
                        Appodeal.eventListener.onLoaded(3, ad.getName(), true);
                    }
                    sendStats(adId);
                } else {
                    if (Appodeal.eventListener != null) {
                        Appodeal.eventListener.onLoaded(3, ad.getName(), request.precacheSuccess);
                    }
                }
                // Precache loads notify the manager only when AdQueue.precacheCallbacks is set.
                // loadedNotified makes this happen at most once per request.
                if (!ad.isPrecache() || AdQueue.precacheCallbacks) {
                    if (!request.loadedNotified) {
                        request.loadedNotified = true;
                        InterstitialManager.notifyLoaded(ad.isPrecache());
                    }
                }
            } else {
                if (useEcpm) {
                    try {
                        AdQueue.loadByEcpm(adId, request.currentConfig.getDouble("ecpm"));
                    } catch (Exception e) {
                        Appodeal.logException(e);
                        // Later successes skip the eCPM load until sendStatsWithCallback clears
                        // this flag.
                        request.ecpmLoadFailed = true;
                    }
                } else {
                    // With nothing left to wait for, the success is reported with the bid's
                    // AdInfo, if any.
                    if (!useLoaded && request.pendingOffer == null) {
                        if (Appodeal.eventListener != null) {
                            Appodeal.eventListener.onLoaded(3, ad.getName(), true);
                        }
                        sendStatsWithCallback(adId, request.bidResponse != null ? request.bidResponse.getAdInfo() : null);
                    }
                    if (!ad.isPrecache() || AdQueue.precacheCallbacks) {
                        if (!request.loadedNotified) {
                            request.loadedNotified = true;
                            InterstitialManager.notifyLoaded(ad.isPrecache());
                        }
                    }
                }
            }
            if (Appodeal.loaderActivity != null) {
                Appodeal.loaderActivity.finish();
                Appodeal.loaderActivity.overridePendingTransition(0, 0);
                Appodeal.loaderActivity = null;
            }
            // Offer mode also keeps loading here, even though it is excluded from useLoaded.
            if (loadNextReaction && (request.offer || ecpmTop || ad.isPrecache())) {
                AdQueue.loadNext(adId);
            }
            // The loaded ad is shown at once. The listener hears the regular success first, or the
            // precache success if only that exists.
            if (useLoadedAdForShow) {
                if (Appodeal.eventListener != null) {
                    if (request.success) {
                        Appodeal.eventListener.onLoaded(3, request.loadedAd.getName(), request.success);
                    } else if (request.precacheSuccess) {
                        Appodeal.eventListener.onLoaded(3, ad.getName(), request.precacheSuccess);
                    }
                }
                AdQueue.show(Appodeal.currentActivity, AdQueue.placement);
            }
            // Resets the backoff, so the next chain of failures starts again from 5000.
            InterstitialManager.retryDelay = 5000;
        } catch (Exception e) {
            Appodeal.logException(e);
            resetAndRetry(true);
        }
    }

    public void onShown(int adId, VideoAd ad) {
        try {
            VideoRequest request = AdQueue.requests.get(adId);
            // The shown flag makes repeat calls do nothing, and it also makes the load handlers
            // ignore later results for this request.
            if (!request.shown) {
                request.shown = true;
                ShowTracker.track(2);
                if (Appodeal.eventListener != null) {
                    Appodeal.eventListener.onShown(3, ad.getName());
                }
                Appodeal.log(String.format(Locale.ENGLISH, "%s onSkippableVideoShown, eCPM: %.2f, precache: %s", AdUtils.formatName(ad.getName()), request.ecpm, ad.isPrecache()));
                AdInfo adInfo;
                // Stats not yet sent for an RTB round are sent now with the bid's AdInfo.
                if (!AdConfig.rtbDisabled && request.bidResponse != null) {
                    adInfo = request.bidResponse.getAdInfo();
                    if (!request.statsSent) {
                        sendStatsWithCallback(adId, adInfo);
                    }
                } else {
                    adInfo = null;
                }
                ad.getAdapter().setShowing(true);
                // After the show, success is cleared and the request is marked unavailable.
                request.success = false;
                ad.setPlacementId(AdQueue.placement.getId());
                request.setAvailable(false);
                VideoStats.trackShow("video", Appodeal.context);
                // Offer data is attached only in offer mode when no offerId was recorded.
                new AdRequest.AdRequestBuilder(Appodeal.context, adId, "show").setPlacement(AdQueue.placement).setCallback(new ShowCallback()).setData(request.loadedId).setSessionId(request.sessionId).setOfferId(request.offerId).setOfferData(request.offer && request.offerId == null ? request.offerData : null).setAdInfo(adInfo).setShowParams(request.getShowParams()).setAdType("video").setSegment(request.segment).setPriceFloor(AppSettings.getInstance().getConfig().getPriceFloor()).setLoadInfo(request.loadInfo).build().send();
                if (AdQueue.lastShown != null) {
                    AdQueue.lastShown.setNetwork(request.loadedNetwork);
                    // The valid bid id is preferred over the loaded config id. The impression
                    // report below makes the same choice.
                    if (adInfo != null && adInfo.isValid()) {
                        AdQueue.lastShown.setId(adInfo.getId());
                    } else {
                        AdQueue.lastShown.setId(request.loadedId);
                    }
                    String creativeId = ad.getCreativeId();
                    if (creativeId != null) {
                        AdQueue.lastShown.setCreativeId(creativeId);
                    }
                    AdQueue.lastShown.setShowTime(System.currentTimeMillis());
                }
                // An impression is sent only when the ad has impression data and a creative id.
                if (ad.hasImpressionData()) {
                    String creativeId = ad.getCreativeId();
                    if (creativeId != null) {
                        if (adInfo != null && adInfo.isValid()) {
                            new ImpressionSender(Appodeal.context, request.sessionId, adInfo.getId(), request.loadedNetwork, creativeId, 2).send();
                        } else {
                            new ImpressionSender(Appodeal.context, request.sessionId, request.loadedId, request.loadedNetwork, creativeId, 2).send();
                        }
                    }
                }
                if (ad.hasTracking()) {
                    TrackingData trackingData = ad.createTrackingData(ad.getName(), adId, false);
                    if (trackingData != null) {
                        new TrackingTask(trackingData);
                    }
                }
                InterstitialManager.callbacks.onInterstitialShown();
                InterstitialManager.afterShow();
                // With auto caching on and debug off, a new load starts when no request is pending
                // or the pending one is done.
                if (!request.isDebug() && InterstitialManager.autoCache) {
                    VideoRequest pendingRequest = AdQueue.getPendingRequest();
                    if (pendingRequest == null || pendingRequest.isDone()) {
                        AdQueue.load(Appodeal.context);
                    }
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    public void onClick(int adId, VideoAd ad) {
        // Click without a result callback, so repeat clicks are simply ignored.
        onClicked(adId, ad, null);
    }

    public void onClicked(int adId, VideoAd ad, AdRequest.AdRequestCallback adRequestCallback) {
        try {
            VideoRequest request = AdQueue.requests.get(adId);
            // Only the first click is tracked and reported. Later clicks just answer
            // adRequestCallback, so a caller waiting on it still gets a result.
            if (!request.clicked) {
                request.clicked = true;
                if (Appodeal.eventListener != null) {
                    Appodeal.eventListener.onClicked(3, ad.getName());
                }
                Appodeal.log(String.format(Locale.ENGLISH, "%s onSkippableVideoClicked, eCPM: %.2f, precache: %s", AdUtils.formatName(ad.getName()), request.ecpm, ad.isPrecache()));
                if (AdQueue.lastShown != null) {
                    AdQueue.lastShown.setClickTime(System.currentTimeMillis());
                }
                AdInfo adInfo = null;
                // Bid info goes with the click only for RTB ads while RTB is enabled. The finish
                // request below follows the same rule.
                if (ad instanceof RtbAd) {
                    if (!AdConfig.rtbDisabled && request.bidResponse != null) {
                        adInfo = request.bidResponse.getAdInfo();
                    }
                }
                VideoStats.trackClick("video", Appodeal.context);
                new AdRequest.AdRequestBuilder(Appodeal.context, adId, "click").setPlacement(AdQueue.placement).setCallback(adRequestCallback).setData(request.loadedId).setSessionId(request.sessionId).setOfferId(request.offerId).setAdInfo(adInfo).setShowParams(request.getShowParams()).setAdType("video").setSegment(request.segment).setLoadInfo(request.loadInfo).build().send();
                ad.onClicked();
                InterstitialManager.callbacks.onInterstitialClicked();
            } else if (adRequestCallback != null) {
                adRequestCallback.onResult(adId);
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    public void onClosed(int adId, VideoAd ad) {
        try {
            // An adId of -1 is ignored before the request list is read.
            if (adId == -1) {
                return;
            }
            final VideoRequest request = AdQueue.requests.get(adId);
            // Repeat closes and external ads are skipped, and closed is set before any other work.
            if (request.closed || (ad instanceof ExternalAd)) {
                return;
            }
            request.closed = true;
            AudioManager audioManager = (AudioManager) Appodeal.context.getSystemService(Context.AUDIO_SERVICE);
            // Volume is restored only when the music stream is muted and a saved value other than
            // -1 exists.
            if (AdConfig.restoreVolume && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                if (AdConfig.savedVolume != -1)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, AdConfig.savedVolume, 0);
            }
            ad.getAdapter().setShowing(false);
            // If the next request has a pending offer, it drops the last waterfall entry and puts
            // the offer first.
            if (adId + 1 < AdQueue.requests.size() && AdQueue.requests.get(adId + 1).pendingOffer != null) {
                AdQueue.requests.get(adId + 1).waterfall.remove(AdQueue.requests.get(adId + 1).waterfall.size() - 1);
                AdQueue.requests.get(adId + 1).waterfall.add(0, AdQueue.requests.get(adId + 1).pendingOffer);
                double pendingEcpm = AdQueue.requests.get(adId + 1).pendingOffer.optDouble("ecpm", 0);
                // The next request loads that offer when it is the only entry, or when its own
                // loaded eCPM is lower. For example, loaded 2.0 against offer 3.0 reloads, while
                // loaded 4.0 against 3.0 only sends stats.
                if (!(AdQueue.requests.get(adId + 1).waterfall.size() == 1) && (!AdQueue.requests.get(adId + 1).success || !(AdQueue.requests.get(adId + 1).ecpm < pendingEcpm))) {
                    if (AdQueue.requests.get(adId + 1).success) {
                        sendStatsWithCallback(adId + 1, AdQueue.requests.get(adId + 1).bidResponse != null ? AdQueue.requests.get(adId + 1).bidResponse.getAdInfo() : null);
                    }
                } else {
                    AdQueue.loadNext(adId + 1);
                }
            }
            Appodeal.log(String.format(Locale.ENGLISH, "%s onSkippableVideoClosed, eCPM: %.2f, precache: %s", AdUtils.formatName(ad.getName()), request.ecpm, ad.isPrecache()));
            InterstitialManager.callbacks.onInterstitialClosed();
            Appodeal.onAdClosed();
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    public void onFinished(int adId, VideoAd ad) {
        try {
            VideoRequest request = AdQueue.requests.get(adId);
            // A request reports its finish only once.
            if (request.finished) {
                return;
            }
            request.finished = true;
            Appodeal.log(String.format(Locale.ENGLISH, "%s onSkippableVideoFinished, eCPM: %.2f, precache: %s", AdUtils.formatName(ad.getName()), request.ecpm, ad.isPrecache()));

            AdInfo adInfo = null;
            if (ad instanceof RtbAd) {
                if (!AdConfig.rtbDisabled && request.bidResponse != null) {
                    adInfo = request.bidResponse.getAdInfo();
                }
            }
            ad.onFinished();
            VideoStats.trackFinish("video", Appodeal.context);
            new AdRequest.AdRequestBuilder(Appodeal.context, adId, "finish").setPlacement(AdQueue.placement).setData(request.loadedId).setSessionId(request.sessionId).setOfferId(request.offerId).setAdInfo(adInfo).setShowParams(request.getShowParams()).setAdType("video").setSegment(request.segment).setLoadInfo(request.loadInfo).build().send();
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * Sends without AdInfo, so nothing is sent again once stats were already sent.
     */
    private void sendStats(final int adId) {
        sendStatsWithCallback(adId, null);
    }

    /**
     * Sends one stats request per load round listing which ids were tried and whether the regular
     * and precache loads succeeded. A call with AdInfo may send again even after stats were sent.
     */
    private void sendStatsWithCallback(int adId, AdInfo adInfo) {
        try {
            final VideoRequest request = AdQueue.requests.get(adId);
            // A round that requested nothing has no stats to send.
            if (request.requestedIds.isEmpty() && request.precacheRequestedIds.isEmpty()) {
                return;
            } else if (request.statsSent && adInfo == null) {
                return;
            }
            if (Appodeal.eventListener != null) {
                Appodeal.eventListener.onStatsSent(3, request.success);
            }
            // Clearing this lets a later success try the eCPM load again.
            if (request.ecpmLoadEnabled) {
                request.ecpmLoadFailed = false;
            }
            request.statsSent = true;
            JSONObject statsJson = new JSONObject();
            JSONArray statsArray = new JSONArray();
            JSONArray precacheArray = new JSONArray();
            // move the loaded ad's id to the end of the list
            if (request.requestedIds.remove(request.loadedId)) {
                // remove returns false when loadedId is not listed, so nothing is added in that
                // case.
                request.requestedIds.add(request.loadedId);
            }
            // For rtbvast and rtbmraid, the bid id is moved to the end as well. For example, [a,
            // b, c] with bid id a becomes [b, c, a].
            if (adInfo != null && adInfo.isValid() && (request.loadedNetwork.equals("rtbvast") || request.loadedNetwork.equals("rtbmraid")) && request.requestedIds.remove(adInfo.getId())) {
                request.requestedIds.add(adInfo.getId());
            }
            for (String name : request.requestedIds) {
                statsArray.put(name);
            }
            for (String name : request.precacheRequestedIds) {
                precacheArray.put(name);
            }
            // The local collector receives the same arrays and flags that go into the request
            // body.
            AdQueue.statsCollector.collect(statsArray, request.success, precacheArray, request.precacheSuccess);
            try {
                statsJson.put("requests", statsArray);
                statsJson.put("success", request.success);
                statsJson.put("precache_requests", precacheArray);
                statsJson.put("precache_success", request.precacheSuccess);
                String stats = statsJson.toString();
                // The AdInfo keeps the same JSON object that is sent as data.
                if (adInfo != null) {
                    adInfo.setStats(statsJson);
                }
                new AdRequest.AdRequestBuilder(Appodeal.context, adId, "stats")
                        .setData(stats)
                        .setSessionId(request.sessionId)
                        .setAdInfo(adInfo)
                        .setSegment(request.segment)
                        .setResponseData(request.loadedAd != null ? request.loadedAd.getResponseData() : null)
                        .build()
                        .send();
            } catch (JSONException jsonEx) {
                Appodeal.logException(jsonEx);
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * Always reports a failed load and, with auto caching on, schedules a reload after retryDelay
     * that also grows the delay. When last is true and requests exist, the newest one is marked
     * not successful and not loading.
     */
    public void resetAndRetry(boolean last) {
        try {
            Appodeal.resetLoading(2);
            Appodeal.log(String.format("onSkippableVideoFailedToLoad, reason: %s", LoadError.InternalError));
            if (last && !AdQueue.requests.isEmpty()) {
                VideoRequest request = AdQueue.requests.get(AdQueue.requests.size() - 1);
                request.success = false;
                request.loading = false;
            }
            InterstitialManager.notifyFailedToLoad();
            if (InterstitialManager.autoCache) {
                AdUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With no requests at all, the reload starts unconditionally.
                            if (!AdQueue.requests.isEmpty()) {
                                VideoRequest lastRequest = AdQueue.requests.get(AdQueue.requests.size() - 1);
                                if (lastRequest.isDone()) {
                                    AdQueue.load(Appodeal.context);
                                }
                            } else {
                                AdQueue.load(Appodeal.context);
                            }

                            // Same growth and cap as after a failed round. For example, 5000
                            // becomes 7000 without a price floor.
                            if (AppSettings.getInstance().getConfig().getPriceFloor() > 0)
                                InterstitialManager.retryDelay *= 1.1;
                            else
                                InterstitialManager.retryDelay *= 1.4;

                            if (InterstitialManager.retryDelay >= 100000)
                                InterstitialManager.retryDelay = 100000;

                        } catch (Exception e) {
                            Appodeal.logException(e);
                        }
                    }
                }, InterstitialManager.retryDelay);
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * Same path as any other failure, logged and reported with the NoFill reason.
     */
    public void onFailedToLoadNoFill(int adId, int requestId, VideoAd ad) {
        handleLoadFailure(adId, requestId, ad, LoadError.NoFill);
    }
}
