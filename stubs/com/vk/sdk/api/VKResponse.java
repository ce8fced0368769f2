/*
 * Stand-in for the VK Android SDK's VKResponse: the answer's JSON text.
 */
package com.vk.sdk.api;

public class VKResponse {
    /**
     * Only the raw text is kept; unlike the SDK's VKResponse, there is no parsed json field.
     */
    public final String responseString;

    VKResponse(String responseString) {
        this.responseString = responseString;
    }
}
