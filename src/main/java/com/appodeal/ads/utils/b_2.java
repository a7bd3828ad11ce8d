package com.appodeal.ads.utils;

import android.content.Context;

/**
 * ImpressionSender under the rewarded handler's names: a() sends.
 */
public class b_2 extends ImpressionSender {
    public b_2(Context context, String sessionId, String id, String network, String creativeId, int adType) {
        super(context, sessionId, id, network, creativeId, adType);
    }

    public void a() {
        send();
    }
}
