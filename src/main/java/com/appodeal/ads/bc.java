package com.appodeal.ads;

import android.media.AudioManager;

import com.appodeal.ads.utils.b.b;
import com.appodeal.ads.utils.b.e;

import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bc {

    private void a(int id) {
        a(id, (com.appodeal.ads.d.h) null);
    }

    /**
     * Builds the stats JSON from b_3 and d and sends it as a "stats" event. Nothing is sent when
     * both are empty.
     */
    private void a(int id, com.appodeal.ads.d.h adInfo) {
        try {
            final bg request = ay.k.get(id);
            if (!request.b_3.isEmpty() || !request.d.isEmpty()) {
                // t marks that stats were sent. Later calls resend only when adInfo is supplied.
                if (!request.t || adInfo != null) {
                    if (Appodeal.h_3 != null) {
                        Appodeal.h_3.a(128, request.q);
                    }
                    if (request.z) {
                        request.y = false;
                    }
                    request.t = true;

                    JSONObject stats = new JSONObject();
                    JSONArray requests = new JSONArray();
                    JSONArray preCacheRequests = new JSONArray();
                    // Removing and re-adding moves n to the end of the iteration order if b_3
                    // keeps insertion order. It is re-added only if it was present.
                    if (request.b_3.remove(request.n)) {
                        request.b_3.add(request.n);
                    }
                    if (adInfo != null && adInfo.e()) {
                        if (request.o.equals("rtbvast") || request.o.equals("rtbmraid")) {
                            // For rtbvast and rtbmraid, adInfo.d() gets the same move to the end.
                            if (request.b_3.remove(adInfo.d())) {
                                request.b_3.add(adInfo.d());
                            }
                        }
                    }

                    Iterator<String> iterator = request.b_3.iterator();
                    while (iterator.hasNext()) {
                        requests.put(iterator.next());
                    }
                    iterator = request.d.iterator();
                    while (iterator.hasNext()) {
                        preCacheRequests.put(iterator.next());
                    }

                    ay.f.a(requests, request.q, preCacheRequests, request.r);
                    try {
                        stats.put("requests", requests);
                        stats.put("success", request.q);
                        stats.put("precache_requests", preCacheRequests);
                        stats.put("precache_success", request.r);
                        final String statsString = stats.toString();
                        // adInfo receives the same stats object that is serialized into the event.
                        if (adInfo != null) {
                            adInfo.b(stats);
                        }

                        new aa.c(Appodeal.d_3, id, "stats")
                                .a(statsString)
                                .b(request.m)
                                .a(adInfo).a(request.B).b(request.I != null ? request.I.p() : null)
                                .a()
                                .a();
                    } catch (JSONException exception) {
                        Appodeal.a(exception);
                    }
                }
            }
        } catch (Exception e) {
            Appodeal.a(e);
        }
    }

    public void a(int id, int count) {
        a(id, count, null, ab.InternalError);
    }

    public void a(int id, int count, bf loadedAd) {
        a(id, count, loadedAd, false);
    }

    /**
     * Failure handler. It acts only for the current request (ay.d_3) and only before it is shown
     * (g).
     */
    public void a(int id, int count, bf loadedAd, ab error) {
        try {
            final bg request = ay.k.get(id);
            if (id == ay.d_3 && !request.g) {
                // -2 is a separate signal. It only sends stats, and only when u is also -2 and
                // stats have not gone out yet.
                if (!j.g && request.u == -2 && !request.t && count == -2) {
                    a(id, request.A != null ? request.A.c() : null);
                } else if ((request.u == -1 || count < request.u) && count != -2) {
                    request.u = count;
                    // If the failing network matches the status of the pending H config, stats go
                    // out now. Without v, handling stops there.
                    if (request.q && request.H != null && loadedAd != null && request.H.optString("status").equals(loadedAd.b())) {
                        a(id);
                        if (!request.v) {
                            return;
                        }
                    }
                    boolean isDebug = request.b();
                    if (request.v) {
                        if (request.a.isEmpty()) {
                            request.w = "-1";
                        } else if (!isDebug) {
                            ay.b(id);
                        }
                    } else {
                        if (loadedAd == null) {
                            Appodeal.a(String.format(Locale.ENGLISH, "onRewardedVideoFailedToLoad, reason: %s", new Object[]{error}));
                        } else {
                            Appodeal.a(String.format(Locale.ENGLISH, "%s onRewardedVideoFailedToLoad, eCPM: %.2f, precache: %s, reason: %s", new Object[]{bd.c(loadedAd.b()), Double.valueOf(request.l.optDouble("ecpm", 0.0d)), Boolean.valueOf(loadedAd.a()), error}));
                            if (Appodeal.h_3 != null) {
                                Appodeal.h_3.a(128, loadedAd.b(), false, error.a());
                            }
                            if (error != null && error == ab.TimeoutError) {
                                loadedAd.b(1005);
                            }
                        }
                        request.q = false;
                        // Nothing usable was loaded. If list a is empty there is nothing left to
                        // try, so stats are sent and a retry is scheduled.
                        if (loadedAd == null || !loadedAd.a()) {
                            if (request.a.isEmpty()) {
                                request.p = false;
                                // Stats are sent when no H is pending or when the failed ad is H
                                // itself.
                                if (request.H == null || (loadedAd != null && request.H.optString("id").equals(loadedAd.e()))) {
                                    a(id);
                                }
                                if (!isDebug && ay.i) {
                                    int delay;
                                    // If a precache ad is already loaded, the retry waits a flat
                                    // 30000 ms instead of the growing backoff.
                                    if (request.r) {
                                        delay = 30000;
                                    } else {
                                        delay = ay.j_3;
                                    }
                                    bd.a(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The delay was fixed when this retry was posted;
                                                // the growth below only affects the next one. A new
                                                // load starts only when the newest request's g() is
                                                // true.
                                                if (ay.k.get(ay.k.size() - 1).g()) {
                                                    ay.a(Appodeal.d_3);
                                                }
                                                // back off before the next automatic load
                                                if (com.appodeal.ads.f.h.a().b().j() > 0.0d) {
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
                                                Appodeal.a(e);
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
                                if (request.r && request.I != null) {
                                    ay.b.onRewardedVideoLoaded(request.I.a());
                                    ay.c.onNonSkippableVideoLoaded(request.I.a());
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
                            if (!request.c.isEmpty()) {
                                ay.a(id);
                            } else if (!request.a.isEmpty()) {
                                ay.b(id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Appodeal.a(e);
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
            Appodeal.b(128);
            Appodeal.a(String.format("onRewardedVideoFailedToLoad, reason: %s", new Object[]{ab.InternalError}));
            // q and p are cleared only on the last request in ay.k. An empty list skips this.
            if (tryToLoadAgain && !ay.k.isEmpty()) {
                bg videoRequest = ay.k.get(ay.k.size() - 1);
                videoRequest.q = false;
                videoRequest.p = false;
            }
            if (ay.i) {
                bd.a(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty list also triggers a new load here.
                            if (ay.k.isEmpty() || ay.k.get(ay.k.size() - 1).g()) {
                                ay.a(Appodeal.d_3);
                            }
                            // back off before the next automatic load
                            if (com.appodeal.ads.f.h.a().b().j() > 0.0d) {
                                ay.j_3 = (int) (((double) ay.j_3) * 1.2d);
                            } else {
                                ay.j_3 *= 2;
                            }
                            if (ay.j_3 >= 100000) {
                                ay.j_3 = 100000;
                            }
                        } catch (Exception e) {
                            Appodeal.a(e);
                        }
                    }
                }, ay.j_3);
            }
            ay.b.onRewardedVideoFailedToLoad();
            ay.c.onNonSkippableVideoFailedToLoad();
        } catch (Exception e) {
            Appodeal.a(e);
        }
    }

    public void b(int id, int count, bf loadedAd) {
        a(id, count, loadedAd, ab.NoFill);
    }

    /**
     * Load handler. It has the same current-request and not-shown guards as the failure path.
     */
    public void a(int id, int count, bf loadedAd, boolean precache) {
        try {
            final bg request = ay.k.get(id);
            if (id == ay.d_3 && !request.g) {
                // Unlike the failure path, u=-2 counts as unset here, so a load may follow the -2
                // signal.
                if (request.u == -1 || request.u == -2 || count < request.u) {
                    request.u = count;
                    // With v set, w records the config id. Ads that are not e.ac, not precache and
                    // not from H stop here, after u is updated.
                    if (request.v) {
                        request.w = request.l.getString("id");
                        if (!(loadedAd instanceof com.appodeal.ads.e.ac) && !precache && (request.H == null || request.H != request.l)) {
                            return;
                        }
                    }
                    // All following work runs only until stats have been sent for this request.
                    if (!request.t) {
                        if (request.l.has("ecpm")) {
                            request.C = request.l.getDouble("ecpm");
                        }
                        Appodeal.a(String.format(Locale.ENGLISH, "%s onRewardedVideoLoaded, eCPM: %.2f, precache: %s", new Object[]{bd.c(loadedAd.b()), Double.valueOf(request.C), Boolean.valueOf(loadedAd.a())}));
                        // Precache loads set r and regular loads set q. Both may end up true.
                        if (loadedAd.a()) {
                            request.r = true;
                        } else {
                            request.q = true;
                        }
                        if (request.l.optBoolean("offer")) {
                            request.v = true;
                        }
                        request.o = loadedAd.b();
                        // e.ac ads flag A.c(). Other ads record their config id in n, which stats
                        // and events send as the network id.
                        if (loadedAd instanceof com.appodeal.ads.e.ac) {
                            if (request.A != null && request.A.c() != null) {
                                request.A.c().a(true);
                            }
                        } else {
                            request.n = request.l.getString("id");
                        }
                        request.I = loadedAd;
                        // H is cleared once the config it named has loaded.
                        if (request.H == request.l) {
                            request.H = null;
                        }
                        if (!loadedAd.a() || request.f()) {
                            request.p = false;
                        }
                        boolean canLoadNext;
                        loadedAd.j();
                        boolean finished = request.f();
                        // Further loading needs a non-debug request, a non-empty a and f() false.
                        if (request.b() || request.a.isEmpty()) {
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
                        if (request.a.size() > 0 && request.a.get(0) == request.H) {
                            pendingOfferFirst = true;
                        } else {
                            pendingOfferFirst = false;
                        }
                        boolean loadNextNow;
                        if (canLoadNext && (pendingOfferFirst || loadedAd.a())) {
                            loadNextNow = true;
                        } else {
                            loadNextNow = false;
                        }
                        boolean requestByEcpm;
                        // The ecpm request is used only when nothing loads next, no offer is
                        // active, it has not failed before (y) and z allows it.
                        if (!loadNextNow && !request.v && !request.y && request.z) {
                            requestByEcpm = true;
                        } else {
                            requestByEcpm = false;
                        }
                        boolean bidInfoDisabled = j.g || com.appodeal.ads.f.h.a().b().b(128);
                        if (!bidInfoDisabled) {
                            if (requestByEcpm) {
                                try {
                                    ay.a(id, Double.valueOf(request.l.getDouble("ecpm")));
                                } catch (Exception e) {
                                    Appodeal.a(e);
                                    // Setting y keeps later loads off the ecpm path after it
                                    // throws.
                                    request.y = true;
                                }
                            } else {
                                com.appodeal.ads.d.h adInfo = null;
                                // Stats are sent only when nothing loads next and no H is pending.
                                if (!loadNextNow && request.H == null) {
                                    if (Appodeal.h_3 != null) {
                                        Appodeal.h_3.a(128, loadedAd.b(), true);
                                    }
                                    if (request.A != null) {
                                        adInfo = request.A.c();
                                    }
                                    a(id, adInfo);
                                }
                                // The loaded callback fires at most once per request (f). A
                                // precache ad fires it only when ay.h_3 is set.
                                if ((!loadedAd.a() || ay.h_3) && !request.f) {
                                    request.f = true;
                                    ay.b.onRewardedVideoLoaded(loadedAd.a());
                                    ay.c.onNonSkippableVideoLoaded(loadedAd.a());
                                }
                            }
                        } else {
                            if ((request.H == null && !loadedAd.a()) || finished) {
                                if (Appodeal.h_3 != null) {
                                    Appodeal.h_3.a(128, loadedAd.b(), true);
                                }
                                a(id);
                            } else if (Appodeal.h_3 != null) {
                                Appodeal.h_3.a(128, loadedAd.b(), request.r);
                            }
                            if ((!loadedAd.a() || ay.h_3) && !request.f) {
                                request.f = true;
                                ay.b.onRewardedVideoLoaded(loadedAd.a());
                                ay.c.onNonSkippableVideoLoaded(loadedAd.a());
                            }
                        }
                        if (Appodeal.e_3 != null) {
                            Appodeal.e_3.finish();
                            Appodeal.e_3.overridePendingTransition(0, 0);
                            Appodeal.e_3 = null;
                        }
                        // Also continues when v is set, which loadNextNow does not consider.
                        if (canLoadNext && (request.v || pendingOfferFirst || loadedAd.a())) {
                            ay.b(id);
                        }
                        // Once f() reports the request finished, the loaded ad is reported and
                        // ay.a runs with c_4 and l.
                        if (finished) {
                            if (Appodeal.h_3 != null) {
                                if (request.q) {
                                    Appodeal.h_3.a(128, request.I.b(), request.q);
                                } else if (request.r) {
                                    Appodeal.h_3.a(128, loadedAd.b(), request.r);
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
            Appodeal.a(e);
            a(true);
        }
    }

    /**
     * Show handler. g limits it to the first call per request, and each show gets a fresh UUID in
     * J.
     */
    public void a(int id, bf loadedAd) {
        try {
            bg request = ay.k.get(id);
            if (!request.g) {
                request.g = true;
                com.appodeal.ads.utils.y.a(128);
                if (Appodeal.h_3 != null) {
                    Appodeal.h_3.a(128, loadedAd.b());
                }
                Appodeal.a(String.format(Locale.ENGLISH, "%s onRewardedVideoShown, eCPM: %.2f, precache: %s", new Object[]{bd.c(loadedAd.b()), Double.valueOf(request.C), Boolean.valueOf(loadedAd.a())}));
                com.appodeal.ads.d.h adInfo = null;
                if (!j.g && request.A != null) {
                    adInfo = request.A.c();
                    // Stats are sent here if no load event sent them earlier.
                    if (!request.t) {
                        a(id, adInfo);
                    }
                }
                loadedAd.c().h(true);
                request.q = false;
                request.J = UUID.randomUUID().toString();
                loadedAd.a(ay.l.b());
                request.a(true);
                com.appodeal.ads.utils.n.a("rewarded_video", Appodeal.d_3);
                new aa.c(Appodeal.d_3, id, "show")
                        .a(ay.l).a(new com.appodeal.ads.utils.ad())
                        .a(request.n).b(request.m).c(request.w)
                        .e((request.v && request.w == null) ? request.D : null)
                        .a(adInfo)
                        .a(request.i()).d("rewarded_video")
                        .a(request.B)
                        .a(com.appodeal.ads.f.h.a().b().j())
                        .a(request.E).a().a();
                if (ay.r != null) {
                    ay.r.d(request.o);
                    // When adInfo.e() is true, adInfo.d() replaces n as the reported network id.
                    if (adInfo != null && adInfo.e()) {
                        ay.r.a(adInfo.d());
                    } else {
                        ay.r.a(request.n);
                    }
                    String creativeId = loadedAd.d();
                    if (creativeId != null) {
                        ay.r.c(creativeId);
                    }
                    ay.r.a(System.currentTimeMillis());
                }

                if (loadedAd.h()) {
                    String creativeId = loadedAd.d();
                    if (creativeId != null) {
                        if (adInfo != null && adInfo.e()) {
                            new com.appodeal.ads.utils.b_2(Appodeal.d_3, request.m, adInfo.d(), request.o, creativeId, 128).a();
                        } else {
                            new com.appodeal.ads.utils.b_2(Appodeal.d_3, request.m, request.n, request.o, creativeId, 128).a();
                        }
                    }
                }

                if (loadedAd.g()) {
                    b impressionData = loadedAd.a(loadedAd.b(), id, true);
                    if (impressionData != null) {
                        new e(impressionData);
                    }
                }

                // After a show, non-debug requests start a new load when the newest request is
                // missing or reports g().
                if (!request.b() && ay.i) {
                    bg request2 = ay.c();
                    if (request2 == null || request2.g()) {
                        ay.a(Appodeal.d_3);
                    }
                }
                ay.b.onRewardedVideoShown();
                ay.c.onNonSkippableVideoShown();
            }
        } catch (Exception e) {
            Appodeal.a(e);
        }
    }

    /**
     * Click handler. Only the first click sends the event, and later clicks call the callback
     * directly with id.
     */
    public void a(int id, bf loadedAd, aa.a callback) {
        try {
            bg request = ay.k.get(id);
            if (!request.h) {
                request.h = true;
                if (Appodeal.h_3 != null) {
                    Appodeal.h_3.b(128, loadedAd.b());
                }
                Appodeal.a(String.format(Locale.ENGLISH, "%s onRewardedVideoClicked, eCPM: %.2f, precache: %s", new Object[]{bd.c(loadedAd.b()), Double.valueOf(request.C), Boolean.valueOf(loadedAd.a())}));

                if (ay.r != null) {
                    ay.r.b(System.currentTimeMillis());
                }

                com.appodeal.ads.d.h adInfo = null;
                // adInfo is attached only for e.ac ads.
                if (!j.g && (loadedAd instanceof com.appodeal.ads.e.ac) && request.A != null) {
                    adInfo = request.A.c();
                }

                com.appodeal.ads.utils.n.b("rewarded_video", Appodeal.d_3);
                new aa.c(Appodeal.d_3, id, "click")
                        .a(ay.l).a(callback).a(request.n)
                        .b(request.m).c(request.w).a(adInfo)
                        .a(request.i()).d("rewarded_video")
                        .a(request.B).a(request.E).a().a();
                loadedAd.k();
            } else if (callback != null) {
                callback.a(id);
            }
        } catch (Exception e) {
            Appodeal.a(e);
        }
    }

    public void c(int id, bf loadedAd) {
        a(id, loadedAd, null);
    }

    /**
     * Finish handler, run at most once per request via i. The close callback later reports i.
     */
    public void b(int id, bf loadedAd) {
        try {
            bg request = ay.k.get(id);
            if (!request.i) {
                request.i = true;
                Appodeal.a(String.format(Locale.ENGLISH, "%s onRewardedVideoFinished, eCPM: %.2f, precache: %s", new Object[]{bd.c(loadedAd.b()), Double.valueOf(request.C), Boolean.valueOf(loadedAd.a())}));
                com.appodeal.ads.d.h adInfo = null;
                if (!j.g && (loadedAd instanceof com.appodeal.ads.e.ac) && request.A != null) {
                    adInfo = request.A.c();
                }
                loadedAd.l();

                com.appodeal.ads.utils.n.c("rewarded_video", Appodeal.d_3);
                new aa.c(Appodeal.d_3, id, "finish")
                        .a(ay.l).a(request.n).b(request.m).c(request.w)
                        .a(adInfo).a(request.i()).d("rewarded_video")
                        .a(request.B).a(request.E).a().a();
                if (ay.n != null) {
                    new com.appodeal.ads.utils.v(Appodeal.d_3, id);
                }
                ay.b.onRewardedVideoFinished(ay.d(), ay.e());
                ay.c.onNonSkippableVideoFinished();
            }
        } catch (Exception e) {
            Appodeal.a(e);
        }
    }

    public void d(int id, bf loadedAd) {
        try {
            // An id of -1 is ignored. j limits closing to once, and e.h ads are skipped.
            if (id != -1) {
                bg request = ay.k.get(id);
                if (!request.j && !(loadedAd instanceof com.appodeal.ads.e.h)) {
                    request.j = true;
                    AudioManager manager = (AudioManager) Appodeal.d_3.getSystemService("audio");
                    // Stream 3 is STREAM_MUSIC. When j.c is set and the stream is muted, it is
                    // restored to j.d unless j.d is -1.
                    if (j.c && manager.getStreamVolume(3) == 0 && j.d != -1) {
                        manager.setStreamVolume(3, j.d, 0);
                    }
                    loadedAd.c().h(false);
                    // If the next request has a pending H, the last entry of a is dropped and H
                    // moves to the front.
                    if (id + 1 < ay.k.size() && ay.k.get(id + 1).H != null) {
                        ay.k.get(id + 1).a.remove(ay.k.get(id + 1).a.size() - 1);
                        ay.k.get(id + 1).a.add(0, ay.k.get(id + 1).H);

                        double newPendingECPM = ay.k.get(id + 1).H.optDouble("ecpm", 0.0d);
                        // With H as the only entry, it loads at once. Otherwise a loaded next
                        // request reloads only if H pays more: C=2.0 vs H ecpm 3.5 reloads, C=4.0
                        // sends stats instead.
                        if (ay.k.get(id + 1).a.size() != 1) {
                            if (!ay.k.get(id + 1).q
                                    || !(ay.k.get(id + 1).C < newPendingECPM)) {
                                if (ay.k.get(id + 1).q) {
                                    com.appodeal.ads.d.h adInfo;
                                    if (ay.k.get(id + 1).A != null) {
                                        adInfo = ay.k.get(id + 1).A.c();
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
                    Appodeal.a(String.format(Locale.ENGLISH, "%s onRewardedVideoClosed, eCPM: %.2f, precache: %s", new Object[]{bd.c(loadedAd.b()), Double.valueOf(request.C), Boolean.valueOf(loadedAd.a())}));
                    ay.b.onRewardedVideoClosed(request.i);
                    ay.c.onNonSkippableVideoClosed(request.i);
                    Appodeal.c();
                }
            }
        } catch (Exception e) {
            Appodeal.a(e);
        }
    }
}
