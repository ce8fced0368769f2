/*
 * Shows an interstitial on every tenth user action. Each onUserAction call raises a counter, and
 * when the counter reaches a multiple of ACTIONS_PER_AD the ad is requested. The listener
 * registered in the constructor shows the ad as soon as it loads, so callers never call show
 * themselves.
 */
package ru.talrolor.vkclean;

import android.app.Activity;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

/**
 * Counts the user's taps on a screen; every ACTIONS_PER_AD-th tap loads an interstitial, which is
 * shown as soon as it is loaded.
 */
public class AdController {
    /**
     * EveryScreenTest reads this value to make nine taps, check that nothing happened, and then
     * make the tenth.
     */
    static final int ACTIONS_PER_AD = 10;

    private final InterstitialAd interstitialAd;
    private int actionCount = 0;

    public AdController(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setBlockId(AdBlockIds.INTERSTITIAL_BLOCK_ID);
        interstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
            @Override
            public void onInterstitialLoaded() {
                interstitialAd.show();
            }
        });
    }

    public void onUserAction() {
        actionCount++;
        // The counter is never reset, so counts 10, 20 and 30 each request an ad and counts 1 to 9
        // and 11 to 19 do not.
        if (actionCount % ACTIONS_PER_AD == 0) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
