/*
 * Stand-in for the VK Android SDK's VKSdk. VK's own web sign-in can't be reached here, so sign-in
 * is a plain stand-in: login signs the user in at once.
 */
package com.vk.sdk;

import android.app.Activity;

public class VKSdk {
    private static boolean loggedIn = false;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * The scope is ignored, whereas the SDK's login asks the user for those permissions.
     */
    public static void login(Activity activity, String... scope) {
        loggedIn = true;
    }
}
