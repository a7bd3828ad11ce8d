package com.appodeal.ads;

/**
 * Rewarded video flags: g RTB disabled, c restore volume, d saved volume (-1 none).
 */
public class j {
    public static boolean g;
    public static boolean c;
    public static int d = -1;
}
