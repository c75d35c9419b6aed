/*
 * Routes each request under /ndanaly/ by its last path segment. report only reads the static maps.
 * init needs a known app id. heart and log need a session that init opened for the same app, so
 * init must come first. Sessions, identities, beats and events last only for the JVM's run.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the analytics server (com.nd.analytics), under /ndanaly/ (the app's ndAnalyApiDomain
 * "localhost/ndanaly" gives https://localhost/ndanaly/v2/...). init opens a session for a known app
 * and signs its answer with that app's key: checksum = md5(sorted key=value pairs + app key). The
 * app keys are the shipped config's: the manifest meta-data ND_ANALY_APPID / ND_ANALY_APPKEY.
 * log stores the events of a known session, heart counts beats; GET report?appId= lists what is stored.
 */
final class AnalyticsRoutes {
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> IDENTITIES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> HEARTS = new ConcurrentHashMap<>();
    private static final Map<String, List<JsonObject>> EVENTS = new ConcurrentHashMap<>();

    private AnalyticsRoutes() {
    }

    static void register(HttpServer s) {
        StandInServer.route(s, "/ndanaly/", AnalyticsRoutes::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if ("report".equals(endpoint)) {
            report(ex);
            return;
        }
        JsonObject req = JsonParser.parseString(new String(StandInServer.body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        String appId = text(req, "appId");
        JsonObject answer = new JsonObject();
        String appKey = appKeys().get(appId);
        // This is checked before the endpoint name, so a request to an unknown endpoint with an
        // unknown appId still gets HTTP 200 with status FAIL, not a 404.
        if (appKey == null) {
            answer.addProperty("status", "FAIL");
            answer.addProperty("statusMsg", "unknown app " + appId);
        } else if ("init".equals(endpoint)) {
            String sessionId = UUID.randomUUID().toString();
            SESSIONS.put(sessionId, appId);
            String identity = IDENTITIES.computeIfAbsent(appId + "/" + text(req, "deviceId"), k -> UUID.randomUUID().toString());
            answer.addProperty("status", "SUCCESS");
            answer.addProperty("statusMsg", "session opened");
            answer.addProperty("sessionId", sessionId);
            answer.addProperty("identityCode", identity);
            answer.addProperty("serverTime", System.currentTimeMillis());
            // signText runs before checksum is added and sorts the five fields as identityCode,
            // serverTime, sessionId, status, statusMsg, so the signed text reads
            // identityCode=…&serverTime=…&sessionId=…&status=SUCCESS&statusMsg=session opened,
            // followed directly by the app key.
            answer.addProperty("checksum", md5(signText(answer) + appKey));
        } else if (!appId.equals(SESSIONS.get(text(req, "sessionId")))) {
            answer.addProperty("status", "FAIL");
            answer.addProperty("statusMsg", "no such session");
        } else if ("heart".equals(endpoint)) {
            int beats = HEARTS.merge(text(req, "sessionId"), 1, Integer::sum);
            answer.addProperty("status", "SUCCESS");
            answer.addProperty("statusMsg", "beats " + beats);
        } else if ("log".equals(endpoint)) {
            JsonArray events = JsonParser.parseString(text(req.getAsJsonObject("data"), "extra")).getAsJsonArray();
            List<JsonObject> stored = EVENTS.computeIfAbsent(appId, k -> Collections.synchronizedList(new ArrayList<>()));
            for (JsonElement event : events) {
                stored.add(event.getAsJsonObject());
            }
            answer.addProperty("status", "SUCCESS");
            answer.addProperty("statusMsg", "stored " + events.size());
        } else {
            StandInServer.send(ex, 404, "text/plain", "no endpoint " + endpoint);
            return;
        }
        StandInServer.send(ex, 200, "application/json", answer.toString());
    }

    /** GET report?appId=...: the events stored for the app and the heartbeats of its sessions. */
    private static void report(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String appId = query == null ? "" : URLDecoder.decode(query.replaceFirst("^appId=", ""), StandardCharsets.UTF_8.name());
        JsonObject answer = new JsonObject();
        JsonArray events = new JsonArray();
        for (JsonObject event : EVENTS.getOrDefault(appId, Collections.emptyList())) {
            events.add(event);
        }
        int beats = 0;
        for (Map.Entry<String, String> session : SESSIONS.entrySet()) {
            if (session.getValue().equals(appId)) {
                beats += HEARTS.getOrDefault(session.getKey(), 0);
            }
        }
        answer.add("events", events);
        answer.addProperty("heartbeats", beats);
        StandInServer.send(ex, 200, "application/json", answer.toString());
    }

    /** App id to app key, from the shipped manifest's ND_ANALY_APPID and ND_ANALY_APPKEY. */
    private static Map<String, String> appKeys() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Map<String, String> meta = new HashMap<>();
        Matcher m = Pattern.compile("android:name=\"(ND_ANALY_\\w+)\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        while (m.find()) {
            meta.put(m.group(1), m.group(2));
        }
        Map<String, String> keys = new HashMap<>();
        if (meta.containsKey("ND_ANALY_APPID")) {
            keys.put(meta.get("ND_ANALY_APPID"), meta.get("ND_ANALY_APPKEY"));
        }
        return keys;
    }

    /** Sorted key=value pairs joined by '&', the checksum key left out. */
    private static String signText(JsonObject json) {
        List<String> keys = new ArrayList<>(json.keySet());
        keys.removeIf(k -> k.equalsIgnoreCase("checkSum"));
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(json.get(key).getAsString());
        }
        return sb.toString();
    }

    private static String text(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
