/*
 * Stand-in for the VK Android SDK's VKParameters: a request's parameters, in the order given.
 */
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {

    /** Pairs of name and value: from("count", 10, "fields", "sex"). */
    public static VKParameters from(Object... namesAndValues) {
        VKParameters params = new VKParameters();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
        }
        return params;
    }
}
