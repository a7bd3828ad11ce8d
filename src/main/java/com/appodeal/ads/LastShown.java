/*
 * Plain record of the last shown ad: AdQueue.show makes a new one per show, and the rewarded
 * handler fills it through the setters.
 */
package com.appodeal.ads;

/**
 * What the last shown ad was: network, id, creative and the times it was shown and clicked.
 */
public class LastShown {
    String network;
    String id;
    String creativeId;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis; both stay 0 until set.
     */
    long showTime;
    long clickTime;

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }
}
