package com.appodeal.ads.networks;

/** Marks an ad loaded from the reply's bid. */
public interface RtbAd {
}
