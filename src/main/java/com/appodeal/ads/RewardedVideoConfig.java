/*
 * Shared static switches that RewardedVideoQueue reads before loading bids and writes the muted
 * volume into before showing.
 */
package com.appodeal.ads;

/**
 * Rewarded video flags: g RTB disabled, c restore volume, d saved volume (-1 none).
 */
public class RewardedVideoConfig {
    public static boolean rtbDisabled;
    public static boolean restoreVolume;
    public static int savedVolume = -1;
}
