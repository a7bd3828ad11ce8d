/*
 * find matches the adapters registered with ServiceLoader by exact name and returns the first
 * match. The rewarded handler sets showing on an ad's adapter at show and clears it at close.
 */
package com.appodeal.ads;

import java.util.ServiceLoader;

/**
 * A network adapter: its name, whether its ad is showing, and the ads it makes. Adapters are found
 * by name through ServiceLoader (META-INF/services/com.appodeal.ads.NetworkAdapter).
 */
public abstract class NetworkAdapter {
    /**
     * ServiceLoader keeps the instances it created, so repeated finds return the same adapter with
     * its showing flag.
     */
    private static final ServiceLoader<NetworkAdapter> adapters = ServiceLoader.load(NetworkAdapter.class, NetworkAdapter.class.getClassLoader());
    private final String name;
    boolean showing;

    protected NetworkAdapter(String name) {
        this.name = name;
    }

    /** The registered adapter with the given name, or null. */
    static NetworkAdapter find(String name) {
        for (NetworkAdapter adapter : adapters) {
            if (adapter.getName().equals(name)) {
                return adapter;
            }
        }
        return null;
    }

    public abstract VideoAd createAd();

    public String getName() {
        return name;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
