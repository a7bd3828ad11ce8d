/*
 * onResult only logs the id it is given; nothing else changes.
 */
package com.appodeal.ads.utils;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.Appodeal;

/**
 * Logs that the server took a "show" event.
 */
public class ShowCallback implements AdRequest.AdRequestCallback {
    @Override
    public void onResult(int adId) {
        Appodeal.log("show confirmed, request " + adId);
    }
}
