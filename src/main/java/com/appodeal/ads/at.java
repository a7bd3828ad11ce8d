package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

public class at {
    /** Non-rewarded requests in the rewarded handler's form; nothing fills it yet. */
    static final List<bg> h_3 = new ArrayList<bg>();
}
