/*
 * Static settings that AdRequest and AdQueue read while posting, loading and showing skippable
 * video.
 */
package com.appodeal.ads;

/**
 * Skippable video flags and the ad server's address.
 */
public class AdConfig {
    /** Base URL that events are posted to as serverUrl + "/" + event; set by the app. */
    public static String serverUrl;
    /**
     * When true, AdQueue.onReply skips the bid's RTB ad and loads only the waterfalls.
     */
    public static boolean rtbDisabled;
    /** Mute music while an ad shows and restore savedVolume on close. */
    public static boolean restoreVolume;
    /** Music volume saved at show; -1 when none was saved. */
    public static int savedVolume = -1;
}
