package com.q1.lyqx.resources;

public final class R {
    public static final class color {
        public static final int colorAccent = 0x7f0a001f;
        public static final int colorPrimary = 0x7f0a0020;
        public static final int colorPrimaryDark = 0x7f0a0021;
    }
    public static final class string {
        public static final int app_name = 0x7f0601a6;
    }
}
