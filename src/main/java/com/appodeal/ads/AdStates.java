/*
 * Groups two enums: one for whether an ad can be shown now or only after a delay, and one for
 * whether it rewards.
 */
package com.appodeal.ads;

public class AdStates {
    /**
     * Availability states, keeping delayed unavailability separate from immediate unavailability.
     */
    public enum Availability {
        AVAILABLE,
        NOT_AVAILABLE,
        NOT_AVAILABLE_AFTER_DELAY
    }

    /**
     * Distinguishes rewarded from non-rewarded.
     */
    public enum RewardType {
        NON_REWARDED,
        REWARDED
    }
}
