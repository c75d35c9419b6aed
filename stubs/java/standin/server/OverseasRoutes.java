package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * Stand-in account API server (area overseas), under /ndsdk (and at the root for a host setting
 * without it: /account, /sdk, /pay, /web, /captcha). A request is a POST of gzipped JSON,
 * RSA-encrypted (PKCS#1 blocks) with this server's key when the query says enc=1; the key pair is
 * made at start and its modulus handed out by the session handshake (/account/guest/auth). Every
 * request carries AppId, Timestamp and Sign = MD5(AppId + path + Timestamp + AppKey), checked
 * against the ndAppId/ndAppKey pairs of the app's own ChannelConfig*.json assets. The answer is
 * gzipped JSON {"code", "msg", "data"}; codes are the account API's (2 invalid session, 4 bad
 * public key, 10 bad sign, 13 unknown app, 20001 and up: account refusals).
 * Stored: sessions, accounts (password as the client hashes it), login history, mailed codes,
 * web tokens, slider tickets; orders go to PayRoutes' order book (its charge JSON, paid state).
 * Settings (platform list, page URLs, flags) come from stubs/data/overseas/config.json.
 */
public final class OverseasRoutes {
    /**
     * Stripped once by handle(), so /ndsdk/account/login and /account/login reach the same case in
     * act().
     */
    static final String PREFIX = "/ndsdk";
    /**
     * Made once, when the class is loaded. A new process has a new pair, so a modulus a client
     * learned from an earlier process no longer decrypts, and its enc=1 requests get code 4.
     */
    private static final KeyPair KEYS;
    /**
     * Session id to Session. A session's uin stays null until a login or a session check ties it
     * to an account.
     */
    static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    /**
     * uin to Account. byName() scans these values, so a name lookup walks every account.
     */
    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /**
     * Mailed codes, keyed by the lower-cased address. A new send to the same address replaces the
     * old code, and checkCode() removes a code after one correct use.
     */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /**
     * md5(address + code) to the address as it was typed, with case kept. Entries are never
     * removed here.
     */
    static final Map<String, String> EMAIL_TOKENS = new ConcurrentHashMap<>();
    /**
     * Web token to uin. Entries are never removed, so once an account is deleted its tokens lead
     * webPage() to the expired page.
     */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** The third-party platform a bind or unbind page token was made for. */
    static final Map<String, Integer> TOKEN_TYPES = new ConcurrentHashMap<>();
    /** The platform authorization a bind page token was made with. */
    static final Map<String, String> TOKEN_AUTHS = new ConcurrentHashMap<>();
    /**
     * Slider ticket to the scene it was asked for. A verify removes the ticket, so each ticket
     * passes only once.
     */
    static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    /** Devices that solved a picture verification, each good for one login. */
    static final java.util.Set<String> VERIFIED = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        // The key is RSA with a 1024-bit modulus, which makes decrypt() work in 128-byte blocks. A
        // failure here throws from class initialisation, so the class cannot be used at all.
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KEYS = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Made by the handshake with the DeviceId the client sent. login() and /account/session/check
     * later set its uin.
     */
    static final class Session {
        final String id;
        final String deviceId;
        String uin;

        Session(String id, String deviceId) {
            this.id = id;
            this.deviceId = deviceId;
        }
    }

    /**
     * The account record. uin, name, guest flag and device are fixed at creation, while the rest
     * changes with logins, binds and edits.
     */
    static final class Account {
        final String uin;
        final String userName;
        /**
         * Kept as it was given, not hashed. passwordMatches() accepts either this value or its
         * MD5.
         */
        String password;
        final boolean guest;
        final String deviceId;
        String email;
        String phone;
        String nickName;
        /**
         * Issued anew by each login. /account/session/check only accepts the latest one.
         */
        String token;
        /**
         * The account's one live session. login() and /account/session/check replace it, and
         * login() also drops the older session from SESSIONS.
         */
        String sessionId;
        /**
         * Cleared by login() only after user() has read it, so the answer of an account's first
         * login reports isNewUser 1 and every later answer reports 0.
         */
        boolean newUser = true;
        /** Wrong passwords in a row: from 3 on, a login needs a picture verification first. */
        int failures;
        /**
         * Platform type to {openId, nickname, time added in milliseconds as text}. Insertion order
         * is kept, so user() lists binds in the order they were made.
         */
        final Map<Integer, String[]> thirdBinds = new LinkedHashMap<>();
        /**
         * Newest first, because login() inserts at index 0. The list is never trimmed.
         */
        final List<JSONObject> history = new ArrayList<>();

        Account(String uin, String userName, String password, boolean guest, String deviceId) {
            this.uin = uin;
            this.userName = userName;
            this.password = password;
            this.guest = guest;
            this.deviceId = deviceId;
        }
    }

    /** A refusal: the answer's code and message. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private OverseasRoutes() {
    }

    /** The API's paths, served under /ndsdk and, for a host setting without it, at the root. */
    static void register(HttpServer s) {
        // Every prefix goes to the same handler. Only /ndsdk is stripped later, because the root
        // prefixes already match the paths in act().
        for (String prefix : new String[]{PREFIX + "/", "/account/", "/sdk/", "/pay/", "/web/", "/captcha/"}) {
            StandInServer.route(s, prefix, ex -> {
                // IOException passes through unchanged and any other exception is wrapped in one,
                // so only IOException leaves the handler.
                try {
                    handle(ex);
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e);
                }
            });
        }
    }

    static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith(PREFIX + "/")) {
            path = path.substring(PREFIX.length());
        }
        JSONObject answer = new JSONObject();
        try {
            // The pages are served before the body is read. They are therefore neither signed nor
            // gzipped, and any method reaches /captcha.
            if (path.startsWith("/captcha")) {
                captchaPage(ex);
                return;
            }
            // Only a GET on /web/ is a page. A POST such as /web/token/bind goes on to the signed
            // JSON path and is handled by act().
            if (path.startsWith("/web/") && "GET".equals(ex.getRequestMethod())) {
                webPage(ex, path);
                return;
            }
            byte[] body = StandInServer.body(ex);
            String query = ex.getRequestURI().getRawQuery();
            // Decryption comes before gunzip, so a client must gzip first and encrypt the gzipped
            // bytes.
            if (query != null && query.contains("enc=1")) {
                body = decrypt(body);
            }
            JSONObject req = new JSONObject(new String(gunzip(body), StandardCharsets.UTF_8));
            // The sign covers the path after /ndsdk is stripped. A request to /ndsdk/account/login
            // is therefore signed over /account/login.
            checkSign(path, req);
            answer.put("code", 0).put("msg", "").put("data", act(path, req, base(ex)));
        } catch (Refusal r) {
            answer.put("code", r.code).put("msg", r.getMessage());
        } catch (Exception e) {
            // Anything else, such as a body that is not gzip or not JSON, or a missing config
            // file, is reported as code 999 with the exception's text.
            answer.put("code", 999).put("msg", String.valueOf(e));
        }
        // The HTTP status is always 200. Success or refusal shows only in the gzipped code field.
        byte[] out = gzip(answer.toString().getBytes(StandardCharsets.UTF_8));
        StandInServer.send(ex, 200, "application/octet-stream", out);
    }

    /**
     * Runs one act once the request has been unwrapped and sign-checked. It returns the answer's
     * data object or throws a Refusal. base is the server's own address, used to build URLs.
     */
    private static JSONObject act(String path, JSONObject req, String base) throws Exception {
        switch (path) {
            // The handshake makes a session with no account yet. Only the modulus is returned, as
            // unsigned lower-case hex; the public exponent is not in the answer.
            case "/account/guest/auth": {
                Session session = new Session(newId(), req.optString("DeviceId"));
                SESSIONS.put(session.id, session);
                RSAPublicKey key = (RSAPublicKey) KEYS.getPublic();
                return new JSONObject().put("SessionId", session.id).put("PublicKey", key.getModulus().toString(16));
            }
            // Does nothing but check that the session is logged in, so a stale session gets code
            // 2.
            case "/account/session/heartbeat": {
                loggedIn(req);
                return new JSONObject();
            }
            // Trades a logged-in session id plus the account's latest Token for a new session id.
            // The old session is removed, so only the new id works afterwards. A token from an
            // earlier login is refused with code 2.
            case "/account/session/check": {
                Session session = SESSIONS.get(req.optString("CheckSessionId"));
                Account account = session == null || session.uin == null ? null : ACCOUNTS.get(session.uin);
                if (account == null || account.token == null || !account.token.equals(req.optString("Token"))) {
                    throw new Refusal(2, "session expired, please log in again");
                }
                SESSIONS.remove(session.id);
                Session fresh = new Session(newId(), req.optString("DeviceId"));
                fresh.uin = account.uin;
                SESSIONS.put(fresh.id, fresh);
                // Recorded so that the next login knows which session to drop.
                account.sessionId = fresh.id;
                return new JSONObject().put("SessionId", fresh.id);
            }
            case "/account/bind/info": {
                Account account = loggedIn(req);
                return new JSONObject().put("Email", account.email == null ? JSONObject.NULL : account.email)
                        .put("Phone", account.phone == null ? JSONObject.NULL : account.phone);
            }
            case "/account/login": {
                // LoginType defaults to -2. A type of 0 or more with an empty Account marks a
                // third-party login, and its Password field then carries the platform's
                // authorization.
                int type = req.optInt("LoginType", -2);
                if (type >= 0 && req.optString("Account").isEmpty()) {
                    // A third-party login: the account the platform's authorization is bound to, or
                    // a new one bound to it.
                    String openId = md5(type + ":" + req.optString("Password")).substring(0, 16);
                    // openId is the first 16 hex characters of md5("type:authorization"). The same
                    // authorization on the same platform always gives the same openId, so a repeat
                    // login finds the account made the first time.
                    Account third = ACCOUNTS.values().stream().filter(a -> a.thirdBinds.containsKey(type)
                            && a.thirdBinds.get(type)[0].equals(openId)).findFirst().orElse(null);
                    if (third == null) {
                        // The new account is named "user" plus the first six characters of openId
                        // and has an empty password. Its bind record uses the same name as its
                        // nickname.
                        third = create("user" + openId.substring(0, 6), "", false, req.optString("LoginDeviceId"));
                        third.thirdBinds.put(type, new String[]{openId, third.userName, String.valueOf(System.currentTimeMillis())});
                    }
                    return login(req, third, "third");
                }
                // Names match without regard to case, so "Alice01" logs into an account registered
                // as "alice01".
                Account account = byName(req.optString("Account"));
                // An unknown name is registered on the spot only when IsAutoRegister is true and
                // IsGuest is false.
                if (account == null && req.optBoolean("IsAutoRegister") && !req.optBoolean("IsGuest")) {
                    account = create(req.optString("Account"), req.optString("Password"), false, req.optString("LoginDeviceId"));
                }
                String device = req.optString("DeviceId");
                // This check comes before the password check. After three wrong passwords, even a
                // correct one is refused with 65008 until this DeviceId has passed
                // /account/slider/verify. Each pass is removed here, so it covers one login
                // attempt.
                if (account != null && account.failures >= 3 && !VERIFIED.remove(device)) {
                    throw new Refusal(65008, "please complete the picture verification");
                }
                // An unknown name and a wrong password give the same 20001. Failures are only
                // counted on an existing account.
                if (account == null || !passwordMatches(account, req.optString("Password"))) {
                    if (account != null) {
                        account.failures++;
                    }
                    throw new Refusal(20001, "account or password incorrect");
                }
                account.failures = 0;
                return login(req, account, "account");
            }
            // Both register acts need a name of at least six characters and a non-empty password.
            // Names are compared without case, so "Player1" is refused when "player1" exists.
            case "/account/register":
            case "/account/register/email": {
                String name = req.optString("Account");
                if (name.length() < 6 || req.optString("Password").isEmpty()) {
                    throw new Refusal(8, "account name or password not accepted");
                }
                if (byName(name) != null) {
                    throw new Refusal(20002, "account already exists");
                }
                // The mailed code is checked, and used up, before the account is made, so a wrong
                // code creates nothing.
                if (path.endsWith("/email")) {
                    checkCode(req.optString("Email"), req.optString("Code"));
                }
                Account account = create(name, req.optString("Password"), false, req.optString("LoginDeviceId"));
                if (path.endsWith("/email")) {
                    account.email = req.optString("Email");
                }
                return login(req, account, "register");
            }
            // /login reuses a guest account made on this LoginDeviceId. When several exist, the
            // last one the map iteration yields wins. /register always makes a new guest.
            case "/account/guest/login":
            case "/account/guest/register": {
                String device = req.optString("LoginDeviceId");
                Account account = null;
                if (path.endsWith("/login")) {
                    for (Account a : ACCOUNTS.values()) {
                        if (a.guest && device.equals(a.deviceId)) {
                            account = a;
                        }
                    }
                }
                if (account == null) {
                    // The name is "guest" plus six digits (100000 to 999999). The password is 12
                    // hex characters of a UUID, and user() hands it back as pwd.
                    account = create("guest" + (100000 + RANDOM.nextInt(900000)), newId().substring(0, 12), true, device);
                }
                return login(req, account, "guest");
            }
            // Proposes "nd" plus eight digits (10000000 to 99999999), retrying until no account
            // has that name. Nothing is reserved, so the name is still free for anyone until
            // someone registers it.
            case "/account/register/propose": {
                String name;
                do {
                    name = "nd" + (10000000 + RANDOM.nextInt(90000000));
                } while (byName(name) != null);
                return new JSONObject().put("UserName", name).put("Password", newId().substring(0, 10));
            }
            // config() reads the file on every call, so edits to config.json show on the next
            // request without a restart.
            case "/sdk/config":
                return config();
            case "/sdk/platforms":
                return new JSONObject().put("Platforms", config().getJSONArray("Platforms"));
            case "/sdk/notice":
                return new JSONObject().put("Notice", config().optString("Notice", ""));
            // Events are accepted and dropped.
            case "/sdk/event":
                return new JSONObject();
            case "/account/logout/url":
                return new JSONObject().put("Url", config().optString("AccountUrl"));
            case "/account/info": {
                Account account = loggedIn(req);
                return user(account);
            }
            // Only the platform types listed in the config's Platforms appear. A bind on a type
            // missing from that list shows in neither array.
            case "/account/third/list": {
                Account account = loggedIn(req);
                JSONArray bound = new JSONArray();
                JSONArray unbound = new JSONArray();
                JSONArray platforms = config().getJSONArray("Platforms");
                for (int i = 0; i < platforms.length(); i++) {
                    int type = platforms.getJSONObject(i).getInt("PlatformType");
                    String[] bind = account.thirdBinds.get(type);
                    JSONObject item = new JSONObject().put("ThirdType", type);
                    if (bind != null) {
                        bound.put(item.put("ThirdId", bind[0]).put("ThirdNick", bind[1]).put("AddTime", bind[2]));
                    } else {
                        unbound.put(item);
                    }
                }
                return new JSONObject().put("Bound", bound).put("Unbound", unbound);
            }
            case "/account/third/bind": {
                Account account = loggedIn(req);
                int type = req.optInt("ThirdType");
                // A bind sends the platform's authorization as Token, a verify as UserSequence.
                String token = req.optString("Token").isEmpty() ? req.optString("UserSequence") : req.optString("Token");
                if (token.isEmpty()) {
                    throw new Refusal(8, "no authorization");
                }
                String openId = md5(type + ":" + token).substring(0, 16);
                // An account holds one bind per platform. Binding again with the same
                // authorization passes, and getOrDefault below keeps the first record, so its
                // AddTime does not change.
                if (account.thirdBinds.containsKey(type) && !account.thirdBinds.get(type)[0].equals(openId)) {
                    throw new Refusal(20603, "another account of this platform is bound");
                }
                // An openId may be bound to only one account per platform.
                for (Account other : ACCOUNTS.values()) {
                    String[] bind = other.thirdBinds.get(type);
                    if (other != account && bind != null && bind[0].equals(openId)) {
                        throw new Refusal(20004, "this account is already bound to another user");
                    }
                }
                String[] bind = account.thirdBinds.getOrDefault(type,
                        new String[]{openId, "user" + openId.substring(0, 6), String.valueOf(System.currentTimeMillis())});
                account.thirdBinds.put(type, bind);
                return new JSONObject().put("ThirdType", type).put("ThirdId", bind[0]).put("ThirdNick", bind[1]).put("AddTime", bind[2]);
            }
            // The list is newest first, as login() inserts it.
            case "/account/login/history": {
                Account account = loggedIn(req);
                return new JSONObject().put("History", new JSONArray(account.history));
            }
            // The old password is checked through passwordMatches(), so either its plain or its
            // MD5 form is accepted. The new one is stored exactly as sent.
            case "/account/password": {
                Account account = loggedIn(req);
                if (!passwordMatches(account, req.optString("OldPassword"))) {
                    throw new Refusal(20001, "old password incorrect");
                }
                account.password = req.optString("NewPassword");
                return new JSONObject();
            }
            case "/account/code/send": {
                String email = req.optString("Email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Refusal(8, "e-mail address not valid");
                }
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                CODES.put(email.toLowerCase(), code);
                // The token lets /account/bind/email/password find the address when the client
                // sends none.
                String emailToken = md5(email + code);
                EMAIL_TOKENS.put(emailToken, email);
                // No mail goes out here: the code travels back in the answer.
                return new JSONObject().put("Code", code).put("EmailToken", emailToken);
            }
            case "/account/bind/email":
            case "/account/bind/email/password": {
                Account account = loggedIn(req);
                // The /password variant reads the address from the Account field. Its literal text
                // "null" counts as empty.
                String email = req.optString(path.endsWith("/password") ? "Account" : "Email");
                if (path.endsWith("/password") && (email.isEmpty() || "null".equals(email))) {
                    // Without an address typed in, the one the code went to (by its mail token).
                    email = EMAIL_TOKENS.getOrDefault(req.optString("EmailToken"), "");
                }
                // This uses up the mailed code. The address is stored with the case it was sent
                // in.
                checkCode(email, req.optString("Code"));
                account.email = email;
                // The password changes only when a non-empty Password is sent.
                if (path.endsWith("/password") && !req.optString("Password").isEmpty()) {
                    account.password = req.optString("Password");
                }
                return new JSONObject().put("Email", email);
            }
            // A real-name submission only needs a logged-in session, and nothing is stored.
            case "/account/realname":
                loggedIn(req);
                return new JSONObject();
            case "/account/slider/ticket": {
                String ticket = newId();
                TICKETS.put(ticket, req.optString("Scene"));
                return new JSONObject().put("Ticket", ticket);
            }
            // A ticket passes once, and only if it was issued. The DeviceId it marks is used up by
            // the next login check at the 65008 step.
            case "/account/slider/verify": {
                if (TICKETS.remove(req.optString("Ticket")) == null) {
                    throw new Refusal(20005, "verification failed");
                }
                VERIFIED.add(req.optString("DeviceId"));
                return new JSONObject();
            }
            // Each call issues a fresh web token for the account. When ThirdType is sent, the
            // token also records that type and the OpenId field, which webPage() uses as the
            // authorization for a bind.
            case "/account/webtoken":
            case "/pay/order/query":
            case "/web/token/product":
            case "/web/token/bind":
            case "/web/token/unbind": {
                Account account = loggedIn(req);
                String token = newId();
                TOKENS.put(token, account.uin);
                if (req.has("ThirdType")) {
                    TOKEN_TYPES.put(token, req.optInt("ThirdType"));
                    TOKEN_AUTHS.put(token, req.optString("OpenId"));
                }
                return new JSONObject().put("UrlParams", "token=" + token + "&uin=" + account.uin).put("Token", token);
            }
            // These return a ready page URL under this server's own address instead of query
            // parameters.
            case "/web/token/game":
            case "/pay/order/detail": {
                Account account = loggedIn(req);
                String token = newId();
                TOKENS.put(token, account.uin);
                return new JSONObject().put("Url", base + "/web/page?token=" + token).put("Token", token);
            }
            case "/pay/page":
                loggedIn(req);
                return new JSONObject();
            // The display type defaults to 0. PayChannels must exist in the config, or the answer
            // is code 999.
            case "/pay/options":
                loggedIn(req);
                return new JSONObject().put("DisplayType", config().optInt("PayDisplayType", 0))
                        .put("Channels", config().getJSONArray("PayChannels"));
            case "/pay/order/create": {
                Account account = loggedIn(req);
                Map<String, String> order = new LinkedHashMap<>();
                order.put("channel", req.optString("Channel"));
                order.put("productId", req.optString("ProductId"));
                // ProductAmount is used when it is above 0, or else count times price. For
                // example, count 2 and price 300 give "600".
                order.put("amount", String.valueOf(req.optInt("ProductAmount") > 0 ? req.optInt("ProductAmount")
                        : req.optInt("ProductCount") * req.optInt("ProductPrice")));
                order.put("subject", req.optString("ProductName"));
                order.put("body", req.optString("Description"));
                order.put("accountId", account.uin);
                order.put("cooOrderSerial", req.optString("CooOrderSerial"));
                // PayRoutes builds the charge JSON and records the order. Its ChargeInfo.OrderNo
                // is the serial; without a ChargeInfo, the charge's Msg is returned as refusal 5.
                String charge = PayRoutes.createCharge(base, order);
                String serial = new JSONObject(charge).optJSONObject("ChargeInfo") == null ? null
                        : new JSONObject(charge).getJSONObject("ChargeInfo").getString("OrderNo");
                if (serial == null) {
                    throw new Refusal(5, new JSONObject(charge).optString("Msg"));
                }
                return new JSONObject().put("OrderSerial", serial).put("Charge", charge);
            }
            case "/pay/order/status": {
                loggedIn(req);
                Map<String, String> order = PayRoutes.ORDERS.get(req.optString("OrderSerial"));
                if (order == null) {
                    throw new Refusal(8, "no such order");
                }
                // The status is 3 once PayRoutes has marked the order "paid", and 1 in every other
                // state.
                return new JSONObject().put("Status", "paid".equals(order.get("state")) ? 3 : 1);
            }
            default:
                // An unknown path gets code 3.
                throw new Refusal(3, "no such act: " + path);
        }
    }

    /**
     * Used by every login and register act. It needs a session from the handshake; makes it the
     * account's only session, issues a new token, records a history entry, and returns the user,
     * the token and LoginInfo.
     */
    private static JSONObject login(JSONObject req, Account account, String source) throws Exception {
        Session session = SESSIONS.get(req.optString("SessionId"));
        if (session == null) {
            throw new Refusal(2, "no session");
        }
        // When the same session logs in again, nothing is removed.
        if (account.sessionId != null && !account.sessionId.equals(session.id)) {
            // One session per account: the older one ends here.
            SESSIONS.remove(account.sessionId);
        }
        session.uin = account.uin;
        account.sessionId = session.id;
        // A new token each time makes the token of the previous login fail /account/session/check.
        account.token = newId();
        account.history.add(0, new JSONObject().put("Time", System.currentTimeMillis()).put("DeviceId", req.optString("DeviceId")).put("Source", source));
        // user() is built before newUser is cleared; see the newUser field.
        JSONObject user = user(account);
        account.newUser = false;
        // LoginInfo is JSON text carried inside a string value, not a nested object.
        return new JSONObject().put("User", user).put("Token", account.token)
                .put("LoginInfo", new JSONObject().put("userName", account.userName).put("source", source).toString());
    }

    /**
     * pwd is filled only for guests, whose password the server made up. thirdPlatformType is -1
     * for a guest and -2 otherwise. The nickname falls back to the user name when none is set.
     */
    private static JSONObject user(Account account) throws Exception {
        JSONArray third = new JSONArray();
        for (Map.Entry<Integer, String[]> bind : account.thirdBinds.entrySet()) {
            third.put(new JSONObject().put("PlatformType", bind.getKey()).put("OpenId", bind.getValue()[0])
                    .put("UserName", bind.getValue()[1]).put("AddTime", bind.getValue()[2]));
        }
        return new JSONObject().put("uin", account.uin).put("sessionId", account.sessionId)
                .put("userName", account.userName).put("payUserName", account.userName)
                .put("nickName", account.nickName == null ? account.userName : account.nickName)
                .put("email", account.email == null ? JSONObject.NULL : account.email)
                .put("isGuest", account.guest).put("pwd", account.guest ? account.password : JSONObject.NULL)
                .put("thirdPlatformType", account.guest ? -1 : -2).put("isNewUser", account.newUser ? 1 : 0)
                .put("source", account.guest ? "guest" : "account").put("ThirdAccountList", third);
    }

    /**
     * The account screen sends the password as the SDK hashes it (MD5 hex, its salt and key being
     * empty here); a saved guest or history entry sends the password as it was given out.
     */
    private static boolean passwordMatches(Account account, String sent) {
        // For a stored "abc", the sender may send "abc" or the 32-character lower-case hex MD5 of
        // "abc"; upper-case hex fails.
        return account.password.equals(sent) || md5(account.password).equals(sent);
    }

    /**
     * Refuses with code 2 when the session is unknown, not yet logged in, or belongs to a deleted
     * account.
     */
    private static Account loggedIn(JSONObject req) throws Refusal {
        Session session = SESSIONS.get(req.optString("SessionId"));
        Account account = session == null || session.uin == null ? null : ACCOUNTS.get(session.uin);
        if (account == null) {
            throw new Refusal(2, "session expired, please log in again");
        }
        return account;
    }

    private static Account byName(String name) {
        for (Account account : ACCOUNTS.values()) {
            if (account.userName.equalsIgnoreCase(name)) {
                return account;
            }
        }
        return null;
    }

    private static Account create(String name, String password, boolean guest, String deviceId) {
        // The uin is 10000000 + account count + 1 + r × 100000, where r is 0 to 999. With no
        // accounts and r = 7, that gives 10000000 + 1 + 700000 = 10700001.
        String uin = String.valueOf(10000000L + ACCOUNTS.size() + 1 + RANDOM.nextInt(1000) * 100000L);
        Account account = new Account(uin, name, password, guest, deviceId);
        ACCOUNTS.put(uin, account);
        return account;
    }

    private static void checkCode(String email, String code) throws Refusal {
        String sent = CODES.get(email == null ? "" : email.toLowerCase());
        if (sent == null || !sent.equals(code)) {
            throw new Refusal(20003, "verify code incorrect");
        }
        CODES.remove(email.toLowerCase());
    }

    /**
     * With AppId "100", path "/account/login", Timestamp T and key K, Sign must be the lower-case
     * hex md5 of "100/account/login" + T + K. The comparison is exact, so upper-case hex fails. An
     * AppId missing from the assets gives code 13.
     */
    private static void checkSign(String path, JSONObject req) throws Exception {
        String appId = req.optString("AppId");
        String appKey = appKeys().get(appId);
        if (appKey == null) {
            throw new Refusal(13, "unknown app " + appId);
        }
        String sign = md5(appId + path + req.optString("Timestamp") + appKey);
        if (!sign.equals(req.optString("Sign"))) {
            throw new Refusal(10, "sign check failed");
        }
    }

    /** ndAppId -> ndAppKey of the app's own config assets. */
    static Map<String, String> appKeys() throws Exception {
        // Both files are read on every request. For an id found twice, the later value wins, so
        // ChannelConfigNew.json overrides ChannelConfig.json.
        Map<String, String> keys = new LinkedHashMap<>();
        // The default path is relative to the server's working directory; a missing file is simply
        // skipped.
        String assets = System.getProperty("standin.assets", "src/main/assets");
        for (String name : new String[]{"ChannelConfig.json", "ChannelConfigNew.json"}) {
            File file = new File(assets, name);
            if (file.isFile()) {
                collectKeys(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)), keys);
            }
        }
        return keys;
    }

    /**
     * Walks the whole JSON tree. Any object holding both ndAppId and ndAppKey adds a pair, at any
     * depth, and a later one with the same id replaces an earlier one.
     */
    private static void collectKeys(Object node, Map<String, String> keys) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.has("ndAppId") && o.has("ndAppKey")) {
                keys.put(o.optString("ndAppId"), o.optString("ndAppKey"));
            }
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                collectKeys(o.opt(it.next()), keys);
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                collectKeys(array.opt(i), keys);
            }
        }
    }

    static JSONObject config() throws Exception {
        // A missing or malformed file makes the calling act fail, which handle() reports as code
        // 999.
        File file = new File(System.getProperty("standin.overseas", "stubs/data/overseas/config.json"));
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The picture-verify page. Its script asks the SDK (JS bridge "ndsdk") for a ticket, which the
     * SDK gets from /account/slider/ticket and hands back through captchaInit; a slider moved to
     * the end sends the ticket as the solved sign, which /account/slider/verify checks.
     */
    private static void captchaPage(HttpExchange ex) throws IOException {
        // The slider must reach 100 and a ticket must have arrived through captchaInit. Otherwise
        // OK only changes the prompt.
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>Verify</title></head><body>"
                + "<p id='q'>Slide to the end to verify</p>"
                + "<input id='s' type='range' min='0' max='100' value='0'>"
                + "<button id='ok' onclick='verify()'>OK</button> <button id='close' onclick='window.ndsdk.closeSdkDialog()'>Close</button>"
                + "<script>var ticket=null;function captchaInit(t){ticket=t;}"
                + "function verify(){if(ticket&&document.getElementById('s').value>=100){window.ndsdk.verifyGraphicVerificationCodeCallback(ticket);}"
                + "else{document.getElementById('q').innerText='Not solved, slide to the end';}}"
                + "window.ndsdk.getGraphicVerificationCodeInitData(location.href);</script></body></html>";
        StandInServer.send(ex, 200, "text/html; charset=utf-8", html);
    }

    /**
     * The account's web pages, opened with a web token (?token=...): /web/account (account center,
     * with log-off), /web/handlerclient/ (the game's third-party bind and unbind page, ThirdType
     * given), and their actions .../cancel, .../bind, .../unbind. An action ends on the SDK's
     * result address about:blank?Do=bind|unBind&result={"Code","Message"} (20602 = done), or for
     * the log-off calls the page bridge ndsdk.cancellationSuccess.
     */
    private static void webPage(HttpExchange ex, String path) throws Exception {
        Map<String, String> q = new LinkedHashMap<>();
        PayRoutes.parse(ex.getRequestURI().getRawQuery(), q);
        // A missing token becomes "", which no issued token equals, so the page shows as expired.
        String uin = TOKENS.get(q.getOrDefault("token", ""));
        Account account = uin == null ? null : ACCOUNTS.get(uin);
        Integer tokenType = TOKEN_TYPES.get(q.getOrDefault("token", ""));
        // A ThirdType in the query wins over the one the token recorded. With neither, it is -1.
        q.putIfAbsent("ThirdType", tokenType == null ? "-1" : String.valueOf(tokenType));
        // The page's own address keeps the token and type, so the Bind and Unbind links built from
        // it carry both.
        String self = path + "?token=" + PayRoutes.enc(q.get("token")) + "&ThirdType=" + PayRoutes.enc(q.get("ThirdType"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>");
        if (account == null) {
            html.append("<p id='msg'>This page has expired. Please open it again.</p>");
        } else if (path.endsWith("/cancel")) {
            // Deletes the account and every session tied to it. Its web tokens stay in TOKENS but
            // now lead to the expired page.
            ACCOUNTS.remove(account.uin);
            SESSIONS.values().removeIf(session -> account.uin.equals(session.uin));
            // Single quotes are escaped so the JSON can sit inside the single-quoted JS string.
            html.append("<p id='msg'>Account ").append(account.userName).append(" deleted.</p><script>window.ndsdk.cancellationSuccess('")
                    .append(new JSONObject().put("uin", account.uin).toString().replace("'", "\\'")).append("');</script>");
        } else if (path.endsWith("/bind") || path.endsWith("/unbind")) {
            boolean bind = path.endsWith("/bind");
            int type = Integer.parseInt(q.getOrDefault("ThirdType", "-1"));
            JSONObject result = new JSONObject();
            // Derived the same way as in /account/third/bind. The token's recorded OpenId is used
            // as the authorization, or the uin when there is none, so an API bind and a page bind
            // with the same authorization give the same openId.
            String openId = md5(type + ":" + TOKEN_AUTHS.getOrDefault(q.get("token"), account.uin)).substring(0, 16);
            boolean taken = ACCOUNTS.values().stream().anyMatch(other -> other != account
                    && other.thirdBinds.containsKey(type) && other.thirdBinds.get(type)[0].equals(openId));
            // The checks run in this order: already bound (20603), taken by another account
            // (20004), not bound on unbind (20604), and a guest's last login way (20605); only
            // then is the change made (20602). Unlike Refusal codes, these codes are strings.
            if (bind && account.thirdBinds.containsKey(type)) {
                result.put("Code", "20603").put("Message", "already bound");
            } else if (bind && taken) {
                result.put("Code", "20004").put("Message", "this account is already bound to another user");
            } else if (!bind && !account.thirdBinds.containsKey(type)) {
                result.put("Code", "20604").put("Message", "not bound");
            } else if (!bind && account.guest && account.thirdBinds.size() == 1 && account.email == null) {
                result.put("Code", "20605").put("Message", "the last way to log in cannot be unbound");
            } else {
                if (bind) {
                    account.thirdBinds.put(type, new String[]{openId, "user" + openId.substring(0, 6), String.valueOf(System.currentTimeMillis())});
                } else {
                    account.thirdBinds.remove(type);
                }
                result.put("Code", "20602").put("Message", bind ? "bound" : "unbound");
            }
            // The result JSON is URL-encoded into the address, and the script follows the link at
            // once.
            String to = "about:blank?Do=" + (bind ? "bind" : "unBind") + "&result=" + PayRoutes.enc(result.toString());
            html.append("<p id='msg'>").append(result.getString("Message")).append("</p><a id='result' href='").append(to)
                    .append("'>OK</a><script>location.href=document.getElementById('result').href;</script>");
        } else {
            html.append("<p id='user'>").append(account.userName).append("</p>");
            if (path.startsWith("/web/account")) {
                html.append("<a id='cancel' href='/web/account/cancel?token=").append(PayRoutes.enc(q.get("token"))).append("'>Delete account</a>");
            } else {
                // Adds a trailing slash to the path. For "/web/handlerclient/", the Bind link
                // becomes "/web/handlerclient/bind?token=…&ThirdType=…".
                String base = path.endsWith("/") ? path : path + "/";
                html.append("<a id='bind' href='").append(self.replace(path, base + "bind")).append("'>Bind</a> ")
                        .append("<a id='unbind' href='").append(self.replace(path, base + "unbind")).append("'>Unbind</a>");
            }
        }
        StandInServer.send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private static byte[] decrypt(byte[] data) throws Refusal {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            // The block is the modulus size in bytes: 128 for 1024 bits. Each block is decrypted
            // on its own and the results are joined. Any failure, including a short last block or
            // a key from an earlier process, gives code 4.
            int block = (((RSAPublicKey) KEYS.getPublic()).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new Refusal(4, "public key not valid");
        }
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return gz.readAllBytes();
        }
    }

    static String md5(String s) {
        try {
            // "%032x" pads with the leading zeros that BigInteger drops, so the result is always
            // 32 lower-case hex characters.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId() {
        // A UUID without dashes is 32 hex characters. Callers cut prefixes of it for shorter
        // random strings such as passwords.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String base(HttpExchange ex) {
        // The server's own address, which act() puts into the page and charge URLs it returns.
        return PayRoutes.base(ex);
    }
}
