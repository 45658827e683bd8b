package com.q1.lyqx.plugin;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0601a6;
    }
}
