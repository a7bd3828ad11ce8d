/*
 * Static helpers that the queues and handlers share: running work on the main looper, building log
 * names, reading and trimming waterfall configs, and muting music.
 */
package com.appodeal.ads;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtils {
    public static void runOnUiThread(Runnable runnable) {
        // Each call makes a Handler on the main looper, so runnables run on the UI thread in
        // posting order whichever thread posts them.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    /** Network name for logs: "stub" becomes "[Stub]". */
    public static String formatName(String name) {
        // name must have at least one character, or substring(0, 1) throws.
        return "[" + name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1) + "]";
    }

    /** The configs of a reply's list, in the server's order; none when the list is absent. */
    static List<JSONObject> configs(JSONArray list) {
        List<JSONObject> configs = new ArrayList<JSONObject>();
        for (int i = 0; list != null && i < list.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, so the list can hold
            // nulls.
            configs.add(list.optJSONObject(i));
        }
        return configs;
    }

    /** Drops the configs whose "ecpm" is not above the given one. */
    static void keepAbove(List<JSONObject> waterfall, double ecpm) {
        Iterator<JSONObject> iterator = waterfall.iterator();
        while (iterator.hasNext()) {
            // An entry equal to ecpm is dropped. Example: a threshold of 1.5 over entries 2.0, 1.5
            // and one without "ecpm" keeps only 2.0.
            if (!(iterator.next().optDouble("ecpm", 0) > ecpm)) {
                iterator.remove();
            }
        }
    }

    /** Mutes the music stream and returns the volume it had. */
    static int muteMusic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Flag 0 sets the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        return volume;
    }
}
