package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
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
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the union API server (com.nd.union.request). The app's ChannelConfig.json
 * "nd_sdk_api_host" points here. Two protocols, as the clients speak them:
 * <ul>
 * <li>V3 (UnionRequestV3): JSON body (gzip when Content-Encoding says so), x-dsid names the
 * session, x-sign = md5(body + x-timestamp + session secret); answers {"code":1,"msg","data"} and,
 * on failure, the code again in the x-md-ec header. /jsdk/unisdk/config opens a session: the
 * request is signed with the SDK's signKey (md5 of sorted k=v + key) and must name the manifest's
 * package (else 4823, which the client answers by closing); the answer carries the
 * session id, its secret AES/CTR-encrypted with the app's uniAppKey, the server config
 * (server.properties config.*), the analytics app (manifest ND_ANALY_APPID, its key encrypted with
 * the session secret) and checksum = md5(dsid + secret + sorted config k=v + uniAppKey).
 * /jsdk/unisdk/init registers the device and opens the device session (secret encrypted with the
 * config session's). Union tokens (token/request, verify, refresh_token) are payload.md5 with
 * an expiry; role list, customer centre, net-echo degrade reports.</li>
 * <li>V1 (UnionRequestV1, BaseSDK.postAsync): form posts; DES (desKey) JSON in Info/OrderInfo/info,
 * signatures md5 of sorted k=v, RSA-encrypted with the SDK's public key (this server holds the
 * private half, stubs/data/union/rsa_private.pem). Orders (/Order/Create.html), one-time codes,
 * V1 union token, activities (/jsdk/act/*), redeem codes, the login risk check.</li>
 * </ul>
 * Keys: uniAppId/uniAppKey/ndAppId from the shipped assets/ChannelConfig.json, desKey/signKey from
 * assets/sdk_info.json, the rest from stubs/data/union/server.properties. GET /jsdk/standin/report
 * lists what is stored.
 */
final class UnionRoutes {
    static final int OK = 1;
    static final int E_UNKNOWN_APP = 4010;
    static final int E_SIGN = 4011;
    static final int E_SESSION = 4012;
    static final int E_PARAM = 4020;
    static final int E_REDEEM = 4030;
    static final int E_PACKAGE = 4823;
    static final int E_TOKEN_INVALID = 4801;
    static final int E_TOKEN_EXPIRED = 4802;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** a secret of this server run, for the union tokens' signatures */
    private static final String SERVER_SECRET = UUID.randomUUID().toString();

    /** dsid -> [uniAppId, secret, deviceIdentifier] */
    static final Map<String, String[]> SESSIONS = new ConcurrentHashMap<>();
    /** uniAppId/deviceId -> deviceIdentifier */
    static final Map<String, String> DEVICES = new ConcurrentHashMap<>();
    /** token -> revoked */
    static final Set<String> REVOKED = ConcurrentHashMap.newKeySet();
    static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<>();
    /** accountId -> roles seen in its orders */
    static final Map<String, List<JsonObject>> ROLES = new ConcurrentHashMap<>();
    /** accountId -> devices it logged in from */
    static final Map<String, Set<String>> LOGIN_DEVICES = new ConcurrentHashMap<>();
    static final Set<String> REDEEMED = ConcurrentHashMap.newKeySet();
    static final Map<String, String> ONE_TIME = new ConcurrentHashMap<>();
    static final List<JsonObject> NET_ECHO = Collections.synchronizedList(new ArrayList<>());

    private UnionRoutes() {
    }

    static void register(HttpServer s) {
        StandInServer.route(s, "/jsdk/", UnionRoutes::handle);
        StandInServer.route(s, "/Order/", UnionRoutes::handle);
        StandInServer.route(s, "/OrderMultiple/", UnionRoutes::handle);
        StandInServer.route(s, "/Token/", UnionRoutes::handle);
        StandInServer.route(s, "/Oauth/", UnionRoutes::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/jsdk/standin/report")) {
            report(ex);
            return;
        }
        if (path.equals("/jsdk/customer/page")) {
            String query = ex.getRequestURI().getQuery();
            StandInServer.send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Customer centre</h1><p>"
                    + (query == null ? "" : query.replace("<", "&lt;")) + "</p></body></html>");
            return;
        }
        byte[] raw = StandInServer.body(ex);
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = gunzip(raw);
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Object answer;
        if (type.startsWith("application/json")) {
            answer = v3(ex, path, body);
        } else {
            answer = v1(ex, path, form(body));
        }
        if (answer instanceof JsonObject) {
            JsonObject a = (JsonObject) answer;
            if (a.has("code") && a.get("code").getAsInt() != OK) {
                ex.getResponseHeaders().set("x-md-ec", a.get("code").getAsString());
            }
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    // ---------------------------------------------------------------- V3

    private static JsonObject v3(HttpExchange ex, String path, String body) throws Exception {
        JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject cc = channelConfig();
        if (path.equals("/jsdk/unisdk/config")) {
            String uniAppId = text(req, "uniAppId");
            if (!uniAppId.equals(text(cc, "uniAppId")) && !uniAppId.equals(text(cc, "uniAppIdInner"))) {
                return fail(E_UNKNOWN_APP, "unknown app " + uniAppId);
            }
            if (!md5(signText(req) + text(sdkInfo(), "signKey")).equalsIgnoreCase(text(req, "sign"))) {
                return fail(E_SIGN, "sign invalid");
            }
            if (!text(req, "packageName").equals(manifestPackage())) {
                // 4823: the client tells the player and closes (ConfigLoadCallback).
                return fail(E_PACKAGE, "package " + text(req, "packageName") + " is not registered for app " + uniAppId);
            }
            String appKey = uniAppId.equals(text(cc, "uniAppIdInner")) && cc.has("uniAppKeyInner")
                    ? text(cc, "uniAppKeyInner") : text(cc, "uniAppKey");
            String dsid = UUID.randomUUID().toString().replace("-", "");
            String secret = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(dsid, new String[]{uniAppId, secret, ""});
            JsonObject config = new JsonObject();
            for (Map.Entry<String, String> e : settings("config.").entrySet()) {
                config.addProperty(e.getKey(), e.getValue());
            }
            JsonObject data = new JsonObject();
            data.addProperty("dsid", dsid);
            data.addProperty("secret", aes(secret, appKey));
            data.add("config", config);
            // The analytics app the SDK reports to (LoadConfigData): the app's analytics settings,
            // the key encrypted with the session secret.
            Map<String, String> analytics = manifestMeta();
            if (analytics.containsKey("ND_ANALY_APPID")) {
                data.addProperty("staAppId", analytics.get("ND_ANALY_APPID"));
                data.addProperty("staAppKey", aes(analytics.get("ND_ANALY_APPKEY"), secret));
            }
            data.addProperty("checksum", md5(text(data, "dsid") + text(data, "secret") + signText(config) + appKey));
            return ok(data);
        }
        String dsid = ex.getRequestHeaders().getFirst("x-dsid");
        String[] session = dsid == null ? null : SESSIONS.get(dsid);
        if (session == null) {
            return fail(E_SESSION, "no such session");
        }
        String sign = md5(body + ex.getRequestHeaders().getFirst("x-timestamp") + session[1]);
        if (!sign.equalsIgnoreCase(ex.getRequestHeaders().getFirst("x-sign"))) {
            return fail(E_SIGN, "sign invalid");
        }
        String uniAppId = session[0];
        switch (path) {
            case "/jsdk/unisdk/init": {
                String deviceId = text(req, "deviceId");
                if (deviceId.isEmpty()) {
                    return fail(E_PARAM, "deviceId missing");
                }
                String identifier = DEVICES.computeIfAbsent(uniAppId + "/" + deviceId, k -> UUID.randomUUID().toString());
                String dsid2 = UUID.randomUUID().toString().replace("-", "");
                String secret2 = UUID.randomUUID().toString().replace("-", "");
                SESSIONS.put(dsid2, new String[]{uniAppId, secret2, identifier});
                JsonObject data = new JsonObject();
                data.addProperty("dsid", dsid2);
                data.addProperty("secret", aes(secret2, session[1]));
                data.addProperty("deviceIdentifier", identifier);
                return ok(data);
            }
            case "/jsdk/user/token/request": {
                String accountId = text(req, "accountId");
                if (accountId.isEmpty() || text(req, "sessionId").isEmpty()) {
                    return fail(E_PARAM, "account session missing");
                }
                String token = issueToken(accountId, text(req, "platformId"), uniAppId);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                data.addProperty("expireTime", tokenPayload(token).get("exp").getAsLong());
                return ok(data);
            }
            case "/jsdk/user/token/verify":
            case "/jsdk/user/role/list":
            case "/jsdk/customer/center": {
                JsonObject token = checkToken(bearer(ex), false);
                if (token.has("code")) {
                    return token;
                }
                String accountId = text(token, "acc");
                if (path.endsWith("verify")) {
                    if (!text(req, "accountId").isEmpty() && !text(req, "accountId").equals(accountId)) {
                        return fail(E_TOKEN_INVALID, "token of another account");
                    }
                    return ok(token);
                }
                if (path.endsWith("list")) {
                    JsonArray list = new JsonArray();
                    for (JsonObject role : ROLES.getOrDefault(accountId, Collections.emptyList())) {
                        list.add(role);
                    }
                    JsonObject data = new JsonObject();
                    data.add("list", list);
                    return ok(data);
                }
                JsonObject data = new JsonObject();
                data.addProperty("url", host(ex) + "/jsdk/customer/page?account=" + accountId + "&role=" + text(req, "roleId"));
                data.addProperty("gameParam", Base64.getEncoder().encodeToString(req.toString().getBytes(StandardCharsets.UTF_8)));
                return ok(data);
            }
            case "/jsdk/user/token/refresh_token": {
                String old = bearer(ex);
                JsonObject token = checkToken(old, true);
                if (token.has("code")) {
                    return token;
                }
                REVOKED.add(old);
                String fresh = issueToken(text(token, "acc"), text(token, "pf"), uniAppId);
                JsonObject data = new JsonObject();
                data.addProperty("token", fresh);
                data.addProperty("expireTime", tokenPayload(fresh).get("exp").getAsLong());
                return ok(data);
            }
            case "/jsdk/customer/centerWithoutLogin": {
                JsonObject a = new JsonObject();
                a.addProperty("code", OK);
                a.addProperty("msg", "ok");
                a.addProperty("data", host(ex) + "/jsdk/customer/page?device=" + session[2]);
                return a;
            }
            case "/jsdk/log/netEcho": {
                NET_ECHO.add(req);
                JsonObject data = new JsonObject();
                data.addProperty("stored", NET_ECHO.size());
                return ok(data);
            }
            default:
                return fail(404, "no endpoint " + path);
        }
    }

    private static String issueToken(String accountId, String platformId, String uniAppId) throws Exception {
        long seconds = channelConfig().has("tokenExpireTime") ? channelConfig().get("tokenExpireTime").getAsLong() : 0;
        if (seconds <= 0) {
            seconds = Long.parseLong(settings().getProperty("token_seconds", "7200"));
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("acc", accountId);
        payload.addProperty("pf", platformId);
        payload.addProperty("app", uniAppId);
        payload.addProperty("exp", System.currentTimeMillis() / 1000 + seconds);
        payload.addProperty("n", UUID.randomUUID().toString().substring(0, 8));
        String p = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return p + "." + md5(p + SERVER_SECRET);
    }

    private static JsonObject tokenPayload(String token) {
        String p = token.substring(0, token.indexOf('.'));
        return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The token's payload, or a failure answer (4801 not ours/revoked, 4802 expired). */
    private static JsonObject checkToken(String token, boolean expiredOk) {
        if (token == null || !token.contains(".") || REVOKED.contains(token)
                || !md5(token.substring(0, token.indexOf('.')) + SERVER_SECRET).equals(token.substring(token.indexOf('.') + 1))) {
            return fail(E_TOKEN_INVALID, "union token invalid");
        }
        JsonObject payload = tokenPayload(token);
        if (!expiredOk && payload.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) {
            return fail(E_TOKEN_EXPIRED, "union token expired");
        }
        return payload;
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth == null ? null : auth.replaceFirst("^Basic ", "");
    }

    // ---------------------------------------------------------------- V1

    private static JsonObject v1(HttpExchange ex, String path, Map<String, String> form) throws Exception {
        JsonObject cc = channelConfig();
        String desKey = text(sdkInfo(), "desKey");
        switch (path) {
            case "/Order/Create.html":
            case "/OrderMultiple/Create.html": {
                JsonObject o = JsonParser.parseString(des(URLDecoder.decode(form.get("OrderInfo"), "UTF-8"), desKey)).getAsJsonObject();
                JsonObject a = new JsonObject();
                String reason = null;
                boolean multi = path.startsWith("/OrderMultiple");
                if (!text(o, "appId").equals(text(cc, "ndAppId"))) {
                    reason = "unknown app " + text(o, "appId");
                } else if (text(o, "roleId").isEmpty() || text(o, "serverId").isEmpty()) {
                    reason = "role missing";
                } else if (multi ? text(o, "productList").isEmpty() : text(o, "productId").isEmpty()) {
                    reason = "product missing";
                } else if (!multi && Long.parseLong(text(o, "orderAmount")) != Long.parseLong(text(o, "productPrice")) * Long.parseLong(text(o, "goodsCount"))) {
                    reason = "amount is not price x count";
                }
                if (reason != null) {
                    a.addProperty("ResultCode", "L");
                    a.addProperty("Msg", reason);
                    return a;
                }
                String orderId = "U" + System.currentTimeMillis() + (100 + RANDOM.nextInt(900));
                o.addProperty("orderId", orderId);
                ORDERS.put(orderId, o);
                String account = text(o, "thirdAccountId");
                JsonObject role = new JsonObject();
                role.addProperty("ServerId", intOf(text(o, "serverId")));
                role.addProperty("RoleId", intOf(text(o, "roleId")));
                List<JsonObject> roles = ROLES.computeIfAbsent(account, k -> Collections.synchronizedList(new ArrayList<>()));
                if (!roles.contains(role)) {
                    roles.add(role);
                }
                JsonObject product = new JsonObject();
                product.addProperty("ItemType", 1);
                a.addProperty("ResultCode", "K");
                a.addProperty("Msg", "order created");
                a.addProperty("Data", orderId);
                a.addProperty("PayNotifyUrl", host(ex) + "/jsdk/pay/notify");
                a.add("Product", product);
                return a;
            }
            case "/Token/Verify.html": {
                JsonObject p = JsonParser.parseString(des(URLDecoder.decode(form.get("Info"), "UTF-8"), desKey)).getAsJsonObject();
                if (!rsaSignOk(p, "Sign")) {
                    return fail(E_SIGN, "sign invalid");
                }
                if (text(p, "SessionId").isEmpty()) {
                    return fail(E_PARAM, "session missing");
                }
                String token = issueToken(text(p, "AccountId"), text(p, "PlatformId"), text(cc, "uniAppId"));
                JsonObject a = new JsonObject();
                a.addProperty("code", OK);
                a.addProperty("message", "ok");
                a.addProperty("token", token);
                a.addProperty("requestTime", System.currentTimeMillis() / 1000);
                a.addProperty("expireTime", tokenPayload(token).get("exp").getAsLong());
                return a;
            }
            case "/Oauth/GetCode.html": {
                JsonObject p = JsonParser.parseString(des(URLDecoder.decode(form.get("Info"), "UTF-8"), desKey)).getAsJsonObject();
                JsonObject token = checkToken(text(p, "uniTokenId"), false);
                if (token.has("code")) {
                    return token;
                }
                String code = UUID.randomUUID().toString().replace("-", "");
                ONE_TIME.put(code, text(token, "acc") + "/" + text(p, "roleId"));
                JsonObject a = new JsonObject();
                a.addProperty("code", OK);
                a.addProperty("msg", "ok");
                a.addProperty("data", code);
                return a;
            }
            case "/jsdk/unisdk/init": {
                JsonObject p = JsonParser.parseString(des(form.get("info"), desKey)).getAsJsonObject();
                String expected = md5(text(p, "appId") + text(p, "businessId") + text(p, "deviceId") + text(p, "deviceToken")
                        + text(p, "deviceTokenSource") + text(p, "extraData") + text(p, "osType") + text(p, "platformId")
                        + text(sdkInfo(), "signKey"));
                if (!expected.equalsIgnoreCase(text(p, "sign"))) {
                    return fail(E_SIGN, "sign invalid");
                }
                String identifier = DEVICES.computeIfAbsent(text(p, "businessId") + "/" + text(p, "deviceId"), k -> UUID.randomUUID().toString());
                String dsid = UUID.randomUUID().toString().replace("-", "");
                SESSIONS.put(dsid, new String[]{text(p, "businessId"), UUID.randomUUID().toString(), identifier});
                JsonObject data = new JsonObject();
                data.addProperty("dsid", dsid);
                return ok(data);
            }
            case "/jsdk/act/detial":
            case "/jsdk/act/createOrder": {
                Map<String, String> p = new HashMap<>(form);
                if (p.containsKey("productName")) {
                    p.put("productName", URLDecoder.decode(p.get("productName"), "GBK"));
                }
                if (!rsaSignOk(p, p.get("sign"))) {
                    return fail(E_SIGN, "sign invalid");
                }
                String act = settings().getProperty("act." + p.get("actCode"));
                if (act == null) {
                    return fail(E_PARAM, "no activity " + p.get("actCode"));
                }
                String[] f = act.split("\\|");
                JsonObject data = new JsonObject();
                data.addProperty("actCode", p.get("actCode"));
                data.addProperty("title", f[0]);
                data.addProperty("amount", f[1]);
                data.addProperty("itemId", f[2]);
                if (path.endsWith("createOrder")) {
                    if (!f[1].equals(p.get("amount")) || !f[2].equals(p.get("productId"))) {
                        return fail(E_PARAM, "activity item or amount mismatch");
                    }
                    String orderId = "A" + System.currentTimeMillis() + (100 + RANDOM.nextInt(900));
                    JsonObject o = new JsonObject();
                    for (Map.Entry<String, String> e : p.entrySet()) {
                        o.addProperty(e.getKey(), e.getValue());
                    }
                    ORDERS.put(orderId, o);
                    data.addProperty("orderId", orderId);
                }
                return ok(data);
            }
            case "/jsdk/redeen/exchange":
            case "/jsdk/orderRisk/checkLoginAccess": {
                JsonObject p = JsonParser.parseString(des(form.get("info"), desKey)).getAsJsonObject();
                String account = text(p, "accountId");
                if (path.endsWith("checkLoginAccess")) {
                    Set<String> devices = LOGIN_DEVICES.computeIfAbsent(account, k -> ConcurrentHashMap.newKeySet());
                    devices.add(text(p, "deviceId"));
                    int max = Integer.parseInt(settings().getProperty("risk_max_devices", "3"));
                    JsonObject data = new JsonObject();
                    data.addProperty("pass", devices.size() <= max);
                    data.addProperty("reason", devices.size() <= max ? "" : "account used on " + devices.size() + " devices");
                    return ok(data);
                }
                if (!rsaSignOk(p, "sign")) {
                    return fail(E_SIGN, "sign invalid");
                }
                String code = text(p, "customData");
                String reward = settings().getProperty("redeem." + code);
                if (reward == null) {
                    return fail(E_REDEEM, "no such code");
                }
                if (!REDEEMED.add(account + "/" + code)) {
                    return fail(E_REDEEM, "code already used");
                }
                JsonObject data = new JsonObject();
                data.addProperty("reward", reward);
                data.addProperty("serverId", text(p, "serverId"));
                return ok(data);
            }
            default:
                return fail(404, "no endpoint " + path);
        }
    }

    /** The sign field is the RSA-encrypted md5 of the other fields (sorted k=v). */
    private static boolean rsaSignOk(JsonObject p, String signKey) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String k : p.keySet()) {
            map.put(k, p.get(k).isJsonNull() ? null : p.get(k).getAsString());
        }
        return rsaSignOk(map, text(p, signKey));
    }

    private static boolean rsaSignOk(Map<String, String> p, String sign) throws Exception {
        if (sign == null || sign.isEmpty()) {
            return false;
        }
        return md5(signText(p)).equalsIgnoreCase(rsaDecrypt(sign));
    }

    // ---------------------------------------------------------------- report

    private static void report(HttpExchange ex) throws IOException {
        JsonObject a = new JsonObject();
        a.addProperty("sessions", SESSIONS.size());
        a.addProperty("devices", DEVICES.size());
        JsonArray orders = new JsonArray();
        for (JsonObject o : ORDERS.values()) {
            orders.add(o);
        }
        a.add("orders", orders);
        a.addProperty("netEcho", NET_ECHO.size());
        StandInServer.send(ex, 200, "application/json", a.toString());
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject ok(JsonElement data) {
        JsonObject a = new JsonObject();
        a.addProperty("code", OK);
        a.addProperty("msg", "ok");
        a.add("data", data);
        return a;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("msg", msg);
        return a;
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + h;
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static String text(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Sorted k=v joined by '&' (the sign field and null values left out), as the client's StringUtils.getSignParam. */
    private static String signText(JsonObject json) {
        Map<String, String> map = new HashMap<>();
        for (String k : json.keySet()) {
            map.put(k, json.get(k).isJsonNull() ? null : text(json, k));
        }
        return signText(map);
    }

    static String signText(Map<String, String> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (k.equalsIgnoreCase("sign") || map.get(k) == null) {
                continue;
            }
            if (i != 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(map.get(k));
        }
        return sb.toString();
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CTR with key md5(keyText): Base64 of a random IV and the cipher text. */
    static String aes(String plain, String keyText) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] enc = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + enc.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(enc, 0, all, 16, enc.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /** DES/ECB/PKCS5Padding, key = the first 8 bytes of the key text, Base64 in. */
    static String des(String base64, String keyText) throws Exception {
        byte[] key = new byte[8];
        byte[] k = keyText.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(k, 0, key, 0, Math.min(8, k.length));
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static String rsaDecrypt(String base64) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/data/union/rsa_private.pem")), StandardCharsets.UTF_8)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getMimeDecoder().decode(base64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int block = 128;
        for (int off = 0; off < data.length; off += block) {
            out.write(c.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] gunzip(byte[] raw) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The app's shipped ChannelConfig.json (the SDK prefers a copy in its external files folder; the server knows the shipped one). */
    static JsonObject channelConfig() throws IOException {
        return readJson("src/main/assets/ChannelConfig.json");
    }

    static JsonObject sdkInfo() throws IOException {
        return readJson("src/main/assets/sdk_info.json");
    }

    private static JsonObject readJson(String file) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** The app's package, as its manifest names it. */
    private static String manifestPackage() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : "";
    }

    /** The manifest's meta-data (name -> value). */
    private static Map<String, String> manifestMeta() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Map<String, String> meta = new HashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("android:name=\"([\\w.]+)\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        while (m.find()) {
            meta.put(m.group(1), m.group(2));
        }
        return meta;
    }

    static Properties settings() throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/data/union/server.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    /** server.properties entries under the prefix, the prefix taken off. */
    private static Map<String, String> settings(String prefix) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        Properties p = settings();
        for (String name : p.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                map.put(name.substring(prefix.length()), p.getProperty(name));
            }
        }
        return map;
    }
}
