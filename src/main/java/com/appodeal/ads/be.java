package com.appodeal.ads;

public class be {
    /**
     * Availability states, keeping delayed unavailability separate from immediate unavailability.
     */
    public enum a {
        AVAILABLE,
        NOT_AVAILABLE,
        NOT_AVAILABLE_AFTER_DELAY
    }

    /**
     * Distinguishes rewarded from non-rewarded.
     */
    public enum b {
        NON_REWARDED,
        REWARDED
    }
}
