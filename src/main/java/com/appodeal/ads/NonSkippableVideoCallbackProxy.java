/*
 * Hands every non-skippable video event to a wrapped callbacks object through
 * AdUtils.runOnUiThread. It passes the event's arguments unchanged. Without a wrapped object, each
 * event is dropped.
 */
package com.appodeal.ads;

class NonSkippableVideoCallbackProxy implements NonSkippableVideoCallbacks {
    private NonSkippableVideoCallbacks callback;

    /**
     * With this constructor the callback stays null, so every event method returns without posting
     * anything.
     */
    NonSkippableVideoCallbackProxy() {
    }

    NonSkippableVideoCallbackProxy(NonSkippableVideoCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onNonSkippableVideoLoaded(final boolean precache) {
        // The null check is done twice: once before posting, which skips the post entirely, and
        // once more when the posted task runs. The boolean parameter is final so the anonymous
        // Runnable can capture it.
        if (callback != null) AdUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onNonSkippableVideoLoaded(precache);
                }
            }
        });
    }

    @Override
    public void onNonSkippableVideoFailedToLoad() {
        if (callback != null) AdUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onNonSkippableVideoFailedToLoad();
                }
            }
        });
    }

    @Override
    public void onNonSkippableVideoShown() {
        if (callback != null) AdUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onNonSkippableVideoShown();
                }
            }
        });
    }

    @Override
    public void onNonSkippableVideoFinished() {
        if (callback != null) AdUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onNonSkippableVideoFinished();
                }
            }
        });
    }

    @Override
    public void onNonSkippableVideoClosed(final boolean finished) {
        if (callback != null) AdUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onNonSkippableVideoClosed(finished);
                }
            }
        });
    }
}
