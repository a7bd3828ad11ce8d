/*
 * Lets a server bid load through the same VideoAd path as network entries. Its adapter creates the
 * ad, load answers at once from the config alone, and show opens VideoActivity.
 */
package com.appodeal.ads.e;

import android.app.Activity;

import com.appodeal.ads.LoadError;
import com.appodeal.ads.VideoAd;
import com.appodeal.ads.NetworkAdapter;
import com.appodeal.ads.networks.RtbAd;

/**
 * The library's RTB ad: its config is the reply's bid, and it fills when the bid has "adm".
 */
public class RtbVideoAd extends VideoAd implements RtbAd {
    public static final NetworkAdapter ADAPTER = new NetworkAdapter("rtbvast") {
        @Override
        public VideoAd createAd() {
            return new RtbVideoAd(this);
        }
    };

    public RtbVideoAd(NetworkAdapter adapter) {
        super(adapter);
    }

    @Override
    public void load(Activity activity, int adId, int requestId) {
        // Answers synchronously inside VideoAd.load, so answered is set long before the load
        // timeout fires. Only the presence of "adm" is checked, not its content.
        if (config.has("adm")) {
            reportLoaded();
        } else {
            reportFailure(LoadError.NoFill);
        }
    }

    @Override
    public void show(Activity activity, int adId) {
        startVideoActivity(activity);
    }
}
