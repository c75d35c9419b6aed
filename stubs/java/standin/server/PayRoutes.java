package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in pay server (area pay):
 * <ul>
 * <li>/paysdk/charge: creates an order and answers the pay SDK's charge JSON for its channel
 * (google_play: Play parameters with the check URL; any other: the web pay page URL).</li>
 * <li>/paysdk/web/pay, /paysdk/web/submit: the web pay page; paying ends on the result URL with
 * nd_trade_state and base64 nd_trade_result signed with the settings' sign_key; its Cancel closes the
 * SDK's dialog through the page's JS object.</li>
 * <li>/paysdk/play/check: the Play order check. It sees only what Play billing reports, and the billing
 * here reports no purchases, so every order it is asked about is unpaid.</li>
 * <li>/oss/token, /oss/{bucket}/{key}: STS-style token for the log upload and the object store (PUT,
 * signed with the token's secret; the file is stored under target/standin-data/pay/oss).</li>
 * <li>/sdp/paysdk/Api/comServer.ashx: the pay log server (signed step reports).</li>
 * </ul>
 */
public final class PayRoutes {
    static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    static final Map<String, String[]> OSS_TOKENS = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> PAY_LOGS = Collections.synchronizedList(new ArrayList<>());

    private PayRoutes() {
    }

    static void register(HttpServer s) {
        StandInServer.route(s, "/paysdk/charge", PayRoutes::charge);
        StandInServer.route(s, "/paysdk/web/pay", PayRoutes::webPayPage);
        StandInServer.route(s, "/paysdk/web/submit", PayRoutes::webPaySubmit);
        StandInServer.route(s, "/paysdk/web/result", PayRoutes::webPayResult);
        StandInServer.route(s, "/paysdk/play/check", PayRoutes::playCheck);
        StandInServer.route(s, "/oss/token", PayRoutes::ossToken);
        StandInServer.route(s, "/oss/", PayRoutes::ossObject);
        StandInServer.route(s, "/sdp/paysdk/Api/comServer.ashx", PayRoutes::payLog);
    }

    static Properties settings() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("standin.paysettings", "stubs/data/pay/settings.properties"))) {
            p.load(in);
        }
        return p;
    }

    static File dataDir() {
        return new File(System.getProperty("standin.data", "target/standin-data"), "pay");
    }

    /** Query string and form body together (form wins). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(StandInServer.body(ex), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    static void parse(String s, Map<String, String> map) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return (ex instanceof HttpsExchange ? "https://" : "http://") + host;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    static String json(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    /**
     * Creates an order (orderNo, channel, amount, subject, body, productId, accountId, urlType) and
     * gives the charge JSON the pay SDK takes. baseUrl is the server's own address.
     */
    public static String createCharge(String baseUrl, Map<String, String> order) {
        String orderNo = order.getOrDefault("orderNo", "");
        if (orderNo.isEmpty()) {
            orderNo = "ND" + System.currentTimeMillis() + (int) (Math.random() * 1000);
        }
        String channel = order.getOrDefault("channel", "");
        if (channel.isEmpty()) {
            return "{\"Msg\":\"no pay channel\"}";
        }
        Map<String, String> stored = new LinkedHashMap<>(order);
        stored.put("orderNo", orderNo);
        stored.put("state", "unpaid");
        ORDERS.put(orderNo, stored);
        String payParams;
        if ("google_play".equals(channel)) {
            payParams = "{\"ProductId\":" + json(order.get("productId")) + ",\"OrderCode\":" + json(orderNo)
                    + ",\"ProductType\":\"inapp\",\"CheckUrl\":" + json(baseUrl + "/paysdk/play/check")
                    + ",\"AccountId\":" + json(order.get("accountId")) + "}";
        } else {
            payParams = baseUrl + "/paysdk/web/pay?nd_trade_no=" + enc(orderNo);
        }
        return "{\"ChargeInfo\":{\"OrderNo\":" + json(orderNo) + ",\"Channel\":" + json(channel)
                + ",\"Component\":" + json("google_play".equals(channel) ? "googlepay" : "webpay")
                + ",\"Amount\":" + json(order.get("amount")) + ",\"Subject\":" + json(order.get("subject"))
                + ",\"Body\":" + json(order.get("body")) + ",\"PayParams\":" + json(payParams)
                + ",\"UrlType\":" + json(order.get("urlType")) + "},\"Msg\":\"\"}";
    }

    static void charge(HttpExchange ex) throws IOException {
        StandInServer.send(ex, 200, "application/json", createCharge(base(ex), params(ex)));
    }

    static void webPayPage(HttpExchange ex) throws IOException {
        Map<String, String> order = ORDERS.get(params(ex).getOrDefault("nd_trade_no", ""));
        if (order == null) {
            StandInServer.send(ex, 404, "text/html", "<html><body>Unknown order</body></html>");
            return;
        }
        String no = order.get("orderNo");
        String html = "<html><body><h3>" + order.getOrDefault("subject", "") + "</h3><p>Order " + no
                + ", amount " + order.getOrDefault("amount", "") + "</p>"
                + "<form method='post' action='/paysdk/web/submit'><input type='hidden' name='nd_trade_no' value='" + no
                + "'><button name='action' value='pay'>Pay</button></form>"
                // Cancelling closes the SDK's pay dialog with no result: the SDK reports a cancel.
                + "<button onclick='window.ndpaysdk && ndpaysdk.closeDialog()'>Cancel</button>"
                + "</body></html>";
        StandInServer.send(ex, 200, "text/html", html);
    }

    /** Pays or cancels the order and redirects to the signed result URL. */
    static void webPaySubmit(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        Map<String, String> order = ORDERS.get(p.getOrDefault("nd_trade_no", ""));
        if (order == null) {
            StandInServer.send(ex, 404, "text/plain", "Unknown order");
            return;
        }
        boolean pay = "pay".equals(p.get("action"));
        order.put("state", pay ? "paid" : "cancelled");
        TreeMap<String, String> result = new TreeMap<>();
        result.put("nd_trade_no", order.get("orderNo"));
        result.put("channel", order.getOrDefault("channel", ""));
        result.put("amount", order.getOrDefault("amount", ""));
        result.put("subject", order.getOrDefault("subject", ""));
        if (!pay) {
            result.put("c_trade_state_code", "-2");
        }
        StringBuilder signed = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : result.entrySet()) {
            if (e.getValue().isEmpty()) {
                continue;
            }
            signed.append('&').append(e.getKey()).append('=').append(e.getValue());
            boolean encoded = "subject".equals(e.getKey()) || "body".equals(e.getKey());
            plain.append('&').append(e.getKey()).append('=').append(encoded ? enc(e.getValue()) : e.getValue());
        }
        signed.append("&key=").append(settings().getProperty("sign_key"));
        plain.append("&sign=").append(md5(signed.substring(1)));
        String tradeResult = Base64.getEncoder().encodeToString(plain.substring(1).getBytes(StandardCharsets.UTF_8));
        String location = base(ex) + "/paysdk/web/result?nd_trade_state=" + (pay ? "success" : "fail")
                + "&nd_trade_result=" + enc(tradeResult);
        ex.getResponseHeaders().set("Location", location);
        StandInServer.send(ex, 302, "text/plain", location);
    }

    /** The page the pay ends on: it closes the SDK's dialog through its JS object. */
    static void webPayResult(HttpExchange ex) throws IOException {
        String state = params(ex).getOrDefault("nd_trade_state", "");
        StandInServer.send(ex, 200, "text/html", "<html><body><p>Payment " + state
                + "</p><script>window.ndpaysdk && ndpaysdk.closeDialog();</script></body></html>");
    }

    static void playCheck(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String serial = p.getOrDefault("OrderSerial", "");
        Map<String, String> order = ORDERS.get(serial);
        String answer;
        if (order == null) {
            answer = "{\"code\":-2,\"msg\":\"order not found\",\"orderSerial\":" + json(serial) + "}";
        } else {
            // Play billing reports no purchase for this order, so it stays unpaid.
            answer = "{\"code\":0,\"msg\":\"no Play purchase for this order: unpaid\",\"orderSerial\":" + json(serial) + "}";
        }
        StandInServer.send(ex, 200, "application/json", answer);
    }

    static void ossToken(HttpExchange ex) throws IOException {
        Properties s = settings();
        String aki = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String aks = UUID.randomUUID().toString().replace("-", "");
        String st = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() / 1000 + Long.parseLong(s.getProperty("oss_token_seconds", "900"));
        OSS_TOKENS.put(aki, new String[]{aks, st, String.valueOf(expires)});
        String device = params(ex).getOrDefault("device", "unknown").replaceAll("[^A-Za-z0-9_-]", "_");
        String key = "logs/" + device + "/" + System.currentTimeMillis() + ".zip";
        StandInServer.send(ex, 200, "application/json", "{\"code\":0,\"data\":{\"ed\":" + json(base(ex) + "/oss")
                + ",\"bn\":" + json(s.getProperty("oss_bucket")) + ",\"dl\":" + json(key) + ",\"aki\":" + json(aki)
                + ",\"aks\":" + json(aks) + ",\"st\":" + json(st) + "}}");
    }

    static String hmacSha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** PUT stores the object when signed with an issued, unexpired token; GET gives it back. */
    static void ossObject(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/oss/".length());
        if (path.contains("..") || !path.contains("/")) {
            StandInServer.send(ex, 400, "text/plain", "bad object path");
            return;
        }
        File file = new File(new File(dataDir(), "oss"), path);
        if ("GET".equals(ex.getRequestMethod())) {
            if (file.isFile()) {
                StandInServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                StandInServer.send(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>");
            }
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        String date = ex.getRequestHeaders().getFirst("Date");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String[] issued = null;
        if (auth != null && auth.startsWith("OSS ") && auth.contains(":")) {
            issued = OSS_TOKENS.get(auth.substring(4, auth.lastIndexOf(':')));
        }
        String error = null;
        if (issued == null || !issued[1].equals(token)) {
            error = "InvalidAccessKeyId";
        } else if (System.currentTimeMillis() / 1000 > Long.parseLong(issued[2])) {
            error = "SecurityTokenExpired";
        } else {
            // The string to sign in this stub has an always-empty Content-MD5 line and only the
            // x-oss-security-token header, whereas OSS puts the request's Content-MD5 there and
            // every x-oss- header, lower-cased and sorted. A PUT that sends Content-MD5 or other
            // x-oss- headers is refused here with SignatureDoesNotMatch even when OSS would accept
            // it.
            String toSign = "PUT\n\n" + (type == null ? "" : type) + "\n" + date + "\nx-oss-security-token:" + token + "\n/" + path;
            if (!auth.substring(auth.lastIndexOf(':') + 1).equals(hmacSha1(issued[0], toSign))) {
                error = "SignatureDoesNotMatch";
            }
        }
        String requestId = UUID.randomUUID().toString();
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        if (error != null) {
            StandInServer.send(ex, 403, "application/xml", "<Error><Code>" + error + "</Code><RequestId>" + requestId + "</RequestId></Error>");
            return;
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), StandInServer.body(ex));
        // A successful PUT here answers with an empty body and no ETag header, while OSS returns
        // the stored object's ETag.
        StandInServer.send(ex, 200, "text/plain", "");
    }

    static void payLog(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String expected = md5(p.get("ActionID") + p.get("OuterOrderCode") + p.get("Channel") + p.get("PayType")
                + p.get("StepNum") + p.get("ResultState") + p.get("OperateResult") + p.get("ResultValue")
                + settings().getProperty("sign_key"));
        if (!expected.equalsIgnoreCase(p.getOrDefault("Sign", ""))) {
            StandInServer.send(ex, 200, "application/json", "{\"code\":-1,\"msg\":\"sign invalid\"}");
            return;
        }
        PAY_LOGS.add(p);
        StandInServer.send(ex, 200, "application/json", "{\"code\":0,\"msg\":\"ok\"}");
    }
}
