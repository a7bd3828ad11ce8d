/*
 * An immutable id; the rewarded handler sets it on the ad at show and sends it under "placement"
 * in its events.
 */
package com.appodeal.ads;

/**
 * Where in the app an ad is shown; events carry its id.
 */
public class Placement {
    private final int id;

    public Placement(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
