package com.gg.wallpaper;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class string {
        public static final int app_name=0x7f0b0022;
        public static final int hello=0x7f0b004a;
    }
    public static final class xml {
        public static final int wallpaper_settings=0x7f0e0001;
    }
    public static final class array {
        public static final int speed_values=0x7f020006;
    }
}
