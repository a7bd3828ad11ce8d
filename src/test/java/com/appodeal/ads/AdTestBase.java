/*
 * Base for Robolectric tests that drive the ad queues end to end. setUp writes a reply file,
 * starts the server on it, resets every static the library keeps between loads, and installs one
 * proxy as all app callbacks and event listeners. Tests change replies with reply(), advance the
 * main looper with await, settle and idleFor, and inspect results through two channels: events()
 * for what reached the server, and calls for what reached the app.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.appodeal.ads.settings.AppSettings;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubAdServer;

/**
 * Runs the library as an app does, against the stand-in server on loopback and the stand-in
 * network, and records every app callback and event-listener call as "method [args]".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /**
     * Synchronized because callbacks and the test's reads through count and contains may come from
     * different threads.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    StubAdServer server;
    File replies;
    Activity app;

    @Before
    public void setUp() throws Exception {
        replies = File.createTempFile("replies", ".json");
        // Written before the server is created, so the file already holds valid JSON when the
        // server is given it.
        reply("video", "{}");
        server = new StubAdServer(replies);
        AdConfig.serverUrl = server.url();
        // The queues and their settings are static. Without this reset, requests, indices, retry
        // delays and flags from an earlier test would carry into the next one.
        AdQueue.requests.clear();
        AdQueue.currentIndex = -1;
        AdQueue.precacheCallbacks = false;
        AdQueue.lastShown = null;
        InterstitialManager.autoCache = true;
        InterstitialManager.retryDelay = 5000;
        RewardedVideoQueue.requests.clear();
        RewardedVideoQueue.currentIndex = -1;
        RewardedVideoQueue.autoCache = true;
        RewardedVideoQueue.precacheCallbacks = false;
        RewardedVideoQueue.retryDelay = 5000;
        RewardedVideoQueue.userId = null;
        RewardedVideoQueue.lastShown = null;
        AdConfig.rtbDisabled = false;
        AdConfig.restoreVolume = false;
        RewardedVideoConfig.rtbDisabled = false;
        RewardedVideoConfig.restoreVolume = false;
        Appodeal.showing = false;
        AppSettings.getInstance().getConfig().update(new JSONObject());
        // One proxy implements all four interfaces, so every callback becomes a string in calls.
        // Example: onRewardedVideoLoaded(false) is recorded as "onRewardedVideoLoaded [false]",
        // and a call without arguments is just its name.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{InterstitialCallbacks.class, RewardedVideoCallbacks.class, NonSkippableVideoCallbacks.class, AdEventListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    // Returning null fits void methods only. A proxied method with a primitive
                    // return type would throw when invoked.
                    return null;
                });
        Appodeal.setInterstitialCallbacks((InterstitialCallbacks) recorder);
        Appodeal.setRewardedVideoCallbacks((RewardedVideoCallbacks) recorder);
        Appodeal.setNonSkippableVideoCallbacks((NonSkippableVideoCallbacks) recorder);
        Appodeal.eventListener = Appodeal.rewardedEventListener = (AdEventListener) recorder;
        // A started Activity stands in as the app's screen. The library starts VideoActivity from
        // it, and openVideo reads that launch back.
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sets the server's reply for the ad type; lenient JSON (unquoted names and strings). */
    void reply(String type, String json) throws Exception {
        // The whole file is rewritten with only this one type, so each call replaces the replies
        // for every other type as well.
        Files.write(replies.toPath(), new JSONObject().put(type, new JSONObject(json)).toString().getBytes("UTF-8"));
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms make the five seconds. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper a little while, for what should not happen to show. */
    static void settle() throws InterruptedException {
        // Ten rounds of 20 ms, about 200 ms of real time, drain the looper each round so that any
        // stray callback would have arrived.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) {
        // Advances the looper's clock without real waiting, so delayed tasks such as load timeouts
        // and scheduled reloads run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The bodies of the event, once the server has received at least count of them. */
    List<JSONObject> events(String event, int count) throws InterruptedException {
        // Returns every body received so far, which may be more than count. It fails after five
        // seconds if fewer arrived.
        await(() -> server.received(event).size() >= count);
        return server.received(event);
    }

    /** The stats that the stats event carries as its data. */
    static JSONObject stats(JSONObject event) throws Exception {
        // The "data" field holds the stats as a JSON string, so it is parsed a second time.
        return new JSONObject(event.getString("data"));
    }

    int count(String call) {
        // Counts exact matches only, so the argument list in the string must match as well.
        return Collections.frequency(calls, call);
    }

    /** Launches the VideoActivity the library started from the app. */
    VideoActivity openVideo() {
        // Consumes the next started intent, so each call launches the activity from a different
        // start.
        return Robolectric.buildActivity(VideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * The first child of the content view is the black view VideoActivity set as its content, so
     * performClick reaches its click listener.
     */
    static void tap(VideoActivity video) {
        ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }
}
