/*
 * Plain stand-in for Yandex Mobile Ads' interstitial: an ad service can't be reached here.
 * Loading reports loaded at once; showing shows nothing. Both log the block id under the tag
 * "InterstitialAd".
 */
package com.yandex.mobile.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String blockId;
    private InterstitialEventListener interstitialEventListener;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener interstitialEventListener) {
        this.interstitialEventListener = interstitialEventListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("InterstitialAd", "load " + blockId);
        // Never fails here; the real SDK may report a failed load instead.
        interstitialEventListener.onInterstitialLoaded();
    }

    public void show() {
        Log.i("InterstitialAd", "show " + blockId);
    }
}
