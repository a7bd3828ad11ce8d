/*
 * Exercises the rewarded half end to end: loading through the waterfall, precache and bid;
 * failures with timed retries and load timeouts; and the show, click, finish and close events with
 * their server posts and app callbacks. Each test sets a reply, starts RewardedVideoQueue.load or
 * the show helper, then waits on recorded calls or received events. Rewarded and non-skippable
 * callbacks are checked side by side, because both sets are notified for the same ad.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Rewarded video through RewardedVideoQueue and its handler, with the non-skippable callbacks. */
public class RewardedVideoTest extends AdTestBase {
    /**
     * The loaded callback for a waterfall ad; the precache tests expect the argument to be true
     * when the precache ad loaded instead.
     */
    private static final String LOADED = "onRewardedVideoLoaded [false]";
    private static final String FAILED = "onRewardedVideoFailedToLoad";

    /** Loads the reply's ad, shows it on placement 3 and launches its activity. */
    private VideoActivity show(String reply) throws Exception {
        // The helper waits for LOADED, so it suits replies whose waterfall ad loads, not replies
        // where only a precache ad fills.
        reply("rewarded_video", reply);
        RewardedVideoQueue.load(app);
        await(() -> calls.contains(LOADED));
        // Placement 3 is what the show event is later expected to carry.
        RewardedVideoQueue.show(app, new Placement(3));
        // The show must have started VideoActivity, or openVideo would have no intent to launch.
        return openVideo();
    }

    @Test
    public void loadNotifiesBothCallbacksOnceAndSendsStats() throws Exception {
        reply("rewarded_video", "{ads: [{id: a, status: stub}, {id: b, status: stub}]}");
        // Set to a value other than the default, so the last assert shows that a successful load
        // resets the delay to 5000.
        RewardedVideoQueue.retryDelay = 10000;
        RewardedVideoQueue.load(app);
        await(() -> calls.contains("onNonSkippableVideoLoaded [false]"));
        // settle gives any duplicate notification time to arrive before the counts are checked.
        settle();
        assertEquals(1, count(LOADED));
        assertEquals(1, count("onNonSkippableVideoLoaded [false]"));
        // Only a was requested: loading stopped at the first fill, so b was never handed to a
        // network.
        assertEquals("[\"a\"]", stats(events("stats", 1).get(0)).getJSONArray("requests").toString());
        assertEquals(5000, RewardedVideoQueue.retryDelay);
    }

    @Test
    public void failedEntryGivesWayToTheNext() throws Exception {
        // The entry with fill: false is expected to fail, which leaves b as the loaded entry.
        reply("rewarded_video", "{ads: [{id: a, status: stub, fill: false}, {id: b, status: stub}]}");
        RewardedVideoQueue.load(app);
        await(() -> calls.contains(LOADED));
        assertEquals("b", RewardedVideoQueue.requests.get(0).loadedId);
    }

    @Test
    public void lateFailureWithoutAnAdAdvancesTheWaterfall() throws Exception {
        reply("rewarded_video", "{offer: {id: p, status: stub}, ads: [{id: a, status: stub}, {id: b, status: stub}, {id: c, status: stub}]}");
        RewardedVideoQueue.load(app);
        await(() -> calls.contains(LOADED));
        // A failure for position 1 arrives after the request has already loaded. The test expects
        // the waterfall to move on to b without telling the app of a failure.
        RewardedVideoQueue.handler.onFailedToLoad(0, 1);
        await(() -> RewardedVideoQueue.requests.get(0).requestedIds.contains("b"));
        assertFalse(calls.contains(FAILED));
    }

    @Test
    public void allFailingRetriesWithGrowingCappedDelay() throws Exception {
        reply("rewarded_video", "{ads: [{id: a, status: stub, fill: false}]}");
        RewardedVideoQueue.load(app);
        await(() -> calls.contains("onNonSkippableVideoFailedToLoad") && calls.contains(FAILED));
        // The stats event for the failed round reports success false.
        assertFalse(stats(events("stats", 1).get(0)).getBoolean("success"));
        // The reply is replaced before the retry fires, so later rounds read the new reply, which
        // still fails.
        reply("rewarded_video", "{price_floor: 1, ads: [{id: a, status: stub, fill: false}]}");
        // Jumping the clock by the current delay fires the scheduled retry. It asks the server
        // again and fails again.
        idleFor(5000);
        await(() -> count(FAILED) == 2);
        // After the first retry the delay is expected to grow from 5000 to 10000, then to 12000
        // after the next.
        assertEquals(10000, RewardedVideoQueue.retryDelay);
        idleFor(10000);
        await(() -> count(FAILED) == 3);
        assertEquals(12000, RewardedVideoQueue.retryDelay);
        // A large delay set directly tests the upper end of the growth. From 90000, the next
        // failure is expected to leave 100000.
        RewardedVideoQueue.retryDelay = 90000;
        idleFor(12000);
        await(() -> count(FAILED) == 4);
        assertEquals(100000, RewardedVideoQueue.retryDelay);
    }

    @Test
    public void silentEntryTimesOut() throws Exception {
        // timeout: 1000 replaces the 35000 default, and the entry's delay of 90000 keeps it from
        // answering within that second.
        reply("rewarded_video", "{ads: [{id: a, status: stub, timeout: 1000, delay: 90000}]}");
        RewardedVideoQueue.load(app);
        await(() -> RewardedVideoQueue.requests.get(0).requestedIds.size() == 1);
        // Jumping 1000 ms fires the runnable VideoAd.load scheduled, which reports TimeoutError
        // for the silent entry.
        idleFor(1000);
        await(() -> calls.contains(FAILED));
        // The event listener gets ad type 128, the network name, the precache flag and the error's
        // code.
        assertTrue(calls.contains("onFailedToLoad [128, stub, false, " + LoadError.TimeoutError.getCode() + "]"));
    }

    @Test
    public void precacheLoadsFirstAndOutlivesAFailedWaterfall() throws Exception {
        // The precache entry p fills while the waterfall's a fails. No failure is reported to the
        // app, because a precache ad is available.
        reply("rewarded_video", "{precache: [{id: p, status: stub}], ads: [{id: a, status: stub, fill: false}]}");
        RewardedVideoQueue.load(app);
        await(() -> calls.contains("onRewardedVideoLoaded [true]"));
        assertEquals("[p]", RewardedVideoQueue.requests.get(0).precacheRequestedIds.toString());
        assertEquals("[a]", RewardedVideoQueue.requests.get(0).requestedIds.toString());
        assertFalse(calls.contains(FAILED));
        // Pins the next "get" to exactly 30000 ms: none has gone out by 29999, and a second
        // follows one millisecond later.
        idleFor(29999);
        assertEquals(1, server.received("get").size());
        idleFor(1);
        events("get", 2);
    }

    @Test
    public void precacheLoadNotifiesOnlyWithPrecacheCallbacks() throws Exception {
        // Both lists fill. With precacheCallbacks false, only the waterfall ad notifies the app.
        reply("rewarded_video", "{precache: [{id: p, status: stub}], ads: [{id: a, status: stub}]}");
        RewardedVideoQueue.load(app);
        await(() -> calls.contains(LOADED));
        assertFalse(calls.contains("onRewardedVideoLoaded [true]"));
        // Once precacheCallbacks is set, the next load reports the precache ad as well.
        RewardedVideoQueue.precacheCallbacks = true;
        RewardedVideoQueue.load(app);
        await(() -> calls.contains("onRewardedVideoLoaded [true]"));
    }

    @Test
    public void showSendsEventsAndStartsTheNextLoad() throws Exception {
        // creative_id, impression and tracking are set, so impression and tracking events go out
        // in addition to show.
        show("{session_id: s1, ads: [{id: a, status: stub, creative_id: c1, impression: true, tracking: true}]}");
        JSONObject show = events("show", 1).get(0);
        // The show event's data is the loaded entry's id, and its load_info type comes from
        // setAvailable(true).
        assertEquals("a", show.getString("data"));
        assertEquals(3, show.getInt("placement"));
        assertEquals("rewarded_video", show.getJSONObject("load_info").getString("type"));
        assertEquals("c1", events("impression", 1).get(0).getString("creative_id"));
        assertEquals("a", events("tracking", 1).get(0).getString("id"));
        await(() -> calls.contains("onRewardedVideoShown") && calls.contains("onNonSkippableVideoShown"));
        // showId is set at show time, and lastShown records the shown entry's id.
        assertNotNull(RewardedVideoQueue.requests.get(0).showId);
        assertEquals("a", RewardedVideoQueue.lastShown.id);
        // A second "get" shows that showing starts the next load.
        events("get", 2);
    }

    @Test
    public void onlyTheFirstTapIsAClick() throws Exception {
        VideoActivity video = show("{ads: [{id: a, status: stub}]}");
        tap(video);
        // Two taps produce one click post, because only the first click is sent to the server.
        tap(video);
        events("click", 1);
        settle();
        assertEquals(1, server.received("click").size());
        List<Integer> answered = new ArrayList<Integer>();
        // Calling onClicked directly with a callback still answers the callback with request id 0.
        RewardedVideoQueue.handler.onClicked(0, RewardedVideoQueue.requests.get(0).loadedAd, (AdRequest.AdRequestCallback) answered::add);
        assertEquals("[0]", answered.toString());
    }

    @Test
    public void finishRewardsOnce() throws Exception {
        RewardedVideoQueue.userId = "user1";
        show("{reward: {amount: 10, currency: coins}, ads: [{id: a, status: stub}]}");
        // The reward post carries the user id set before the show.
        assertEquals("user1", events("reward", 1).get(0).getString("user_id"));
        events("finish", 1);
        await(() -> calls.contains("onNonSkippableVideoFinished"));
        // The rewarded finish callback receives the reply's amount as a double, together with its
        // currency.
        assertTrue(calls.contains("onRewardedVideoFinished [10.0, coins]"));
        // A second finish report for the same ad must not post a second finish event.
        RewardedVideoQueue.handler.onFinished(0, RewardedVideoQueue.requests.get(0).loadedAd);
        settle();
        assertEquals(1, server.received("finish").size());
    }

    @Test
    public void closeNotifiesOnceAndRestoresTheVolume() throws Exception {
        // With restoreVolume set, the music stream is muted while the video shows and set back to
        // 5 on close.
        RewardedVideoConfig.restoreVolume = true;
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VideoActivity video = show("{ads: [{id: a, status: stub}]}");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        video.onBackPressed();
        // The second back press must not notify the app again; each close callback is expected
        // exactly once.
        video.onBackPressed();
        await(() -> calls.contains("onNonSkippableVideoClosed [true]"));
        settle();
        assertEquals(1, count("onRewardedVideoClosed [true]"));
        assertEquals(1, count("onNonSkippableVideoClosed [true]"));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void closeLoadsTheNextRequestsPendingOfferWhenItPaysMore() throws Exception {
        // Both requests get this reply, whose offer p pays 5 against a's 2. The request started by
        // the show loads a, and on close its pending offer p is loaded, giving [a, p].
        VideoActivity video = show("{offer: {id: p, status: stub, ecpm: 5}, ads: [{id: a, status: stub, ecpm: 2}, {id: b, status: stub}, {id: c, status: stub}]}");
        // Closing only after the next request has loaded makes the offer replace an already loaded
        // ad.
        await(() -> RewardedVideoQueue.requests.size() == 2 && RewardedVideoQueue.requests.get(1).success);
        video.onBackPressed();
        await(() -> "p".equals(RewardedVideoQueue.requests.get(1).loadedId));
        assertEquals("[a, p]", RewardedVideoQueue.requests.get(1).requestedIds.toString());
    }

    @Test
    public void internalErrorFailsAndSchedulesALoad() throws Exception {
        // With no request in the list, retry takes the internal-error path: both failure callbacks
        // fire, then a load is scheduled 5000 ms later.
        RewardedVideoQueue.handler.retry();
        await(() -> calls.contains("onNonSkippableVideoFailedToLoad") && calls.contains(FAILED));
        idleFor(5000);
        events("get", 1);
    }

    @Test
    public void bidAdLoadsAndItsEventsCarryTheBid() throws Exception {
        // The bid carries adm, so RtbVideoAd fills at once. The stats and show events then carry
        // the bid as ad_info.
        show("{bid: {id: bid1, ecpm: 3, adm: '<VAST/>'}, ads: [{id: a, status: stub}]}");
        JSONObject adInfo = events("stats", 1).get(0).getJSONObject("ad_info");
        assertEquals("bid1", adInfo.getString("id"));
        // "loaded" was written into the bid JSON through AdInfo.setLoaded before the stats went
        // out.
        assertTrue(adInfo.getBoolean("loaded"));
        assertEquals("bid1", events("show", 1).get(0).getJSONObject("ad_info").getString("id"));
        assertEquals("bid1", RewardedVideoQueue.lastShown.id);
    }

    @Test
    public void rtbDisabledLoadsTheWaterfallAlone() throws Exception {
        // With RTB disabled, the bid is ignored: the stats have no ad_info and entry a is the one
        // loaded.
        RewardedVideoConfig.rtbDisabled = true;
        reply("rewarded_video", "{bid: {id: bid1, adm: '<VAST/>'}, ads: [{id: a, status: stub}]}");
        RewardedVideoQueue.load(app);
        await(() -> calls.contains(LOADED));
        assertFalse(events("stats", 1).get(0).has("ad_info"));
        assertEquals("a", RewardedVideoQueue.requests.get(0).loadedId);
    }

    @Test
    public void ecpmReloadTriesOnlyConfigsPayingMore() throws Exception {
        // With load_by_ecpm, after a (ecpm 2) loads, only configs that pay more are tried. b (1)
        // is skipped and c (3) loads, giving [a, c].
        reply("rewarded_video", "{load_by_ecpm: true, ads: [{id: a, status: stub, ecpm: 2}, {id: b, status: stub, ecpm: 1}, {id: c, status: stub, ecpm: 3}]}");
        RewardedVideoQueue.load(app);
        await(() -> "c".equals(RewardedVideoQueue.requests.get(0).loadedId));
        assertEquals("[a, c]", RewardedVideoQueue.requests.get(0).requestedIds.toString());
    }

    @Test
    public void nextLoadClearsEarlierRequestsOnceTheirStatsWentOut() throws Exception {
        reply("rewarded_video", "{ads: [{id: a, status: stub}]}");
        RewardedVideoQueue.load(app);
        await(() -> calls.contains(LOADED));
        // Checked without waiting, so the earlier request must be cleared synchronously inside
        // load(), since its stats have already gone out.
        RewardedVideoQueue.load(app);
        assertTrue(RewardedVideoQueue.requests.get(0).cleared);
        assertNull(RewardedVideoQueue.requests.get(0).loadedAd);
    }
}
