package com.appodeal.ads.utils.b;

import android.content.Context;

import com.appodeal.ads.utils.tracking.TrackingData;

public class b extends TrackingData {
    public b(Context context, String id, String sessionId, String network, int adType) {
        super(context, id, sessionId, network, adType);
    }
}
