/*
 * Drives skippable video end to end: each test writes the "video" reply that the stub ad server
 * returns, calls AdQueue.load or the show helper, waits for the callback strings gathered in
 * calls, then checks the events the server received and static state such as
 * InterstitialManager.retryDelay. Several tests call AdQueue.handler directly with a request index
 * and a response index to feed it late or repeated network answers. Virtual time is moved with
 * idleFor, so retry and timeout delays are checked to the millisecond.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Skippable video through AdQueue and SkippableVideoCallbackHandler. */
public class SkippableVideoTest extends AdTestBase {
    /**
     * The bracketed false marks a load that is not a precache; the precache tests look for the
     * same callback with true.
     */
    private static final String LOADED = "onInterstitialLoaded [false]";
    private static final String FAILED = "onInterstitialFailedToLoad";

    /** Loads the reply's ad, shows it on placement 3 and launches its activity. */
    private VideoActivity show(String reply) throws Exception {
        // The show is made only after LOADED has been seen, because a show made during loading
        // waits for the load to finish (see showWhileLoadingShowsOnceLoaded). The activity that
        // show starts is returned for taps and back presses.
        reply("video", reply);
        AdQueue.load(app);
        await(() -> calls.contains(LOADED));
        AdQueue.show(app, new Placement(3));
        return openVideo();
    }

    @Test
    public void loadNotifiesAndSendsStats() throws Exception {
        reply("video", "{ads: [{id: a, status: stub}, {id: b, status: stub}]}");
        // The delay is set to 7000 before the load so that the final assertion can show that a
        // successful load puts it back to 5000.
        InterstitialManager.retryDelay = 7000;
        AdQueue.load(app);
        await(() -> calls.contains(LOADED));
        JSONObject stats = stats(events("stats", 1).get(0));
        // Only "a" is listed because the first entry fills, so "b" is never requested.
        assertEquals("[\"a\"]", stats.getJSONArray("requests").toString());
        assertTrue(stats.getBoolean("success"));
        assertEquals(5000, InterstitialManager.retryDelay);
    }

    @Test
    public void failedEntryGivesWayToTheNextAndLaterPositionsAreDropped() throws Exception {
        // "a" gives no fill and "b" loads. The two failures that follow, for the loaded position
        // and for the one after it, leave the request successful and cause no FAILED callback.
        reply("video", "{ads: [{id: a, status: stub, fill: false}, {id: b, status: stub}]}");
        AdQueue.load(app);
        await(() -> calls.contains(LOADED));
        VideoRequest request = AdQueue.requests.get(0);
        assertEquals("b", request.loadedId);
        AdQueue.handler.handleLoadFailure(0, request.responseIndex, request.loadedAd, LoadError.NoFill);
        AdQueue.handler.handleLoadFailure(0, request.responseIndex + 1, request.loadedAd, LoadError.NoFill);
        assertTrue(request.success);
        assertFalse(calls.contains(FAILED));
    }

    @Test
    public void lateFailuresAfterALoadAreFailuresThatAdvanceTheWaterfall() throws Exception {
        // "a" loads at index 0. A failure at index 1 makes the waterfall go on to "b" without
        // FAILED, but a failure that carries the loaded ad clears success and reports
        // InternalError.
        reply("video", "{offer: {id: p, status: stub}, ads: [{id: a, status: stub}, {id: b, status: stub}, {id: c, status: stub}]}");
        AdQueue.load(app);
        await(() -> calls.contains(LOADED));
        VideoRequest request = AdQueue.requests.get(0);
        AdQueue.handler.onFailedToLoad(0, 1);
        await(() -> request.requestedIds.contains("b"));
        assertFalse(calls.contains(FAILED));
        AdQueue.handler.onFailedToLoadWithAd(0, 0, request.loadedAd);
        assertFalse(request.success);
        assertTrue(calls.contains("onFailedToLoad [3, stub, false, " + LoadError.InternalError.getCode() + "]"));
    }

    @Test
    public void allFailingRetriesWithGrowingCappedDelay() throws Exception {
        // Both entries give no fill, so stats list ["a","b"] with success false. The reply is then
        // swapped so that every retry fails as well.
        reply("video", "{ads: [{id: a, status: stub, fill: false}, {id: b, status: stub, fill: false}]}");
        AdQueue.load(app);
        await(() -> calls.contains(FAILED));
        JSONObject stats = stats(events("stats", 1).get(0));
        assertEquals("[\"a\",\"b\"]", stats.getJSONArray("requests").toString());
        assertFalse(stats.getBoolean("success"));
        reply("video", "{price_floor: 1, ads: [{id: a, status: stub, fill: false}]}");
        // The first retry comes exactly 5000 ms after the failure: 4999 ms leave one "get" and the
        // next 1 ms brings the second.
        idleFor(4999);
        assertEquals(1, server.received("get").size());
        idleFor(1);
        await(() -> count(FAILED) == 2);
        // The delays seen are 5000, then 7000, then 7700 (7000 × 1.1). Starting from 95000, the
        // next delay would be 104500, and the assertion shows it capped at 100000.
        assertEquals(7000, InterstitialManager.retryDelay);
        idleFor(7000);
        await(() -> count(FAILED) == 3);
        assertEquals(7700, InterstitialManager.retryDelay);
        InterstitialManager.retryDelay = 95000;
        idleFor(7700);
        await(() -> count(FAILED) == 4);
        assertEquals(100000, InterstitialManager.retryDelay);
    }

    @Test
    public void silentEntriesTimeOut() throws Exception {
        // "a" times out after its own 1000 ms and is reported with TimeoutError while "b" is
        // requested. "b" gives no timeout and never answers, so the whole load fails exactly 35000
        // ms after "b" was requested (34999 ms is not enough).
        reply("video", "{ads: [{id: a, status: stub, timeout: 1000, delay: 90000}, {id: b, status: stub, delay: 90000}]}");
        AdQueue.load(app);
        await(() -> AdQueue.requests.get(0).requestedIds.size() == 1);
        idleFor(1000);
        assertEquals(2, AdQueue.requests.get(0).requestedIds.size());
        assertTrue(calls.contains("onFailedToLoad [3, stub, false, " + LoadError.TimeoutError.getCode() + "]"));
        idleFor(34999);
        assertFalse(calls.contains(FAILED));
        idleFor(1);
        assertTrue(calls.contains(FAILED));
    }

    @Test
    public void precacheLoadsFirstAndNotifiesOnlyWithPrecacheCallbacks() throws Exception {
        // The precache entry "p" is requested before the waterfall's "a". Its success raises the
        // true callback only after precacheCallbacks is set and a second load is made.
        reply("video", "{precache: [{id: p, status: stub}], ads: [{id: a, status: stub}]}");
        AdQueue.load(app);
        await(() -> calls.contains(LOADED));
        assertEquals("[p]", AdQueue.requests.get(0).precacheRequestedIds.toString());
        assertEquals("[a]", AdQueue.requests.get(0).requestedIds.toString());
        assertFalse(calls.contains("onInterstitialLoaded [true]"));
        AdQueue.precacheCallbacks = true;
        AdQueue.load(app);
        await(() -> calls.contains("onInterstitialLoaded [true]"));
    }

    @Test
    public void precacheSuccessOutlivesFailedWaterfallAndRetriesAfter30s() throws Exception {
        // A loaded precache ad keeps the failed waterfall from raising FAILED. The next "get"
        // still comes, 30000 ms later rather than after the 5000 ms retry delay.
        reply("video", "{precache: [{id: p, status: stub}], ads: [{id: a, status: stub, fill: false}]}");
        AdQueue.load(app);
        await(() -> calls.contains("onInterstitialLoaded [true]"));
        assertFalse(calls.contains(FAILED));
        idleFor(29999);
        assertEquals(1, server.received("get").size());
        idleFor(1);
        events("get", 2);
    }

    @Test
    public void showSendsEventsAndStartsTheNextLoad() throws Exception {
        // The show event carries the reply's session_id and segment, placement 3 and load_info
        // type "video". Impression and tracking events appear because the stub ad's config enables
        // them. The second "get" is the next load, started by the show.
        show("{session_id: s1, segment: 7, ads: [{id: a, status: stub, creative_id: c1, impression: true, tracking: true}]}");
        JSONObject show = events("show", 1).get(0);
        assertEquals("a", show.getString("data"));
        assertEquals("s1", show.getString("session_id"));
        assertEquals(7, show.getLong("segment"));
        assertEquals(3, show.getInt("placement"));
        assertEquals("video", show.getJSONObject("load_info").getString("type"));
        assertEquals("c1", events("impression", 1).get(0).getString("creative_id"));
        assertEquals("a", events("tracking", 1).get(0).getString("id"));
        assertTrue(calls.contains("onInterstitialShown"));
        assertEquals("a", AdQueue.lastShown.id);
        assertEquals("c1", AdQueue.lastShown.creativeId);
        events("get", 2);
    }

    @Test
    public void showWhileLoadingShowsOnceLoaded() throws Exception {
        reply("video", "{ads: [{id: a, status: stub}]}");
        AdQueue.load(app);
        AdQueue.show(app, AdQueue.placement);
        // Nothing starts until the load finishes; the queued show then opens the activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        await(() -> calls.contains(LOADED));
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyTheFirstTapIsAClick() throws Exception {
        VideoActivity video = show("{ads: [{id: a, status: stub}]}");
        // Two taps give one click event and one clicked callback. settle() lets any pending send
        // arrive before the count.
        tap(video);
        tap(video);
        events("click", 1);
        settle();
        assertEquals(1, server.received("click").size());
        assertEquals(1, count("onInterstitialClicked"));
        List<Integer> answered = new ArrayList<Integer>();
        // A further onClicked for the same ad still answers its callback, with 0.
        AdQueue.handler.onClicked(0, AdQueue.requests.get(0).loadedAd, answered::add);
        assertEquals("[0]", answered.toString());
    }

    @Test
    public void finishIsSentOncePerRequest() throws Exception {
        show("{ads: [{id: a, status: stub}]}");
        events("finish", 1);
        // A second finish for the same ad sends no second "finish" event.
        AdQueue.handler.onFinished(0, AdQueue.requests.get(0).loadedAd);
        settle();
        assertEquals(1, server.received("finish").size());
    }

    @Test
    public void closeNotifiesOnceAndRestoresTheVolume() throws Exception {
        // While the ad shows, the music stream is at 0. The second back press adds no second
        // close, and on close the volume goes back to the 5 set before.
        AdConfig.restoreVolume = true;
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VideoActivity video = show("{ads: [{id: a, status: stub}]}");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        video.onBackPressed();
        video.onBackPressed();
        assertEquals(1, count("onInterstitialClosed"));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(Appodeal.showing);
    }

    @Test
    public void closeLoadsTheNextRequestsPendingOfferWhenItPaysMore() throws Exception {
        // The offer "p" (ecpm 5) pays more than "a" (ecpm 2). The test waits until the next
        // request has loaded. The close then makes that request load "p" as well, after its "a",
        // leaving a waterfall of size 1.
        VideoActivity video = show("{offer: {id: p, status: stub, ecpm: 5}, ads: [{id: a, status: stub, ecpm: 2}, {id: b, status: stub}, {id: c, status: stub}]}");
        await(() -> AdQueue.requests.size() == 2 && AdQueue.requests.get(1).success);
        video.onBackPressed();
        await(() -> "p".equals(AdQueue.requests.get(1).loadedId));
        assertEquals("[a, p]", AdQueue.requests.get(1).requestedIds.toString());
        assertEquals(1, AdQueue.requests.get(1).waterfall.size());
    }

    @Test
    public void exceptionInAHandlerFailsAndRetries() throws Exception {
        // A null ad makes the success handler fail; this becomes a FAILED callback, and the retry
        // 5000 ms later gives the first "get".
        AdQueue.handler.handleLoadSuccess(0, 0, null, false);
        assertTrue(calls.contains(FAILED));
        idleFor(5000);
        events("get", 1);
    }

    @Test
    public void bidAdLoadsAndItsEventsCarryTheBid() throws Exception {
        // The bid's id "bid1" goes into the ad_info of the stats, show and click events and into
        // lastShown, and it loads through the "rtbvast" network.
        VideoActivity video = show("{bid: {id: bid1, ecpm: 3, adm: '<VAST/>'}, ads: [{id: a, status: stub}]}");
        JSONObject adInfo = events("stats", 1).get(0).getJSONObject("ad_info");
        assertEquals("bid1", adInfo.getString("id"));
        assertTrue(adInfo.getBoolean("loaded"));
        assertEquals("rtbvast", AdQueue.requests.get(0).loadedNetwork);
        assertEquals("bid1", events("show", 1).get(0).getJSONObject("ad_info").getString("id"));
        assertEquals("bid1", AdQueue.lastShown.id);
        tap(video);
        assertEquals("bid1", events("click", 1).get(0).getJSONObject("ad_info").getString("id"));
    }

    @Test
    public void rtbDisabledByTheReplyLoadsTheWaterfallAlone() throws Exception {
        // With rtb_disabled in the reply, the bid is skipped. The waterfall's "a" loads, and the
        // stats carry no ad_info.
        reply("video", "{rtb_disabled: [2], bid: {id: bid1, adm: '<VAST/>'}, ads: [{id: a, status: stub}]}");
        AdQueue.load(app);
        await(() -> calls.contains(LOADED));
        assertTrue(calls.contains("onLoaded [3, stub, true]"));
        assertFalse(events("stats", 1).get(0).has("ad_info"));
        assertEquals("a", AdQueue.requests.get(0).loadedId);
    }

    @Test
    public void ecpmReloadTriesOnlyConfigsPayingMore() throws Exception {
        // "a" (ecpm 2) loads first. The reload skips "b" (ecpm 1) and tries only "c" (ecpm 3),
        // which pays more, so the requests are [a, c].
        reply("video", "{load_by_ecpm: true, ads: [{id: a, status: stub, ecpm: 2}, {id: b, status: stub, ecpm: 1}, {id: c, status: stub, ecpm: 3}]}");
        AdQueue.load(app);
        await(() -> "c".equals(AdQueue.requests.get(0).loadedId));
        assertEquals("[a, c]", AdQueue.requests.get(0).requestedIds.toString());
    }
}
