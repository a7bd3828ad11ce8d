package com.appodeal.ads.utils;

import android.content.Context;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.ay;

/**
 * Posts a "reward" event for a finished rewarded video, for the server to verify the user's
 * reward.
 */
public class RewardSender {
    public RewardSender(Context context, int adId) {
        AdRequest.post("reward", AdRequest.body("user_id", ay.n, "session_id", ay.k.get(adId).sessionId, "amount", ay.d(), "currency", ay.e()), null);
    }
}
