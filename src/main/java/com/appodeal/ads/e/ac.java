package com.appodeal.ads.e;

import android.app.Activity;

import com.appodeal.ads.LoadError;
import com.appodeal.ads.bf;
import com.appodeal.ads.c_2;
import com.appodeal.ads.networks.RtbAd;

/**
 * The library's RTB ad: its config is the reply's bid, and it fills when the bid has "adm".
 */
public class ac extends bf implements RtbAd {
    public static final c_2 ADAPTER = new c_2("rtbvast") {
        @Override
        public bf createAd() {
            return new ac(this);
        }
    };

    public ac(c_2 adapter) {
        super(adapter);
    }

    @Override
    public void a(Activity activity, int adObjectType, int requiredUserAge) {
        if (config.has("adm")) {
            reportLoaded();
        } else {
            reportFailure(LoadError.NoFill);
        }
    }

    @Override
    public void a(Activity activity, int adObjectType) {
        startVideoActivity(activity);
    }
}
