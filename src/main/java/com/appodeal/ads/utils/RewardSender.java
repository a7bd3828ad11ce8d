/*
 * Creating the object posts the event. It reads the user id and reward amount and currency from
 * RewardedVideoQueue, and the session from the request at adId.
 */
package com.appodeal.ads.utils;

import android.content.Context;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.RewardedVideoQueue;

/**
 * Posts a "reward" event for a finished rewarded video, for the server to verify the user's
 * reward.
 */
public class RewardSender {
    public RewardSender(Context context, int adId) {
        AdRequest.post("reward", AdRequest.body("user_id", RewardedVideoQueue.userId, "session_id", RewardedVideoQueue.requests.get(adId).sessionId, "amount", RewardedVideoQueue.getRewardAmount(), "currency", RewardedVideoQueue.getRewardCurrency()), null);
    }
}
