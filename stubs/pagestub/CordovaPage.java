// Stands in for the page's part of Cordova's bridge (cordova.js on Android): it starts the app's
// MainActivity, takes the bridge secret through `gap_init:0` on the WebView's chrome client, calls
// plug-in actions through `_cordovaNative` and reads the results that Cordova sends back.
package pagestub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.lanvaria.bjbv2620852.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CordovaPage {
    public final MainActivity activity;
    private final ExposedJsApi api;
    private final int secret;
    private int nextCallback;
    private final Map<String, String> results = new HashMap<>();

    public CordovaPage() {
        // Installing an app that targets API 25 grants the permissions its manifest asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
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

    /** Calls a plug-in action as cordova.exec does and returns its callback id. */
    public String exec(String service, String action, String argsJson) throws Exception {
        // Callback numbers start at 0 for each page, whereas cordova.js starts its counter at a
        // random number.
        String callbackId = service + (nextCallback++);
        take(api.exec(secret, service, action, callbackId, argsJson));
        return callbackId;
    }

    /**
     * Polls Cordova's message queue for up to timeoutMs and returns what the page's callback of
     * callbackId was given: "success: " or "error: " and the value (a string as is, other types
     * as Cordova encodes them), or null if nothing came.
     */
    public String result(String callbackId, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        take(api.retrieveJsMessages(secret, false));
        while (!results.containsKey(callbackId) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            take(api.retrieveJsMessages(secret, false));
        }
        return results.get(callbackId);
    }

    /** Reads messages packed as "length body", a body being "S01 callbackId payload" or "F..". */
    private void take(String messages) {
        while (messages != null && !messages.isEmpty() && !messages.startsWith("*")) {
            int space = messages.indexOf(' ');
            int end = space + 1 + Integer.parseInt(messages.substring(0, space));
            String[] body = messages.substring(space + 1, end).split(" ", 3);
            messages = messages.substring(end);
            // Only S and F messages are kept. cordova.js also runs J messages as script, which are
            // dropped here, and it acts on the keep-callback flag and status digits that this code
            // skips past.
            if (body.length == 3 && (body[0].startsWith("S") || body[0].startsWith("F"))) {
                String value = body[2].startsWith("s") ? body[2].substring(1) : body[2];
                results.put(body[1], (body[0].startsWith("S") ? "success: " : "error: ") + value);
            }
        }
    }
}
