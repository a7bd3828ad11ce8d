package com.appodeal.ads.e;

import android.app.Activity;

import com.appodeal.ads.LoadError;
import com.appodeal.ads.VideoAd;
import com.appodeal.ads.c_2;
import com.appodeal.ads.networks.RtbAd;

/**
 * The library's RTB ad: its config is the reply's bid, and it fills when the bid has "adm".
 */
public class ac extends VideoAd implements RtbAd {
    public static final c_2 ADAPTER = new c_2("rtbvast") {
        @Override
        public VideoAd createAd() {
            return new ac(this);
        }
    };

    public ac(c_2 adapter) {
        super(adapter);
    }

    @Override
    public void load(Activity activity, int adId, int requestId) {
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
