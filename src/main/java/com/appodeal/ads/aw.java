package com.appodeal.ads;

/**
 * Placement under the rewarded handler's names: b() is the id.
 */
public class aw extends Placement {
    public aw(int id) {
        super(id);
    }

    public int b() {
        return getId();
    }
}
