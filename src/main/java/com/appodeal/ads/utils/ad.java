package com.appodeal.ads.utils;

public class ad extends ShowCallback {
}
