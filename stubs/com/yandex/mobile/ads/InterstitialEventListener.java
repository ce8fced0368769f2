/*
 * Plain stand-in for Yandex Mobile Ads' interstitial listener.
 */
package com.yandex.mobile.ads;

/**
 * Only the loaded callback exists here; the real listener also reports load failures and
 * dismissal.
 */
public interface InterstitialEventListener {
    void onInterstitialLoaded();

    class SimpleInterstitialEventListener implements InterstitialEventListener {
        @Override
        public void onInterstitialLoaded() {
        }
    }
}
