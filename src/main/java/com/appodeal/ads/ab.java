package com.appodeal.ads;

/**
 * LoadError under the rewarded handler's names; a() is the code.
 */
public enum ab {
    InternalError,
    TimeoutError,
    NoFill;

    public int a() {
        return LoadError.valueOf(name()).getCode();
    }
}
