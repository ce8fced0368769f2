/*
 * Stand-in for the VK Android SDK's VKRequest. It posts the method's parameters over HTTP to the
 * VK API address in the system property vk.api.url and hands the answer to the listener: an
 * answer with an error object, or a failed call, goes to onError.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class VKRequest {
    private final String method;
    private final VKParameters parameters;

    public VKRequest(String method, VKParameters parameters) {
        this.method = method;
        this.parameters = parameters;
    }

    /** Runs the request on the calling thread and calls the listener there. */
    public void executeSyncWithListener(VKRequestListener listener) {
        execute(listener).run();
    }

    /** Runs the request off the main thread and calls the listener on the main looper. */
    public void executeWithListener(final VKRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> mainHandler.post(execute(listener))).start();
    }

    /** Makes the call and returns the listener's callback for its outcome. */
    private Runnable execute(final VKRequestListener listener) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> param : parameters.entrySet()) {
                body.append(body.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // Only the caller's parameters are sent. Unlike the SDK, no access token or API
            // version is added.
            String address = System.getProperty("vk.api.url", "https://api.vk.com/method/") + method;
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            final VKResponse response = new VKResponse(
                    new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            if (new JSONObject(response.responseString).has("error")) {
                // Any answer holding an "error" key becomes a VKError with no details, where the
                // SDK's error would carry the API's code and message.
                return () -> listener.onError(new VKError());
            }
            return () -> listener.onComplete(response);
        } catch (Exception e) {
            // Every failure, including a bad address or a non-JSON answer, ends here and calls
            // onError.
            return () -> listener.onError(new VKError());
        }
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
