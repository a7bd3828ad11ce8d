package com.appodeal.ads.networks;

/** Marks an ad whose close the skippable video handler leaves alone. */
public interface ExternalAd {
}
