package com.jaldezo.wohai.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request to the backend stand-in and its answer. */
public class Req {

    private static final String SESSION_COOKIE = "WOHAI_SESSION";

    public final Backend backend;
    public final HttpExchange ex;
    private final Map<String, String> mParams = new HashMap<>();
    private byte[] mBody;

    Req(Backend backend, HttpExchange ex) {
        this.backend = backend;
        this.ex = ex;
    }

    void dispatch() throws IOException {
        try {
            Backend.Handler handler = backend.find(ex.getRequestMethod(), ex.getRequestURI().getPath(), mParams);
            if (handler == null) {
                error(404, "not found");
                return;
            }
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body(), StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            }
            // The state is changed under the backend's lock; tests that read it meanwhile take it too.
            synchronized (backend) {
                handler.handle(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void parse(String pairs) throws UnsupportedEncodingException {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int i = pair.indexOf('=');
            String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            if (!mParams.containsKey(name)) {
                mParams.put(name, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** Text fields of a multipart body become params like form fields. */
    private void parseMultipart(String boundary) throws IOException {
        String text = new String(body(), StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(end < 0 ? "" : part.substring(0, end));
            if (m.find() && !part.substring(0, end).contains("filename=")) {
                String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
                mParams.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A path param ({name} in the route), else a query param, else a form field; null when absent. */
    public String param(String name) {
        return mParams.get(name);
    }

    public byte[] body() throws IOException {
        if (mBody == null) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            mBody = out.toByteArray();
        }
        return mBody;
    }

    public JsonObject json() throws IOException {
        return JsonParser.parseString(new String(body(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** {user, password} of an "Authorization: Basic" header, or null. */
    public String[] basic() {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int i = pair.indexOf(':');
        return i < 0 ? null : new String[]{pair.substring(0, i), pair.substring(i + 1)};
    }

    /** The uid of this request's cookie session, or null. */
    public Long sessionUid() {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile(SESSION_COOKIE + "=([^;\\s]+)").matcher(cookies == null ? "" : cookies);
        return m.find() ? backend.sessions.get(m.group(1)) : null;
    }

    /** Starts a cookie session for uid; call before answering. */
    public void startSession(long uid) {
        String id = UUID.randomUUID().toString();
        backend.sessions.put(id, uid);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
    }

    /** Answers a String as is, anything else as JSON. */
    public void send(int status, Object body) throws IOException {
        String text = body instanceof String ? (String) body : Backend.GSON.toJson(body);
        bytes(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the app's ErrorModel {status, message}. */
    public void error(int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        send(status, o);
    }

    public void bytes(int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
