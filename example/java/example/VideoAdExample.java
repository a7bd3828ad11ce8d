/*
 * Runs one skippable and one rewarded video through the library under Robolectric, and every app
 * callback only prints what it receives. Settings go into the static config fields first, because
 * the queues read them while loading. Each ad is then loaded, and the main looper is pumped so the
 * server reply posted by AdRequest.post gets handled; after that the ad is shown and watched. The
 * two ads run one after the other, each show waiting for its own load, and the server stops only
 * after both.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appodeal.ads.AdConfig;
import com.appodeal.ads.AdQueue;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.NonSkippableVideoCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.VideoActivity;
import com.appodeal.ads.RewardedVideoQueue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubAdServer;

/**
 * An app that loads and shows a skippable and a rewarded video from the stand-in ad server and
 * network. Robolectric plays the device: the app only launches the activity the library starts,
 * taps it and presses back, and lets the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdExample {
    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer(new File("example/waterfall.json"));
        // Must be set before the first load, because AdRequest builds every event URL from this
        // field at post time.
        AdConfig.serverUrl = server.url();
        // Switches off automatic caching for skippable video, so only the example decides when
        // loads happen.
        InterstitialManager.autoCache = false;
        // With autoCache false, the rewarded handler neither schedules a delayed reload after a
        // failure nor starts a new load after a show, so RewardedVideoQueue.requests keeps only
        // the request made below.
        RewardedVideoQueue.autoCache = false;
        // A non-null userId makes the rewarded finish handler create a RewardSender for the
        // finished video.
        RewardedVideoQueue.userId = "example-user";
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            public void onInterstitialLoaded(boolean precache) {
                System.out.println("[app] interstitial loaded, precache " + precache);
            }

            public void onInterstitialFailedToLoad() {
                System.out.println("[app] interstitial failed to load");
            }

            public void onInterstitialShown() {
                System.out.println("[app] interstitial shown");
            }

            public void onInterstitialClicked() {
                System.out.println("[app] interstitial clicked");
            }

            public void onInterstitialClosed() {
                System.out.println("[app] interstitial closed");
            }
        });
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            public void onRewardedVideoLoaded(boolean precache) {
                System.out.println("[app] rewarded video loaded, precache " + precache);
            }

            public void onRewardedVideoFailedToLoad() {
                System.out.println("[app] rewarded video failed to load");
            }

            public void onRewardedVideoShown() {
                System.out.println("[app] rewarded video shown");
            }

            public void onRewardedVideoFinished(double amount, String currency) {
                System.out.println("[app] rewarded video finished, reward " + amount + " " + currency);
            }

            public void onRewardedVideoClosed(boolean finished) {
                System.out.println("[app] rewarded video closed, finished " + finished);
            }
        });
        // Appodeal wraps these in a NonSkippableVideoCallbackProxy, and the rewarded handler calls
        // it right after each rewarded callback, so the rewarded video prints both sets of lines.
        Appodeal.setNonSkippableVideoCallbacks(new NonSkippableVideoCallbacks() {
            public void onNonSkippableVideoLoaded(boolean precache) {
                System.out.println("[app] non-skippable video loaded, precache " + precache);
            }

            public void onNonSkippableVideoFailedToLoad() {
                System.out.println("[app] non-skippable video failed to load");
            }

            public void onNonSkippableVideoShown() {
                System.out.println("[app] non-skippable video shown");
            }

            public void onNonSkippableVideoFinished() {
                System.out.println("[app] non-skippable video finished");
            }

            public void onNonSkippableVideoClosed(boolean finished) {
                System.out.println("[app] non-skippable video closed, finished " + finished);
            }
        });
        // setup() takes the activity through create, start and resume, so it can serve as both the
        // load context and the activity that shows start from.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        // The "get" request goes out on a background thread and its reply is posted to the main
        // looper, so nothing is handled until runLooper idles it.
        AdQueue.load(app);
        runLooper();
        // If the request were still loading here, show would only set showWhenLoaded; the looper
        // run before it gives the load time to finish.
        AdQueue.show(app, AdQueue.placement);
        watch(app);

        RewardedVideoQueue.load(app);
        runLooper();
        RewardedVideoQueue.show(app, RewardedVideoQueue.placement);
        watch(app);
        // The server stays up until both videos and the events they post are done.
        server.stop();
    }

    /** Opens the video the library started, taps it once and presses back. */
    private static void watch(Activity app) throws InterruptedException {
        // getNextStartedActivity takes the next intent the library started from app off
        // Robolectric's queue, so the second call picks up the rewarded video's activity rather
        // than the first one again. Building from that intent hands VideoActivity its extras.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((android.view.ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0).performClick();
        video.onBackPressed();
        runLooper();
    }

    /** Lets the main looper run the library's work for a second. */
    private static void runLooper() throws InterruptedException {
        // Example: 50 rounds with a 20 ms sleep each make about 1000 ms. Sleeping lets the
        // background post threads finish their HTTP exchange, and each idle() then runs whatever
        // they posted to the main looper; a slower reply would miss this window.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
