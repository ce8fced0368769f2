/*
 * Stand-in for the VK Android SDK's VKApi: the users methods that the screens call.
 */
package com.vk.sdk.api;

public class VKApi {

    public static Users users() {
        return new Users();
    }

    public static class Users {
        public VKRequest get(VKParameters params) {
            return new VKRequest("users.get", params);
        }

        public VKRequest getFollowers(VKParameters params) {
            return new VKRequest("users.getFollowers", params);
        }
    }
}
