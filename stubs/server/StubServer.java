package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the SDK server and the trace collector (not the real servers): a small HTTP
 * server on a loopback port, started by the run and by the tests. Every endpoint is a GET with
 * URL-encoded parameters and answers JSON {"code":0,"msg":..,"data":{..}}; the collector
 * answers {"code":200} when the sign matches. Requests are kept in {@link #requests}.
 */
public class StubServer {

    public static final int FROZEN = 600010;

    private final HttpServer http;
    private final String traceAppKey;
    private final Gson gson = new Gson();
    /** "path?query" of each request, in order */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** account name -> password */
    private final Map<String, String> accounts = new HashMap<>();
    private final Set<String> frozen = new HashSet<>();
    private final Map<String, String> uids = new HashMap<>();
    /** uid -> phone bound */
    public final Map<String, String> phones = new HashMap<>();
    /** uid -> role online */
    public final Map<String, String> online = new HashMap<>();
    private int orderSeq;

    private StubServer(int port, String traceAppKey) throws IOException {
        this.traceAppKey = traceAppKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the given loopback port; traceAppKey is the app key the collector checks signs with. */
    public static StubServer start(int port, String traceAppKey) throws IOException {
        return new StubServer(port, traceAppKey);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Marks an account frozen: its logins answer 600010 until it is unfrozen. */
    public synchronized void freeze(String name) {
        frozen.add(name);
    }

    /** The requests made to one path, each as its parameters. */
    public List<Map<String, String>> calls(String path) {
        List<Map<String, String>> result = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                int q = request.indexOf('?');
                if ((q < 0 ? request : request.substring(0, q)).equals(path)) {
                    result.add(parse(q < 0 ? "" : request.substring(q + 1)));
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        System.out.println("[server] " + path + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8")));
        Map<String, String> p = parse(query == null ? "" : query);
        Object answer;
        synchronized (this) {
            answer = answer(path, p);
        }
        byte[] body = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/trace/collect":
                return collect(p);
            case "/sdk/login":
                if (empty(p.get("user_id")) || empty(p.get("channel_token"))) {
                    return result(1001, "user_id and channel_token are required", null);
                }
                return loggedIn("cch_" + p.get("user_id"));
            case "/sdk/order":
                return order(p);
            case "/sdk/role":
                return empty(p.get("type")) || empty(p.get("roleId")) ? result(1001, "type and roleId are required", null) : ok(null);
            case "/sdk/online":
                if (empty(p.get("uid")) || empty(p.get("roleId"))) {
                    return result(1001, "uid and roleId are required", null);
                }
                online.put(p.get("uid"), p.get("roleId"));
                return ok(null);
            case "/sdk/offline":
                online.remove(p.get("uid"));
                return ok(null);
            case "/service":
                return "<html><body><h1>Customer service</h1></body></html>";
            case "/account/login":
                return accountLogin(p.get("name"), p.get("password"));
            case "/account/unfreeze":
                return frozen.remove(p.get("name")) ? ok(null) : result(1004, "account is not frozen", null);
            case "/account/bind_phone":
                String phone = p.get("phone");
                if (empty(p.get("uid")) || phone == null || !phone.matches("1\\d{10}")) {
                    return result(1001, "uid and an 11-digit phone are required", null);
                }
                phones.put(p.get("uid"), phone);
                return ok(null);
            case "/stats":
                return ok(null);
            default:
                return result(404, "no such endpoint: " + path, null);
        }
    }

    private Object collect(Map<String, String> p) {
        String sign = p.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(p).entrySet()) {
            if (!empty(entry.getValue())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        if (sign == null || !sign.equals(md5(sb.append(traceAppKey).toString()))) {
            return result(401, "sign error", null);
        }
        return result(200, "ok", null);
    }

    private Object order(Map<String, String> p) {
        if (empty(p.get("uid")) || empty(p.get("money")) || empty(p.get("order_no"))) {
            return result(1001, "uid, money and order_no are required", null);
        }
        int price = Math.round(Float.parseFloat(p.get("money")) * 100);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", "SJ" + System.currentTimeMillis() + (++orderSeq));
        data.put("goodsId", p.get("prepare_id"));
        data.put("goodsName", p.get("order_name"));
        data.put("currency", "CNY");
        data.put("count", 1);
        data.put("price", price);
        data.put("orderPrice", price);
        data.put("actualPrice", price);
        data.put("callbackUrl", "http://127.0.0.1:" + getPort() + "/sdk/pay_notify");
        data.put("reserved", p.get("order_ext"));
        return ok(data);
    }

    private Object accountLogin(String name, String password) {
        if (empty(name) || empty(password)) {
            return result(1001, "name and password are required", null);
        }
        String known = accounts.get(name);
        if (known != null && !known.equals(password)) {
            return result(1003, "wrong password", null);
        }
        if (frozen.contains(name)) {
            return result(FROZEN, "账号已冻结，是否解冻？", null);
        }
        accounts.put(name, password);
        Map<String, Object> data = loggedInData("acc_" + name);
        data.put("name", name);
        return ok(data);
    }

    private Object loggedIn(String key) {
        return ok(loggedInData(key));
    }

    private Map<String, Object> loggedInData(String key) {
        String uid = uids.get(key);
        if (uid == null) {
            uid = String.valueOf(100000 + uids.size() + 1);
            uids.put(key, uid);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uid);
        data.put("token", UUID.randomUUID().toString().replace("-", ""));
        return data;
    }

    private static Map<String, Object> ok(Object data) {
        return result(0, "ok", data);
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
