package com.appodeal.ads.e;

/** Marks an ad whose close the rewarded handler leaves alone. */
public interface h {
}
