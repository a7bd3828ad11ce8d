/*
 * Finds the ad through the "id" extra, in either the rewarded or the skippable request list. It
 * shows a black full-screen view and reports to the ad's handler in a fixed order: activity
 * created, shown, finished. After that it reports a click on each tap and a close on back.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * The library's full-screen activity for a loaded ad. The player is a stand-in: the video is shown
 * and finished at once; a tap is a click and back closes it.
 */
public class VideoActivity extends Activity {
    private VideoAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra("id", -1);
        // The "rewarded" extra picks the list and "id" picks the request in it. The request must
        // still be held there when the activity starts, and its loadedAd is the ad used for every
        // report.
        ad = getIntent().getBooleanExtra("rewarded", false) ? RewardedVideoQueue.requests.get(id).loadedAd : AdQueue.requests.get(id).loadedAd;
        View video = new View(this);
        video.setBackgroundColor(Color.BLACK);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.reportClicked();
            }
        });
        setContentView(video);
        // The network's hook runs before reportShown, so an override sees the activity before any
        // event is sent.
        ad.onVideoActivityCreated(this, id);
        ad.reportShown();
        ad.reportFinished();
    }

    @Override
    public void onBackPressed() {
        ad.reportClosed();
        finish();
    }
}
