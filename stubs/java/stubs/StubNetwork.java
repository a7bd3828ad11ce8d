package stubs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.LoadError;
import com.appodeal.ads.VideoAd;
import com.appodeal.ads.NetworkAdapter;

/**
 * Stand-in for an outside ad network and its adapter, named "stub" (no network SDK can be had
 * here). Its ad answers on the UI thread after the config's "delay" (ms, 0 when absent): it fills
 * unless the config says "fill": false, and takes its creative id ("creative_id"), response data
 * ("response") and whether it has impression data ("impression") and tracking ("tracking") from
 * the config. It shows through the library's VideoActivity.
 */
public class StubNetwork extends NetworkAdapter {
    public StubNetwork() {
        super("stub");
    }

    @Override
    public VideoAd createAd() {
        return new Ad(this);
    }

    static class Ad extends VideoAd {
        Ad(NetworkAdapter adapter) {
            super(adapter);
        }

        @Override
        public void load(Activity activity, int adId, int requestId) {
            creativeId = config.optString("creative_id", null);
            responseData = config.optJSONObject("response");
            impressionData = config.optBoolean("impression");
            tracking = config.optBoolean("tracking");
            final boolean fill = config.optBoolean("fill", true);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fill) {
                        reportLoaded();
                    } else {
                        reportFailure(LoadError.NoFill);
                    }
                }
            }, config.optInt("delay"));
        }

        @Override
        public void show(Activity activity, int adId) {
            startVideoActivity(activity);
        }
    }
}
