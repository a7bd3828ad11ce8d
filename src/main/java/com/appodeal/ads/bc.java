package com.appodeal.ads;

import android.media.AudioManager;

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

public class bc {

    private void a(int id) {
        a(id, (AdInfo) null);
    }

    /**
     * Builds the stats JSON from b_3 and d and sends it as a "stats" event. Nothing is sent when
     * both are empty.
     */
    private void a(int id, AdInfo adInfo) {
        try {
            final bg request = ay.k.get(id);
            if (!request.requestedIds.isEmpty() || !request.precacheRequestedIds.isEmpty()) {
                // t marks that stats were sent. Later calls resend only when adInfo is supplied.
                if (!request.statsSent || adInfo != null) {
                    if (Appodeal.h_3 != null) {
                        Appodeal.h_3.onStatsSent(128, request.success);
                    }
                    if (request.ecpmLoadEnabled) {
                        request.ecpmLoadFailed = false;
                    }
                    request.statsSent = true;

                    JSONObject stats = new JSONObject();
                    JSONArray requests = new JSONArray();
                    JSONArray preCacheRequests = new JSONArray();
                    // Removing and re-adding moves n to the end of the iteration order if b_3
                    // keeps insertion order. It is re-added only if it was present.
                    if (request.requestedIds.remove(request.loadedId)) {
                        request.requestedIds.add(request.loadedId);
                    }
                    if (adInfo != null && adInfo.isValid()) {
                        if (request.loadedNetwork.equals("rtbvast") || request.loadedNetwork.equals("rtbmraid")) {
                            // For rtbvast and rtbmraid, adInfo.d() gets the same move to the end.
                            if (request.requestedIds.remove(adInfo.getId())) {
                                request.requestedIds.add(adInfo.getId());
                            }
                        }
                    }

                    Iterator<String> iterator = request.requestedIds.iterator();
                    while (iterator.hasNext()) {
                        requests.put(iterator.next());
                    }
                    iterator = request.precacheRequestedIds.iterator();
                    while (iterator.hasNext()) {
                        preCacheRequests.put(iterator.next());
                    }

                    ay.f.collect(requests, request.success, preCacheRequests, request.precacheSuccess);
                    try {
                        stats.put("requests", requests);
                        stats.put("success", request.success);
                        stats.put("precache_requests", preCacheRequests);
                        stats.put("precache_success", request.precacheSuccess);
                        final String statsString = stats.toString();
                        // adInfo receives the same stats object that is serialized into the event.
                        if (adInfo != null) {
                            adInfo.setStats(stats);
                        }

                        new AdRequest.AdRequestBuilder(Appodeal.d_3, id, "stats")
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

    public void a(int id, int count) {
        a(id, count, null, LoadError.InternalError);
    }

    public void a(int id, int count, VideoAd loadedAd) {
        a(id, count, loadedAd, false);
    }

    /**
     * Failure handler. It acts only for the current request (ay.d_3) and only before it is shown
     * (g).
     */
    public void a(int id, int count, VideoAd loadedAd, LoadError error) {
        try {
            final bg request = ay.k.get(id);
            if (id == ay.d_3 && !request.shown) {
                // -2 is a separate signal. It only sends stats, and only when u is also -2 and
                // stats have not gone out yet.
                if (!j.g && request.responseIndex == -2 && !request.statsSent && count == -2) {
                    a(id, request.bidResponse != null ? request.bidResponse.getAdInfo() : null);
                } else if ((request.responseIndex == -1 || count < request.responseIndex) && count != -2) {
                    request.responseIndex = count;
                    // If the failing network matches the status of the pending H config, stats go
                    // out now. Without v, handling stops there.
                    if (request.success && request.pendingOffer != null && loadedAd != null && request.pendingOffer.optString("status").equals(loadedAd.getName())) {
                        a(id);
                        if (!request.offer) {
                            return;
                        }
                    }
                    boolean isDebug = request.isDebug();
                    if (request.offer) {
                        if (request.waterfall.isEmpty()) {
                            request.offerId = "-1";
                        } else if (!isDebug) {
                            ay.b(id);
                        }
                    } else {
                        if (loadedAd == null) {
                            Appodeal.log(String.format(Locale.ENGLISH, "onRewardedVideoFailedToLoad, reason: %s", new Object[]{error}));
                        } else {
                            Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoFailedToLoad, eCPM: %.2f, precache: %s, reason: %s", new Object[]{AdUtils.formatName(loadedAd.getName()), Double.valueOf(request.currentConfig.optDouble("ecpm", 0.0d)), Boolean.valueOf(loadedAd.isPrecache()), error}));
                            if (Appodeal.h_3 != null) {
                                Appodeal.h_3.onFailedToLoad(128, loadedAd.getName(), false, error.getCode());
                            }
                            if (error != null && error == LoadError.TimeoutError) {
                                loadedAd.setLoadStatus(1005);
                            }
                        }
                        request.success = false;
                        // Nothing usable was loaded. If list a is empty there is nothing left to
                        // try, so stats are sent and a retry is scheduled.
                        if (loadedAd == null || !loadedAd.isPrecache()) {
                            if (request.waterfall.isEmpty()) {
                                request.loading = false;
                                // Stats are sent when no H is pending or when the failed ad is H
                                // itself.
                                if (request.pendingOffer == null || (loadedAd != null && request.pendingOffer.optString("id").equals(loadedAd.getId()))) {
                                    a(id);
                                }
                                if (!isDebug && ay.i) {
                                    int delay;
                                    // If a precache ad is already loaded, the retry waits a flat
                                    // 30000 ms instead of the growing backoff.
                                    if (request.precacheSuccess) {
                                        delay = 30000;
                                    } else {
                                        delay = ay.j_3;
                                    }
                                    AdUtils.runOnUiThreadDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The delay was fixed when this retry was posted;
                                                // the growth below only affects the next one. A new
                                                // load starts only when the newest request's g() is
                                                // true.
                                                if (ay.k.get(ay.k.size() - 1).isDone()) {
                                                    ay.a(Appodeal.d_3);
                                                }
                                                // back off before the next automatic load
                                                if (AppSettings.getInstance().getConfig().getPriceFloor() > 0.0d) {
                                                    // Backoff grows by 1.2x when j() is positive and
                                                    // doubles otherwise. For example, 5000 becomes 6000
                                                    // and then 7200, or 5000 becomes 10000 and then
                                                    // 20000.
                                                    ay.j_3 = (int) (((double) ay.j_3) * 1.2d);
                                                } else {
                                                    ay.j_3 *= 2;
                                                }
                                                // The backoff is capped at 100000 ms. Doubling from
                                                // 80000 gives 160000, which is clamped to 100000.
                                                if (ay.j_3 >= 100000) {
                                                    ay.j_3 = 100000;
                                                }
                                            } catch (Exception e) {
                                                Appodeal.logException(e);
                                            }
                                        }
                                    }, delay);
                                }
                                // The activity held in e_3 is closed without a transition and
                                // cleared, so it is finished only once.
                                if (Appodeal.e_3 != null) {
                                    Appodeal.e_3.finish();
                                    Appodeal.e_3.overridePendingTransition(0, 0);
                                    Appodeal.e_3 = null;
                                }
                                // A loaded precache ad turns this failure into a loaded callback.
                                if (request.precacheSuccess && request.loadedAd != null) {
                                    ay.b.onRewardedVideoLoaded(request.loadedAd.isPrecache());
                                    ay.c.onNonSkippableVideoLoaded(request.loadedAd.isPrecache());
                                } else {
                                    ay.b.onRewardedVideoFailedToLoad();
                                    ay.c.onNonSkippableVideoFailedToLoad();
                                }
                            } else if (!isDebug) {
                                ay.b(id);
                            } else {
                                ay.b.onRewardedVideoFailedToLoad();
                                ay.c.onNonSkippableVideoFailedToLoad();
                            }
                        } else if (!isDebug) {
                            // A precache ad loaded, so the waterfall continues: c is tried before
                            // a.
                            if (!request.precacheWaterfall.isEmpty()) {
                                ay.a(id);
                            } else if (!request.waterfall.isEmpty()) {
                                ay.b(id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
            // Any exception ends in an InternalError report and clears q and p on the newest
            // request.
            a(true);
        }
    }

    public void a() {
        a(false);
    }

    public void a(boolean tryToLoadAgain) {
        try {
            Appodeal.resetLoading(128);
            Appodeal.log(String.format("onRewardedVideoFailedToLoad, reason: %s", new Object[]{LoadError.InternalError}));
            // q and p are cleared only on the last request in ay.k. An empty list skips this.
            if (tryToLoadAgain && !ay.k.isEmpty()) {
                bg videoRequest = ay.k.get(ay.k.size() - 1);
                videoRequest.success = false;
                videoRequest.loading = false;
            }
            if (ay.i) {
                AdUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty list also triggers a new load here.
                            if (ay.k.isEmpty() || ay.k.get(ay.k.size() - 1).isDone()) {
                                ay.a(Appodeal.d_3);
                            }
                            // back off before the next automatic load
                            if (AppSettings.getInstance().getConfig().getPriceFloor() > 0.0d) {
                                ay.j_3 = (int) (((double) ay.j_3) * 1.2d);
                            } else {
                                ay.j_3 *= 2;
                            }
                            if (ay.j_3 >= 100000) {
                                ay.j_3 = 100000;
                            }
                        } catch (Exception e) {
                            Appodeal.logException(e);
                        }
                    }
                }, ay.j_3);
            }
            ay.b.onRewardedVideoFailedToLoad();
            ay.c.onNonSkippableVideoFailedToLoad();
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    public void b(int id, int count, VideoAd loadedAd) {
        a(id, count, loadedAd, LoadError.NoFill);
    }

    /**
     * Load handler. It has the same current-request and not-shown guards as the failure path.
     */
    public void a(int id, int count, VideoAd loadedAd, boolean precache) {
        try {
            final bg request = ay.k.get(id);
            if (id == ay.d_3 && !request.shown) {
                // Unlike the failure path, u=-2 counts as unset here, so a load may follow the -2
                // signal.
                if (request.responseIndex == -1 || request.responseIndex == -2 || count < request.responseIndex) {
                    request.responseIndex = count;
                    // With v set, w records the config id. Ads that are not e.ac, not precache and
                    // not from H stop here, after u is updated.
                    if (request.offer) {
                        request.offerId = request.currentConfig.getString("id");
                        if (!(loadedAd instanceof com.appodeal.ads.e.ac) && !precache && (request.pendingOffer == null || request.pendingOffer != request.currentConfig)) {
                            return;
                        }
                    }
                    // All following work runs only until stats have been sent for this request.
                    if (!request.statsSent) {
                        if (request.currentConfig.has("ecpm")) {
                            request.ecpm = request.currentConfig.getDouble("ecpm");
                        }
                        Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoLoaded, eCPM: %.2f, precache: %s", new Object[]{AdUtils.formatName(loadedAd.getName()), Double.valueOf(request.ecpm), Boolean.valueOf(loadedAd.isPrecache())}));
                        // Precache loads set r and regular loads set q. Both may end up true.
                        if (loadedAd.isPrecache()) {
                            request.precacheSuccess = true;
                        } else {
                            request.success = true;
                        }
                        if (request.currentConfig.optBoolean("offer")) {
                            request.offer = true;
                        }
                        request.loadedNetwork = loadedAd.getName();
                        // e.ac ads flag A.c(). Other ads record their config id in n, which stats
                        // and events send as the network id.
                        if (loadedAd instanceof com.appodeal.ads.e.ac) {
                            if (request.bidResponse != null && request.bidResponse.getAdInfo() != null) {
                                request.bidResponse.getAdInfo().setLoaded(true);
                            }
                        } else {
                            request.loadedId = request.currentConfig.getString("id");
                        }
                        request.loadedAd = loadedAd;
                        // H is cleared once the config it named has loaded.
                        if (request.pendingOffer == request.currentConfig) {
                            request.pendingOffer = null;
                        }
                        if (!loadedAd.isPrecache() || request.shouldShowLoaded()) {
                            request.loading = false;
                        }
                        boolean canLoadNext;
                        loadedAd.onLoaded();
                        boolean finished = request.shouldShowLoaded();
                        // Further loading needs a non-debug request, a non-empty a and f() false.
                        if (request.isDebug() || request.waterfall.isEmpty()) {
                            canLoadNext = false;
                        } else {
                            canLoadNext = true;
                        }
                        if (!finished && canLoadNext) {
                            canLoadNext = true;
                        } else {
                            canLoadNext = false;
                        }
                        boolean pendingOfferFirst;
                        // The check is by reference: the head of a must be the same object as H.
                        if (request.waterfall.size() > 0 && request.waterfall.get(0) == request.pendingOffer) {
                            pendingOfferFirst = true;
                        } else {
                            pendingOfferFirst = false;
                        }
                        boolean loadNextNow;
                        if (canLoadNext && (pendingOfferFirst || loadedAd.isPrecache())) {
                            loadNextNow = true;
                        } else {
                            loadNextNow = false;
                        }
                        boolean requestByEcpm;
                        // The ecpm request is used only when nothing loads next, no offer is
                        // active, it has not failed before (y) and z allows it.
                        if (!loadNextNow && !request.offer && !request.ecpmLoadFailed && request.ecpmLoadEnabled) {
                            requestByEcpm = true;
                        } else {
                            requestByEcpm = false;
                        }
                        boolean bidInfoDisabled = j.g || AppSettings.getInstance().getConfig().isDisabled(128);
                        if (!bidInfoDisabled) {
                            if (requestByEcpm) {
                                try {
                                    ay.a(id, Double.valueOf(request.currentConfig.getDouble("ecpm")));
                                } catch (Exception e) {
                                    Appodeal.logException(e);
                                    // Setting y keeps later loads off the ecpm path after it
                                    // throws.
                                    request.ecpmLoadFailed = true;
                                }
                            } else {
                                AdInfo adInfo = null;
                                // Stats are sent only when nothing loads next and no H is pending.
                                if (!loadNextNow && request.pendingOffer == null) {
                                    if (Appodeal.h_3 != null) {
                                        Appodeal.h_3.onLoaded(128, loadedAd.getName(), true);
                                    }
                                    if (request.bidResponse != null) {
                                        adInfo = request.bidResponse.getAdInfo();
                                    }
                                    a(id, adInfo);
                                }
                                // The loaded callback fires at most once per request (f). A
                                // precache ad fires it only when ay.h_3 is set.
                                if ((!loadedAd.isPrecache() || ay.h_3) && !request.loadedNotified) {
                                    request.loadedNotified = true;
                                    ay.b.onRewardedVideoLoaded(loadedAd.isPrecache());
                                    ay.c.onNonSkippableVideoLoaded(loadedAd.isPrecache());
                                }
                            }
                        } else {
                            if ((request.pendingOffer == null && !loadedAd.isPrecache()) || finished) {
                                if (Appodeal.h_3 != null) {
                                    Appodeal.h_3.onLoaded(128, loadedAd.getName(), true);
                                }
                                a(id);
                            } else if (Appodeal.h_3 != null) {
                                Appodeal.h_3.onLoaded(128, loadedAd.getName(), request.precacheSuccess);
                            }
                            if ((!loadedAd.isPrecache() || ay.h_3) && !request.loadedNotified) {
                                request.loadedNotified = true;
                                ay.b.onRewardedVideoLoaded(loadedAd.isPrecache());
                                ay.c.onNonSkippableVideoLoaded(loadedAd.isPrecache());
                            }
                        }
                        if (Appodeal.e_3 != null) {
                            Appodeal.e_3.finish();
                            Appodeal.e_3.overridePendingTransition(0, 0);
                            Appodeal.e_3 = null;
                        }
                        // Also continues when v is set, which loadNextNow does not consider.
                        if (canLoadNext && (request.offer || pendingOfferFirst || loadedAd.isPrecache())) {
                            ay.b(id);
                        }
                        // Once f() reports the request finished, the loaded ad is reported and
                        // ay.a runs with c_4 and l.
                        if (finished) {
                            if (Appodeal.h_3 != null) {
                                if (request.success) {
                                    Appodeal.h_3.onLoaded(128, request.loadedAd.getName(), request.success);
                                } else if (request.precacheSuccess) {
                                    Appodeal.h_3.onLoaded(128, loadedAd.getName(), request.precacheSuccess);
                                }
                            }
                            ay.a(Appodeal.c_4, ay.l);
                        }
                        // A successful load resets the backoff to 5000 ms, so the next failure
                        // retries quickly again.
                        ay.j_3 = 5000;
                    }
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
            a(true);
        }
    }

    /**
     * Show handler. g limits it to the first call per request, and each show gets a fresh UUID in
     * J.
     */
    public void a(int id, VideoAd loadedAd) {
        try {
            bg request = ay.k.get(id);
            if (!request.shown) {
                request.shown = true;
                ShowTracker.track(128);
                if (Appodeal.h_3 != null) {
                    Appodeal.h_3.onShown(128, loadedAd.getName());
                }
                Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoShown, eCPM: %.2f, precache: %s", new Object[]{AdUtils.formatName(loadedAd.getName()), Double.valueOf(request.ecpm), Boolean.valueOf(loadedAd.isPrecache())}));
                AdInfo adInfo = null;
                if (!j.g && request.bidResponse != null) {
                    adInfo = request.bidResponse.getAdInfo();
                    // Stats are sent here if no load event sent them earlier.
                    if (!request.statsSent) {
                        a(id, adInfo);
                    }
                }
                loadedAd.getAdapter().setShowing(true);
                request.success = false;
                request.showId = UUID.randomUUID().toString();
                loadedAd.setPlacementId(ay.l.getId());
                request.setAvailable(true);
                VideoStats.trackShow("rewarded_video", Appodeal.d_3);
                new AdRequest.AdRequestBuilder(Appodeal.d_3, id, "show")
                        .setPlacement(ay.l).setCallback(new ShowCallback())
                        .setData(request.loadedId).setSessionId(request.sessionId).setOfferId(request.offerId)
                        .setOfferData((request.offer && request.offerId == null) ? request.offerData : null)
                        .setAdInfo(adInfo)
                        .setShowParams(request.getShowParams()).setAdType("rewarded_video")
                        .setSegment(request.segment)
                        .setPriceFloor(AppSettings.getInstance().getConfig().getPriceFloor())
                        .setLoadInfo(request.loadInfo).build().send();
                if (ay.r != null) {
                    ay.r.setNetwork(request.loadedNetwork);
                    // When adInfo.e() is true, adInfo.d() replaces n as the reported network id.
                    if (adInfo != null && adInfo.isValid()) {
                        ay.r.setId(adInfo.getId());
                    } else {
                        ay.r.setId(request.loadedId);
                    }
                    String creativeId = loadedAd.getCreativeId();
                    if (creativeId != null) {
                        ay.r.setCreativeId(creativeId);
                    }
                    ay.r.setShowTime(System.currentTimeMillis());
                }

                if (loadedAd.hasImpressionData()) {
                    String creativeId = loadedAd.getCreativeId();
                    if (creativeId != null) {
                        if (adInfo != null && adInfo.isValid()) {
                            new ImpressionSender(Appodeal.d_3, request.sessionId, adInfo.getId(), request.loadedNetwork, creativeId, 128).send();
                        } else {
                            new ImpressionSender(Appodeal.d_3, request.sessionId, request.loadedId, request.loadedNetwork, creativeId, 128).send();
                        }
                    }
                }

                if (loadedAd.hasTracking()) {
                    TrackingData impressionData = loadedAd.createTrackingData(loadedAd.getName(), id, true);
                    if (impressionData != null) {
                        new TrackingTask(impressionData);
                    }
                }

                // After a show, non-debug requests start a new load when the newest request is
                // missing or reports g().
                if (!request.isDebug() && ay.i) {
                    bg request2 = ay.c();
                    if (request2 == null || request2.isDone()) {
                        ay.a(Appodeal.d_3);
                    }
                }
                ay.b.onRewardedVideoShown();
                ay.c.onNonSkippableVideoShown();
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * Click handler. Only the first click sends the event, and later clicks call the callback
     * directly with id.
     */
    public void a(int id, VideoAd loadedAd, AdRequest.AdRequestCallback callback) {
        try {
            bg request = ay.k.get(id);
            if (!request.clicked) {
                request.clicked = true;
                if (Appodeal.h_3 != null) {
                    Appodeal.h_3.onClicked(128, loadedAd.getName());
                }
                Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoClicked, eCPM: %.2f, precache: %s", new Object[]{AdUtils.formatName(loadedAd.getName()), Double.valueOf(request.ecpm), Boolean.valueOf(loadedAd.isPrecache())}));

                if (ay.r != null) {
                    ay.r.setClickTime(System.currentTimeMillis());
                }

                AdInfo adInfo = null;
                // adInfo is attached only for e.ac ads.
                if (!j.g && (loadedAd instanceof com.appodeal.ads.e.ac) && request.bidResponse != null) {
                    adInfo = request.bidResponse.getAdInfo();
                }

                VideoStats.trackClick("rewarded_video", Appodeal.d_3);
                new AdRequest.AdRequestBuilder(Appodeal.d_3, id, "click")
                        .setPlacement(ay.l).setCallback(callback).setData(request.loadedId)
                        .setSessionId(request.sessionId).setOfferId(request.offerId).setAdInfo(adInfo)
                        .setShowParams(request.getShowParams()).setAdType("rewarded_video")
                        .setSegment(request.segment).setLoadInfo(request.loadInfo).build().send();
                loadedAd.onClicked();
            } else if (callback != null) {
                callback.onResult(id);
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    public void c(int id, VideoAd loadedAd) {
        a(id, loadedAd, null);
    }

    /**
     * Finish handler, run at most once per request via i. The close callback later reports i.
     */
    public void b(int id, VideoAd loadedAd) {
        try {
            bg request = ay.k.get(id);
            if (!request.finished) {
                request.finished = true;
                Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoFinished, eCPM: %.2f, precache: %s", new Object[]{AdUtils.formatName(loadedAd.getName()), Double.valueOf(request.ecpm), Boolean.valueOf(loadedAd.isPrecache())}));
                AdInfo adInfo = null;
                if (!j.g && (loadedAd instanceof com.appodeal.ads.e.ac) && request.bidResponse != null) {
                    adInfo = request.bidResponse.getAdInfo();
                }
                loadedAd.onFinished();

                VideoStats.trackFinish("rewarded_video", Appodeal.d_3);
                new AdRequest.AdRequestBuilder(Appodeal.d_3, id, "finish")
                        .setPlacement(ay.l).setData(request.loadedId).setSessionId(request.sessionId).setOfferId(request.offerId)
                        .setAdInfo(adInfo).setShowParams(request.getShowParams()).setAdType("rewarded_video")
                        .setSegment(request.segment).setLoadInfo(request.loadInfo).build().send();
                if (ay.n != null) {
                    new RewardSender(Appodeal.d_3, id);
                }
                ay.b.onRewardedVideoFinished(ay.d(), ay.e());
                ay.c.onNonSkippableVideoFinished();
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    public void d(int id, VideoAd loadedAd) {
        try {
            // An id of -1 is ignored. j limits closing to once, and ExternalAd ads are skipped.
            if (id != -1) {
                bg request = ay.k.get(id);
                if (!request.closed && !(loadedAd instanceof ExternalAd)) {
                    request.closed = true;
                    AudioManager manager = (AudioManager) Appodeal.d_3.getSystemService("audio");
                    // Stream 3 is STREAM_MUSIC. When j.c is set and the stream is muted, it is
                    // restored to j.d unless j.d is -1.
                    if (j.c && manager.getStreamVolume(3) == 0 && j.d != -1) {
                        manager.setStreamVolume(3, j.d, 0);
                    }
                    loadedAd.getAdapter().setShowing(false);
                    // If the next request has a pending H, the last entry of a is dropped and H
                    // moves to the front.
                    if (id + 1 < ay.k.size() && ay.k.get(id + 1).pendingOffer != null) {
                        ay.k.get(id + 1).waterfall.remove(ay.k.get(id + 1).waterfall.size() - 1);
                        ay.k.get(id + 1).waterfall.add(0, ay.k.get(id + 1).pendingOffer);

                        double newPendingECPM = ay.k.get(id + 1).pendingOffer.optDouble("ecpm", 0.0d);
                        // With H as the only entry, it loads at once. Otherwise a loaded next
                        // request reloads only if H pays more: C=2.0 vs H ecpm 3.5 reloads, C=4.0
                        // sends stats instead.
                        if (ay.k.get(id + 1).waterfall.size() != 1) {
                            if (!ay.k.get(id + 1).success
                                    || !(ay.k.get(id + 1).ecpm < newPendingECPM)) {
                                if (ay.k.get(id + 1).success) {
                                    AdInfo adInfo;
                                    if (ay.k.get(id + 1).bidResponse != null) {
                                        adInfo = ay.k.get(id + 1).bidResponse.getAdInfo();
                                    } else {
                                        adInfo = null;
                                    }
                                    a(id + 1, adInfo);
                                }
                            } else {
                                ay.b(id + 1);
                            }
                        } else {
                            ay.b(id + 1);
                        }
                    }
                    Appodeal.log(String.format(Locale.ENGLISH, "%s onRewardedVideoClosed, eCPM: %.2f, precache: %s", new Object[]{AdUtils.formatName(loadedAd.getName()), Double.valueOf(request.ecpm), Boolean.valueOf(loadedAd.isPrecache())}));
                    ay.b.onRewardedVideoClosed(request.finished);
                    ay.c.onNonSkippableVideoClosed(request.finished);
                    Appodeal.onAdClosed();
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }
}
