package com.appodeal.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class bg extends g_2 {

    public VideoAd I;
    public String J;
    JSONObject H;

    public bg(String str) {
        H = null;
        e = str;
    }

    /**
     * Replaces E with a new object whose type matches the rewarded flag.
     */
    void a(boolean rewarded) {
        try {
            E = new JSONObject();
            E.put("type", rewarded  ? "rewarded_video" : "video");
        } catch (JSONException exception) {
            Appodeal.logException(exception);
        }
    }

    @Override
    boolean b() {
        // Requests named debug_rewarded_video or debug_video count as debug.
        return e.equals("debug_rewarded_video") || e.equals("debug_video");
    }

    /**
     * Clears state only after stats were sent (t) and sets s.
     */
    void l() {
        if (t) {
            c.clear();
            a.clear();
            d.clear();
            b_3.clear();
            o = null;
            I = null;
            A = null;
            s = true;
        }
    }
}
