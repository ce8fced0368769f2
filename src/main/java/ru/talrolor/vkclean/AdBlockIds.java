/*
 * Holds the fixed ad block ids; the screen tests expect these exact strings back in the logged
 * load and show lines.
 */
package ru.talrolor.vkclean;

/**
 * Yandex Mobile Ads block ids of the banner at the bottom of each screen and of the interstitial.
 */
public class AdBlockIds {
    public static final String BANNER_BLOCK_ID = "demo-banner-yandex";
    public static final String INTERSTITIAL_BLOCK_ID = "demo-interstitial-yandex";
}
