package com.appodeal.ads;

import java.util.ServiceLoader;

/**
 * A network adapter: its name, whether its ad is showing, and the ads it makes. Adapters are found
 * by name through ServiceLoader (META-INF/services/com.appodeal.ads.c_2).
 */
public abstract class c_2 {
    private static final ServiceLoader<c_2> adapters = ServiceLoader.load(c_2.class, c_2.class.getClassLoader());
    private final String name;
    boolean showing;

    protected c_2(String name) {
        this.name = name;
    }

    /** The registered adapter with the given name, or null. */
    static c_2 find(String name) {
        for (c_2 adapter : adapters) {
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
