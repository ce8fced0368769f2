/*
 * Plain stand-in for Yandex Mobile Ads' banner view: an ad service can't be reached here. It
 * shows nothing; loading logs the block id and size under the tag "AdView" and reports loaded.
 */
package com.yandex.mobile.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String blockId;
    private AdSize adSize;
    private AdEventListener adEventListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "load " + blockId + " " + adSize);
        // Called before loadAd returns, with no request made; the real SDK loads over the network
        // and may report a failure instead.
        adEventListener.onAdLoaded();
    }
}
