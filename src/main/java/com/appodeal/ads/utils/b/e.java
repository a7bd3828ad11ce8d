package com.appodeal.ads.utils.b;

import com.appodeal.ads.utils.tracking.TrackingData;
import com.appodeal.ads.utils.tracking.TrackingTask;

public class e extends TrackingTask {
    public e(TrackingData data) {
        super(data);
    }
}
