// Stand-in for the SDK's own servers (sign-in, orders, Google key, risk switch, cross-promotion,
// push, ack, activation) and for the Blue billing status address: one small HTTPS server on
// port 443 of 127.0.0.1, holding apps, accounts, orders and messages in memory.
package com.lormebex.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLServerSocketFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers each path as JSON with "code" 100000 on success, or another code and "msg", gzipped when
 * the client accepts it. The client sends "//path", so repeated slashes are merged. Apps, promotions and push messages are added by
 * the caller (a test or the example); accounts and orders are made by the requests.
 */
public class StandInServer extends NanoHTTPD {

    public static final int CODE_OK = 100000;
    public static final int CODE_UNKNOWN_APP = 100001;
    public static final int CODE_BAD_REQUEST = 100002;
    public static final int CODE_INVALID_PWD = 100010;
    public static final int CODE_USER_EXIST = 100011;
    public static final int CODE_USER_NOT_EXIST = 100012;
    public static final int CODE_NO_ORDER = 100020;
    /** Blue payment statuses: paid, and still waiting for the payer */
    static final int BLUE_PAID = 200, BLUE_PENDING = com.lanrevan.data.e.b;

    private static StandInServer running;

    /** appId -> appKey, fbId, vkId, google, risk */
    private final Map<String, JSONObject> apps = new HashMap<String, JSONObject>();
    /** name -> passwd, userId */
    private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    /** orderId -> the order's parameters and paid */
    public final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    /** appId -> downloadUrl, picture */
    private final Map<String, Object[]> promotions = new HashMap<String, Object[]>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    /** activation and push acks, as "event device_id" */
    public final List<String> events = new ArrayList<String>();

    private StandInServer() throws IOException {
        super("127.0.0.1", 443);
        // the key and certificate of the JVM's javax.net.ssl.keyStore (the build makes them)
        makeSecure((SSLServerSocketFactory) SSLServerSocketFactory.getDefault(), null);
        start(SOCKET_READ_TIMEOUT, true);
    }

    /**
     * Starts the server once; later calls give the running one.
     */
    public static synchronized StandInServer launch() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    public static synchronized void shutdown() {
        if (running != null) {
            running.stop();
            running = null;
        }
    }

    public synchronized void addApp(String appId, String appKey, String fbId, int vkId, String googleKey) throws JSONException {
        apps.put(appId, new JSONObject().put("appKey", appKey).put("fbId", fbId).put("vkId", vkId)
                .put("google", googleKey).put("risk", false));
    }

    public synchronized void setRisk(String appId, boolean risk) throws JSONException {
        apps.get(appId).put("risk", risk);
    }

    public synchronized void promote(String appId, String downloadUrl, byte[] picture) {
        promotions.put(appId, new Object[] { downloadUrl, picture });
    }

    public synchronized void addMessage(String appId, int id, int type, String title, String body, long interval)
            throws JSONException {
        messages.add(new JSONObject().put("appId", appId).put("id", id).put("type", type).put("title", title)
                .put("message", body).put("interval", interval));
    }

    public synchronized void markPaid(String orderId) throws JSONException {
        orders.get(orderId).put("paid", true);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri().replaceAll("/+", "/");
        Map<String, String> params = new HashMap<String, String>();
        try {
            parseForm(session.getQueryParameterString(), params);
            String length = session.getHeaders().get("content-length");
            byte[] bytes = new byte[length == null ? 0 : Integer.parseInt(length)];
            new DataInputStream(session.getInputStream()).readFully(bytes);
            String body = new String(bytes, "UTF-8").trim();
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    params.put(key, json.getString(key));
                }
            } else {
                parseForm(body, params);
            }
            if (path.startsWith("/exchange/pic/")) {
                Object[] promotion = promotions.get(path.substring("/exchange/pic/".length()));
                if (promotion == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "No picture");
                }
                byte[] picture = (byte[]) promotion[1];
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(picture), picture.length);
            }
            return json(answer(path, params));
        } catch (IOException | JSONException e) {
            return json(fail(CODE_BAD_REQUEST, e.getMessage()));
        }
    }

    private static Response json(JSONObject answer) {
        return newFixedLengthResponse(Response.Status.OK, "text/json; charset=utf-8", answer.toString());
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        String appId = p.get("appId");
        JSONObject app = apps.get(appId);
        if (path.equals("/v1/facebookparam.do") || path.equals("/v1/init_google.do")) {
            if (app == null || !app.getString("appKey").equals(p.get("appKey"))) {
                return fail(CODE_UNKNOWN_APP, "Unknown app");
            }
            JSONObject data = path.equals("/v1/init_google.do") ? new JSONObject().put("google", app.getString("google"))
                    : new JSONObject().put("fbId", app.getString("fbId")).put("vkId", app.getInt("vkId"));
            return ok().put("data", data);
        } else if (path.equals("/content_display_switch.do")) {
            return app == null ? fail(CODE_UNKNOWN_APP, "Unknown app") : ok().put("data", app.getBoolean("risk"));
        } else if (path.equals("/gump/reg.do")) {
            String name = p.get("email"), pwd = p.get("passwd");
            if (isEmpty(name) || isEmpty(pwd)) {
                return fail(CODE_BAD_REQUEST, "E-mail and password are required");
            }
            if (accounts.containsKey(name)) {
                return fail(CODE_USER_EXIST, "The account exists already");
            }
            return session(name, createAccount(name, pwd));
        } else if (path.equals("/gump/login.do") || path.equals("/quick/login.do")) {
            JSONObject account = accounts.get(p.get("email"));
            if (account == null) {
                return fail(CODE_USER_NOT_EXIST, "No such account");
            }
            if (!account.getString("passwd").equals(p.get("passwd"))) {
                return fail(CODE_INVALID_PWD, "Wrong password");
            }
            return session(p.get("email"), account);
        } else if (path.equals("/quick/reg.do")) {
            String name = "guest" + (accounts.size() + 1);
            String pwd = UUID.randomUUID().toString().substring(0, 8);
            return session(name, createAccount(name, pwd)).put("passwd", pwd);
        } else if (path.equals("/v1/sdk/vk_login.do") || path.equals("/facebook2/checklogin.do")) {
            String vkId = p.get("vkId"), token = p.get("token");
            if (isEmpty(token) || isEmpty(p.get("deviceId"))) {
                return fail(CODE_BAD_REQUEST, "Token and device are required");
            }
            String name = vkId != null ? "vk_" + vkId : "fb_" + token;
            JSONObject account = accounts.get(name);
            return session(name, account != null ? account : createAccount(name, token));
        } else if (path.equals("/v1/user/mod_passwd.do") || path.equals("/v1/user/reset_passwd.do")) {
            JSONObject account = accounts.get(p.get("email"));
            if (account == null) {
                return fail(CODE_USER_NOT_EXIST, "No such account");
            }
            if (p.containsKey("oldPwd") && !account.getString("passwd").equals(p.get("oldPwd"))) {
                return fail(CODE_INVALID_PWD, "Wrong password");
            }
            account.put("passwd", p.get("newPwd"));
            return ok();
        } else if (path.equals("/v1/order/generate.do")) {
            String orderId = "O" + (orders.size() + 1) + "-" + UUID.randomUUID().toString().substring(0, 8);
            orders.put(orderId, new JSONObject(p).put("paid", false));
            return ok().put("data", new JSONObject().put("orderId", orderId));
        } else if (path.equals("/v1/pay/gp.do")) {
            JSONObject order = orders.get(new JSONObject(p.get("purchase")).optString("developerPayload"));
            if (order == null) {
                return fail(CODE_NO_ORDER, "No such order");
            }
            order.put("paid", true);
            return ok();
        } else if (path.equals("/blue/status.do")) {
            JSONObject order = orders.get(p.get("t_id"));
            if (order == null) {
                return fail(CODE_NO_ORDER, "No such order");
            }
            order.put("polls", order.optInt("polls") + 1);
            return new JSONObject().put("status", String.valueOf(order.getBoolean("paid") ? BLUE_PAID : BLUE_PENDING))
                    .put("price", Math.round(order.getDouble("amount") * 100));
        } else if (path.equals("/v1/pay/appExchange.do")) {
            Object[] promotion = promotions.get(appId);
            if (promotion == null) {
                return fail(CODE_UNKNOWN_APP, "Nothing to promote");
            }
            return ok().put("data", new JSONObject().put("app", new JSONObject().put("downloadUrl", promotion[0])
                    .put("picUrl", "https://ad.sdkvendor.example/exchange/pic/" + appId)));
        } else if (path.equals("/v2/message/getMessage.do")) {
            List<String> seen = Arrays.asList(String.valueOf(p.get("ids")).split(","));
            JSONArray data = new JSONArray();
            long interval = 0;
            for (JSONObject message : messages) {
                if (message.getString("appId").equals(appId) && !seen.contains(message.getString("id"))) {
                    data.put(message);
                    interval = message.getLong("interval");
                }
            }
            return ok().put("interval", interval).put("data", data);
        } else if (path.equals("/ping") || path.equals("/v1/record_active.do")) {
            events.add(p.get("event") + " " + p.get("device_id"));
            return ok();
        }
        return fail(CODE_BAD_REQUEST, "Unknown path " + path);
    }

    private JSONObject createAccount(String name, String pwd) throws JSONException {
        JSONObject account = new JSONObject().put("passwd", pwd).put("userId", String.valueOf(100 + accounts.size()));
        accounts.put(name, account);
        return account;
    }

    private static JSONObject session(String name, JSONObject account) throws JSONException {
        return ok().put("userId", account.getString("userId")).put("nick", name)
                .put("sessionKey", UUID.randomUUID().toString());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", CODE_OK);
    }

    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
