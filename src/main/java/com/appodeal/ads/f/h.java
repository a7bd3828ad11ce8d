package com.appodeal.ads.f;

import com.appodeal.ads.settings.AppSettings;

/**
 * AppSettings under the rewarded handler's names: a() instance, b() config, j() price floor,
 * b(type) RTB disabled.
 */
public class h {
    private static final h instance = new h();

    public static h a() {
        return instance;
    }

    public h b() {
        return this;
    }

    public double j() {
        return AppSettings.getInstance().getConfig().getPriceFloor();
    }

    public boolean b(int adType) {
        return AppSettings.getInstance().getConfig().isDisabled(adType);
    }
}
