/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * One request as a handler sees it: the path, the params (query string and form body merged; GET and POST alike;
 * the top-level values of a JSON body too), the raw body (a multipart body isn't parsed into params), the JSON body
 * itself, the headers, and the user its token names.
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {

    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The request body as sent (a multipart upload is read from it). */
    public final byte[] body;
    /** The body when it was JSON (execPostJsonReq), else null. */
    public final JsonElement json;
    public final HttpExchange exchange;
    final Store store;

    Call(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        parseQuery(exchange.getRequestURI().getRawQuery());
        this.body = readBody(exchange.getRequestBody());
        String body = new String(this.body, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonElement parsed = null;
        if (type != null && type.toLowerCase().contains("json") && !body.trim().isEmpty()) {
            parsed = new JsonParser().parse(body);
            if (parsed.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : parsed.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else if (!body.isEmpty() && (type == null || !type.toLowerCase().startsWith("multipart/"))) {
            parseQuery(body);
        }
        json = parsed;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String value = params.get(name);
        return value == null ? def : value;
    }

    /** A param that must be there and not empty; else the app's failure reply. */
    public String required(String name, String messageIfMissing) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) throw new Fail(messageIfMissing);
        return value.trim();
    }

    public int intParam(String name, int def) {
        String value = params.get(name);
        if (value == null) return def;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The user the token param names, or null. */
    public JsonObject user() {
        return store.userByToken(param("token"));
    }

    /** The user the token param names; without a valid token the failure reply. */
    public JsonObject requireUser() {
        JsonObject user = user();
        if (user == null) throw new Fail("登录已失效，请重新登录");
        return user;
    }

    private void parseQuery(String query) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }
}
