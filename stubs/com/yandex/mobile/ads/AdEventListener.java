/*
 * Plain stand-in for Yandex Mobile Ads' banner listener.
 */
package com.yandex.mobile.ads;

public interface AdEventListener {
    /**
     * The library's listener also has failure callbacks such as onAdFailedToLoad, which this stub
     * lacks.
     */
    void onAdLoaded();

    class SimpleAdEventListener implements AdEventListener {
        @Override
        public void onAdLoaded() {
        }
    }
}
