package com.lanvaria.bjbv2620852;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Plays the page's part of Cordova's bridge on the started MainActivity, as cordova.js does. */
public class CordovaPage {
    public final MainActivity activity;
    private final ExposedJsApi api;
    private final int secret;
    private int nextCallback;
    private final StringBuilder received = new StringBuilder();

    public CordovaPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html",
                "", "gap_init:0", result);
        secret = Integer.parseInt(answer[0]);
        api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Calls a plug-in action and returns its callback id. */
    public String exec(String service, String action, String argsJson) throws Exception {
        String callbackId = service + (nextCallback++);
        String chained = api.exec(secret, service, action, callbackId, argsJson);
        if (chained != null) {
            received.append(chained);
        }
        return callbackId;
    }

    /**
     * Waits up to timeoutMs, idling the main looper, until the messages Cordova sent the page name
     * the callback, and returns all messages received so far.
     */
    public String awaitMessage(String callbackId, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        StringBuilder seen = received;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            String messages = api.retrieveJsMessages(secret, false);
            if (messages != null) {
                seen.append(messages);
            }
            if (seen.indexOf(callbackId) >= 0) {
                return seen.toString();
            }
            Thread.sleep(50);
        }
        return seen.toString();
    }
}
