/*
 * Plain stand-in for Yandex Mobile Ads' ad request.
 */
package com.yandex.mobile.ads;

/**
 * Builds an empty request; the real builder also takes targeting options.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
