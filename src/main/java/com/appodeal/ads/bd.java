package com.appodeal.ads;

public class bd extends AdUtils {
    static void a(Runnable runnable, long delay) {
        runOnUiThreadDelayed(runnable, delay);
    }

    static String c(String name) {
        return formatName(name);
    }
}
