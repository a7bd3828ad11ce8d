package com.appodeal.ads;

import com.appodeal.ads.rtb.BidResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One rewarded video load, under the rewarded handler's names (VideoRequest is the skippable
 * twin).
 */
public class g_2 {
    List<JSONObject> a = new ArrayList<JSONObject>(); // waterfall still to try
    List<String> b_3 = new ArrayList<String>(); // ids tried
    List<JSONObject> c = new ArrayList<JSONObject>(); // precache configs still to try
    List<String> d = new ArrayList<String>(); // precache ids tried
    String e; // request type
    boolean f; // loaded callback sent
    boolean g; // shown
    boolean h; // clicked
    boolean i; // finished
    boolean j; // closed
    boolean k; // show once loaded
    JSONObject l; // current config
    public String m; // session id
    String n; // loaded config id
    String o; // loaded network
    boolean p; // loading
    boolean q; // success
    boolean r; // precache success
    boolean s; // cleared by bg.l()
    boolean t; // stats sent
    /** Position of the last answered entry; -1 none, -2 the bid. */
    int u = -1;
    boolean v; // offer
    String w; // offer id
    boolean y; // eCPM reload failed
    boolean z; // eCPM reload enabled
    BidResponse A; // bid
    long B; // segment
    double C; // eCPM
    JSONObject D; // offer data
    JSONObject E; // load info

    boolean b() {
        return false;
    }

    boolean f() {
        return k;
    }

    boolean g() {
        return !p;
    }

    Map<String, Object> i() {
        return VideoRequest.showParams(C, r, u);
    }
}
