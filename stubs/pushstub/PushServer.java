/*
 * Stand-in for the push server (PushIConstants.PushAddress:PushPort) that the push client,
 * com.ixralin.app.push.MessageThread, polls. It speaks the protocol documented at the top of
 * MessageThread over HTTP on 127.0.0.1 only:
 *   GET /poll?appId=..&corpId=..&sign=..&package=..&token=..
 *   -> 200 <push token=".."><msg id localId action logo tick title abstract content/>...</push>
 * An app (appId, corpId) that polls without a token this server gave gets a new one (a token is
 * the client's: every app that the client polls for keeps it); the
 * messages a run posts for an app are handed out once, in order, in the reply to its next poll.
 */
package pushstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushServer {
    private final HttpServer http;
    private final Set<String> given = new HashSet<>();
    private final Map<String, String> lastToken = new HashMap<>();
    private final Map<String, List<String>> held = new HashMap<>();
    private int nextId = 1;

    public PushServer(int port) throws IOException {
        // The server binds to the loopback address only, so only a client on the same machine can
        // poll it, unlike a remote push server that phones reach over the network.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/poll", this::poll);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Holds a message for the app until its next poll; returns the message's id. */
    public synchronized String post(String appId, String corpId, String title, String abstractStr, String content) {
        String id = String.valueOf(nextId++);
        held.computeIfAbsent(appId + "/" + corpId, k -> new ArrayList<>()).add("<msg id=\"" + id + "\" localId=\"" + id
                + "\" action=\"\" logo=\"\" tick=\"\" title=\"" + esc(title) + "\" abstract=\""
                + esc(abstractStr) + "\" content=\"" + esc(content) + "\"/>");
        return id;
    }

    /** The token the app last polled with or was given, or null. */
    public synchronized String token(String appId, String corpId) {
        return lastToken.get(appId + "/" + corpId);
    }

    /** How many messages wait for the app. */
    public synchronized int held(String appId, String corpId) {
        List<String> list = held.get(appId + "/" + corpId);
        return list == null ? 0 : list.size();
    }

    private void poll(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (!"GET".equals(ex.getRequestMethod())) {
            status = 405;
            body = "GET only";
        } else if (q.get("appId") == null || q.get("corpId") == null) {
            status = 400;
            body = "appId and corpId are required";
        } else {
            body = reply(q.get("appId") + "/" + q.get("corpId"), q.getOrDefault("token", ""));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String reply(String app, String token) {
        if (!given.contains(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            given.add(token);
        }
        lastToken.put(app, token);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<push token=\"" + token + "\">\n");
        List<String> msgs = held.remove(app);
        if (msgs != null)
            for (String m : msgs)
                sb.append("  ").append(m).append('\n');
        return sb.append("</push>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;");
    }
}
