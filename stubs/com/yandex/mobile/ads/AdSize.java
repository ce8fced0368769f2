/*
 * Plain stand-in for Yandex Mobile Ads' banner sizes.
 */
package com.yandex.mobile.ads;

public class AdSize {
    /**
     * Only this size exists here; the real class offers several more.
     */
    public static final AdSize BANNER_320x50 = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
