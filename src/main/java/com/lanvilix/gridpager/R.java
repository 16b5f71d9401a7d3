package com.lanvilix.gridpager;

public final class R {
    public static final class attr {
        public static final int gvpColumnMargin = 0x7f010010;
        public static final int gvpColumnNumber = 0x7f01000c;
        public static final int gvpMinCellHeight = 0x7f01000f;
        public static final int gvpMinCellWidth = 0x7f01000e;
        public static final int gvpRowNumber = 0x7f01000d;
        public static final int gvpRowMargin = 0x7f010011;
        public static final int pagePaddingLeft = 0x7f010012;
        public static final int pagePaddingRight = 0x7f010013;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02010a;
    }
    public static final class layout {
        public static final int main=0x7f03004f;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class styleable {
        /** Attributes that can be used with a GridViewPager. */
        public static final int[] GridViewPager = {
            0x010100d5, 0x010100d6, 0x010100d8, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013
        };
        public static final int GridViewPager_android_padding = 0;
        public static final int GridViewPager_android_paddingLeft = 1;
        public static final int GridViewPager_android_paddingRight = 2;
        public static final int GridViewPager_gvpColumnMargin = 7;
        public static final int GridViewPager_gvpColumnNumber = 3;
        public static final int GridViewPager_gvpMinCellHeight = 6;
        public static final int GridViewPager_gvpMinCellWidth = 5;
        public static final int GridViewPager_gvpRowMargin = 8;
        public static final int GridViewPager_gvpRowNumber = 4;
        public static final int GridViewPager_pagePaddingLeft = 9;
        public static final int GridViewPager_pagePaddingRight = 10;
    };
}
