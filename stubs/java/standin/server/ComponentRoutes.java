/*
 * Requests are sorted by path. A short-link redirect or the token listing is answered at once
 * without reading a body. Every other path is read as a form and passed to one handler, whose JSON
 * answer goes back with HTTP 200. Links, tokens and room members sit in static maps only for the
 * JVM's run.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the union server's component endpoints (form posts from BaseSDK.postAsync, answers
 * {"code":1,"msg","data"} as the new API does):
 * <ul>
 * <li>/jsdk/firebase/dynamicLink/getShortLinks: "info" = DES (deep_link_des_key of
 * stubs/data/union-components/settings.properties) JSON of the link fields and
 * sign = RSA(md5 of the non-empty fields k=v sorted); answers a short link for them, which
 * GET .../dynamicLink/l/&lt;code&gt; redirects to the link.</li>
 * <li>/jsdk/notifypush/pushNotifyToken: "Info" = the device's push registration as JSON,
 * RSA-encrypted; stored per app and device. GET /jsdk/notifypush/tokens?appId= lists them.</li>
 * <li>/jsdk/gme/enterRoom, /jsdk/gme/quitRoom: "info" = DES JSON with an RSA sign of the sorted
 * fields; enter answers result=false when the room already holds its most members
 * (stubs/data/union-components/gme.properties), else records the member; quit removes it.</li>
 * </ul>
 * Other keys as UnionRoutes reads them: desKey from assets/sdk_info.json, the RSA private half in
 * stubs/data/union/rsa_private.pem, ndAppId from assets/ChannelConfig.json.
 */
final class ComponentRoutes {
        static final int E_UNKNOWN_APP = 4010;
    static final int E_SIGN = 4011;
    static final int E_PARAM = 4020;

    /** short code -> link fields */
    static final Map<String, JsonObject> LINKS = new ConcurrentHashMap<>();
    /** appId/androidid/packageName -> registration */
    static final Map<String, JsonObject> PUSH_TOKENS = new ConcurrentHashMap<>();
    /** appId/roomId -> accounts in it */
    static final Map<String, Set<String>> ROOMS = new ConcurrentHashMap<>();

    private ComponentRoutes() {
    }

    static void register(HttpServer s) {
        StandInServer.route(s, "/jsdk/firebase/dynamicLink/", ComponentRoutes::handle);
        StandInServer.route(s, "/jsdk/notifypush/", ComponentRoutes::handle);
        StandInServer.route(s, "/jsdk/gme/", ComponentRoutes::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/jsdk/firebase/dynamicLink/l/")) {
                JsonObject link = LINKS.get(path.substring(path.lastIndexOf('/') + 1));
                if (link == null) {
                    StandInServer.send(ex, 404, "text/plain", "no such link");
                } else {
                    ex.getResponseHeaders().set("Location", link.get("link").getAsString());
                    StandInServer.send(ex, 302, "text/plain", "");
                }
                return;
            }
            if (path.equals("/jsdk/notifypush/tokens")) {
                String appId = query(ex).get("appId");
                JsonArray list = new JsonArray();
                for (JsonObject t : PUSH_TOKENS.values()) {
                    if (appId == null || appId.equals(UnionRoutes.text(t, "appId"))) {
                        list.add(t);
                    }
                }
                StandInServer.send(ex, 200, "application/json", list.toString());
                return;
            }
            Map<String, String> form = UnionRoutes.form(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
            JsonObject answer;
            switch (path) {
                case "/jsdk/firebase/dynamicLink/getShortLinks":
                    answer = shortLink(ex, form);
                    break;
                case "/jsdk/notifypush/pushNotifyToken":
                    answer = pushToken(form);
                    break;
                case "/jsdk/gme/enterRoom":
                    answer = room(form, true);
                    break;
                case "/jsdk/gme/quitRoom":
                    answer = room(form, false);
                    break;
                default:
                    answer = UnionRoutes.fail(404, "no endpoint " + path);
            }
            // Failures keep HTTP 200 and carry their code both in the body and in the x-md-ec
            // header; an unknown path, for example, gives 200 with code 404 and x-md-ec: 404.
            if (answer.get("code").getAsInt() != UnionRoutes.OK) {
                ex.getResponseHeaders().set("x-md-ec", answer.get("code").getAsString());
            }
            StandInServer.send(ex, 200, "application/json; charset=utf-8", answer.toString());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static JsonObject shortLink(HttpExchange ex, Map<String, String> form) throws Exception {
        JsonObject p = desJson(form.get("info"), settings("settings.properties").getProperty("deep_link_des_key"));
        if (p == null) {
            return UnionRoutes.fail(E_PARAM, "info cannot be read with the deep-link key");
        }
        Map<String, String> fields = new TreeMap<>();
        for (String k : p.keySet()) {
            if (!"sign".equals(k) && !UnionRoutes.text(p, k).isEmpty()) {
                fields.put(k, UnionRoutes.text(p, k));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!UnionRoutes.md5(sb.toString()).equalsIgnoreCase(UnionRoutes.rsaDecrypt(UnionRoutes.text(p, "sign")))) {
            return UnionRoutes.fail(E_SIGN, "sign does not match");
        }
        if (UnionRoutes.text(p, "link").isEmpty()) {
            return UnionRoutes.fail(E_PARAM, "link missing");
        }
        // The code is the first 10 hex digits of the md5 of the signed text, so the same non-empty
        // fields always give the same code and replace the stored link.
        String code = UnionRoutes.md5(sb.toString()).substring(0, 10);
        LINKS.put(code, p);
        String host = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                + ex.getRequestHeaders().getFirst("Host");
        JsonObject data = new JsonObject();
        data.addProperty("shortLink", host + "/jsdk/firebase/dynamicLink/l/" + code);
        return UnionRoutes.ok(data);
    }

    private static JsonObject pushToken(Map<String, String> form) throws Exception {
        String info = form.get("Info");
        JsonObject p;
        try {
            p = JsonParser.parseString(UnionRoutes.rsaDecrypt(info)).getAsJsonObject();
        } catch (Exception e) {
            return UnionRoutes.fail(E_PARAM, "Info cannot be read");
        }
        if (UnionRoutes.text(p, "deviceToken").isEmpty()) {
            return UnionRoutes.fail(E_PARAM, "deviceToken missing");
        }
        if (!UnionRoutes.text(p, "appId").equals(UnionRoutes.text(UnionRoutes.channelConfig(), "ndAppId"))) {
            return UnionRoutes.fail(E_UNKNOWN_APP, "unknown app " + UnionRoutes.text(p, "appId"));
        }
        String key = UnionRoutes.text(p, "appId") + "/" + UnionRoutes.text(p, "androidid") + "/" + UnionRoutes.text(p, "packageName");
        JsonObject before = PUSH_TOKENS.put(key, p);
        JsonObject data = new JsonObject();
        // replaced is true only when the same app, android id and package registered before with
        // another deviceToken; sending the same token again gives false.
        data.addProperty("replaced", before != null && !UnionRoutes.text(before, "deviceToken").equals(UnionRoutes.text(p, "deviceToken")));
        return UnionRoutes.ok(data);
    }

    private static JsonObject room(Map<String, String> form, boolean enter) throws Exception {
        JsonObject p = desJson(form.get("info"), UnionRoutes.text(UnionRoutes.sdkInfo(), "desKey"));
        if (p == null) {
            return UnionRoutes.fail(E_PARAM, "info cannot be read");
        }
        Map<String, String> fields = new HashMap<>();
        for (String k : p.keySet()) {
            fields.put(k, p.get(k).isJsonNull() ? null : UnionRoutes.text(p, k));
        }
        if (!UnionRoutes.md5(UnionRoutes.signText(fields)).equalsIgnoreCase(UnionRoutes.rsaDecrypt(UnionRoutes.text(p, "sign")))) {
            return UnionRoutes.fail(E_SIGN, "sign does not match");
        }
        if (!UnionRoutes.text(p, "appId").equals(UnionRoutes.text(UnionRoutes.channelConfig(), "ndAppId"))) {
            return UnionRoutes.fail(E_UNKNOWN_APP, "unknown app " + UnionRoutes.text(p, "appId"));
        }
        String roomId = UnionRoutes.text(p, "roomId");
        String account = UnionRoutes.text(p, "accountId");
        if (roomId.isEmpty() || account.isEmpty()) {
            return UnionRoutes.fail(E_PARAM, "roomId and accountId are required");
        }
        Set<String> members = ROOMS.computeIfAbsent(UnionRoutes.text(p, "appId") + "/" + roomId, k -> ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        synchronized (members) {
            if (!enter) {
                members.remove(account);
                data.addProperty("result", true);
            } else {
                Properties limits = settings("gme.properties");
                // A room's own max_members.<roomId> comes first, then max_members, then 8. With a
                // limit of 2 and members a and b, a entering again is admitted while c is refused;
                // the check and the add share the members lock, so two enters cannot both take the
                // last place.
                int max = Integer.parseInt(limits.getProperty("max_members." + roomId, limits.getProperty("max_members", "8")));
                boolean admitted = members.contains(account) || members.size() < max;
                if (admitted) {
                    members.add(account);
                }
                data.addProperty("result", admitted);
                data.addProperty("limit", max);
            }
            data.addProperty("members", members.size());
        }
        return UnionRoutes.ok(data);
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? new HashMap<>() : UnionRoutes.form(q);
    }

    /** A settings file of stubs/data/union-components, read at each request. */
    private static Properties settings(String name) throws Exception {
        Properties settings = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/data/union-components", name))) {
            settings.load(r);
        }
        return settings;
    }

    /** The info field, DES with the given key as the union client sends it; null when it can't be read. */
    private static JsonObject desJson(String base64, String key) {
        try {
            return JsonParser.parseString(UnionRoutes.des(base64, key)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
