/*
 * Load failure reasons; the code is what the rewarded handler reports to
 * AdEventListener.onFailedToLoad.
 */
package com.appodeal.ads;

public enum LoadError {
    InternalError(1),
    TimeoutError(2),
    NoFill(3);

    private final int code;

    LoadError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
