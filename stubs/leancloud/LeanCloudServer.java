/*
 * A stand-in for the LeanCloud server, which can't be had here: a small in-memory server on the
 * JDK's HTTP server that answers the REST calls the LeanCloud SDK makes for this app (users,
 * objects of any class, queries). The tests start it at the URL of res/values/settings.xml.
 */
package leancloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps each class in an in-memory map per class name, filled by create and put and read back
 * through handle. handle dispatches on the path after /1.1/ and turns each Failure into a JSON
 * body with code and error. Every entry point is synchronized on the class. Unlike the LeanCloud
 * REST API, it ignores the X-LC-Id and X-LC-Key headers and any session token. It answers only
 * sign-up, login, create, query, fetch and delete, and gives a 404 for anything else, such as
 * updates with PUT.
 */
public class LeanCloudServer {

    private static HttpServer server;
    private static final Map<String, Map<String, JSONObject>> classes = new HashMap<>();
    private static long lastCreated;

    /** Starts the server on localhost at the port once; later calls do nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/1.1/", LeanCloudServer::handle);
            server.start();
        }
    }

    /** Stores an object under its own objectId, as the app's operator keeps data on the server. */
    public static synchronized void put(String className, JSONObject object) {
        table(className).put(object.getString("objectId"), object);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/1.1/".length()).split("/");
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        JSONObject in = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        try {
            if (path[0].equals("users") && method.equals("POST")) {
                send(exchange, 201, signUp(in));
            } else if (path[0].equals("login") && method.equals("POST")) {
                send(exchange, 200, logIn(in));
            } else if (path[0].equals("classes") && path.length == 2 && method.equals("POST")) {
                JSONObject created = create(path[1], in);
                JSONObject out = new JSONObject();
                out.put("objectId", created.get("objectId"));
                out.put("createdAt", created.get("createdAt"));
                send(exchange, 201, out);
            } else if (path[0].equals("classes") && path.length == 2 && method.equals("GET")) {
                send(exchange, 200, query(path[1], params));
            } else if (path[0].equals("classes") && path.length == 3 && method.equals("GET")) {
                JSONObject found = table(path[1]).get(path[2]);
                if (found == null) {
                    throw new Failure(404, 101, "Object not found.");
                }
                send(exchange, 200, include(found, params.get("include")));
            } else if (path[0].equals("classes") && path.length == 3 && method.equals("DELETE")) {
                if (table(path[1]).remove(path[2]) == null) {
                    throw new Failure(404, 101, "Object not found.");
                }
                send(exchange, 200, new JSONObject());
            } else {
                throw new Failure(404, 404, "Unsupported: " + method + " " + exchange.getRequestURI());
            }
        } catch (Failure failure) {
            JSONObject out = new JSONObject();
            out.put("code", failure.code);
            out.put("error", failure.getMessage());
            send(exchange, failure.status, out);
        }
    }

    private static JSONObject signUp(JSONObject in) throws Failure {
        if (findUser(in.getString("username")) != null) {
            throw new Failure(400, 202, "Username has already been taken.");
        }
        JSONObject user = create("_User", in);
        user.put("sessionToken", UUID.randomUUID().toString());
        return withoutPassword(user);
    }

    private static JSONObject logIn(JSONObject in) throws Failure {
        JSONObject user = findUser(in.getString("username"));
        if (user == null) {
            throw new Failure(400, 211, "Could not find user.");
        }
        if (!user.getString("password").equals(in.getString("password"))) {
            throw new Failure(400, 210, "The username and password mismatch.");
        }
        user.put("sessionToken", UUID.randomUUID().toString());
        return withoutPassword(user);
    }

    private static JSONObject findUser(String username) {
        for (JSONObject user : table("_User").values()) {
            if (user.getString("username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject withoutPassword(JSONObject user) {
        JSONObject out = (JSONObject) user.clone();
        out.remove("password");
        return out;
    }

    private static JSONObject create(String className, JSONObject fields) {
        JSONObject object = (JSONObject) fields.clone();
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        // Strictly increasing, so that creation order decides "order=-createdAt".
        lastCreated = Math.max(System.currentTimeMillis(), lastCreated + 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date(lastCreated));
        object.put("objectId", id);
        object.put("createdAt", now);
        object.put("updatedAt", now);
        table(className).put(id, object);
        return object;
    }

    /**
     * Ignores limit, skip and count, so every match is returned, while LeanCloud caps a query at
     * 100 results unless limit says otherwise.
     */
    private static JSONObject query(String className, Map<String, String> params) {
        JSONObject where = params.containsKey("where") ? JSON.parseObject(params.get("where")) : new JSONObject();
        List<JSONObject> results = new ArrayList<>();
        for (JSONObject object : table(className).values()) {
            if (matches(object, where)) {
                JSONObject found = include(object, params.get("include"));
                results.add(className.equals("_User") ? withoutPassword(found) : found);
            }
        }
        if (params.containsKey("order")) {
            String[] keys = params.get("order").split(",");
            results.sort((a, b) -> {
                for (String key : keys) {
                    boolean descending = key.startsWith("-");
                    String name = descending ? key.substring(1) : key;
                    int c = compare(a.get(name), b.get(name));
                    if (c != 0) {
                        return descending ? -c : c;
                    }
                }
                return 0;
            });
        }
        JSONObject out = new JSONObject();
        out.put("results", results);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /**
     * Only plain equality, $exists and $or are understood here. LeanCloud also accepts operators
     * such as $gt, $in and $regex, which this code compares as whole JSON objects by equality
     * instead, so such a condition fails unless the field holds that same object.
     */
    private static boolean matches(JSONObject object, JSONObject where) {
        for (Map.Entry<String, Object> condition : where.entrySet()) {
            Object wanted = condition.getValue();
            if (condition.getKey().equals("$or")) {
                boolean any = false;
                for (Object branch : (JSONArray) wanted) {
                    any |= matches(object, (JSONObject) branch);
                }
                if (!any) {
                    return false;
                }
            } else if (wanted instanceof JSONObject && ((JSONObject) wanted).containsKey("$exists")) {
                if (object.containsKey(condition.getKey()) != ((JSONObject) wanted).getBooleanValue("$exists")) {
                    return false;
                }
            } else if (!wanted.equals(object.get(condition.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** Replaces the pointers under the comma-separated keys with the objects they point at. */
    private static JSONObject include(JSONObject object, String keys) {
        JSONObject out = (JSONObject) object.clone();
        if (keys != null) {
            for (String key : keys.split(",")) {
                JSONObject pointer = out.getJSONObject(key);
                JSONObject target = pointer == null ? null : table(pointer.getString("className")).get(pointer.getString("objectId"));
                if (target != null) {
                    JSONObject full = pointer.getString("className").equals("_User") ? withoutPassword(target) : (JSONObject) target.clone();
                    full.put("__type", "Object");
                    full.put("className", pointer.getString("className"));
                    out.put(key, full);
                }
            }
        }
        return out;
    }

    private static Map<String, JSONObject> table(String className) {
        return classes.computeIfAbsent(className, name -> new LinkedHashMap<>());
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, JSONObject out) throws IOException {
        byte[] bytes = out.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    private static class Failure extends Exception {
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

}
