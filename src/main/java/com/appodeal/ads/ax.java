package com.appodeal.ads;

/**
 * LastShown under the rewarded handler's names.
 */
public class ax extends LastShown {
    public void d(String network) {
        setNetwork(network);
    }

    public void a(String id) {
        setId(id);
    }

    public void c(String creativeId) {
        setCreativeId(creativeId);
    }

    public void a(long showTime) {
        setShowTime(showTime);
    }

    public void b(long clickTime) {
        setClickTime(clickTime);
    }
}
