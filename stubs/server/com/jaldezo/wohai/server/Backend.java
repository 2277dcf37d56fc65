package com.jaldezo.wohai.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in of the app's backend: HTTP API on port 8022 and an MQTT broker on port 1883 of the address
 * that stubs/hosts gives the app's host names,
 * with in-memory state seeded from stubs/server/data.json. Areas add their endpoints with route().
 */
public class Backend {

    public static final int HTTP_PORT = 8022;
    public static final int MQTT_PORT = 1883;
    public static final String BASE = "http://api.app.example:" + HTTP_PORT;
    public static final Gson GSON = new Gson();

    public interface Handler {
        void handle(Req r) throws Exception;
    }

    private static class Route {
        String method;
        Pattern pattern;
        List<String> names = new ArrayList<>();
        Handler handler;
    }

    private static Backend sInstance;

    /** The whole state: one JSON object, a section (array) per kind of thing. */
    public final JsonObject data;
    final Map<String, Long> sessions = new HashMap<>();
    private final List<Route> mRoutes = new ArrayList<>();
    private Server mBroker;

    private Backend() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        route("GET", "/img/{name}", r -> r.bytes(200, "image/png", placeholderPng(r.param("name"))));
        Gifts.register(this);
        Accounts.register(this);
        Recharge.register(this);
        Chat.register(this);
        Rooms.register(this);
        Anchors.register(this);
        Search.register(this);
        Discover.register(this);
        Families.register(this);
        Treasure.register(this);
        Users.register(this);
    }

    /** Starts the HTTP server and the broker once per JVM; later calls return the running one. */
    public static synchronized Backend start() throws IOException {
        if (sInstance != null) {
            return sInstance;
        }
        Backend b = new Backend();
        // Listens where the hosts file points the app's host names (stubs/hosts: 127.0.0.1).
        String host = InetAddress.getByName("api.app.example").getHostAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        http.createContext("/", ex -> new Req(b, ex).dispatch());
        http.start();
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", "" + MQTT_PORT);
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        b.mBroker = new Server();
        b.mBroker.startServer(new MemoryConfig(p));
        sInstance = b;
        return b;
    }

    public static Backend get() {
        return sInstance;
    }

    /** Registers a handler; {name} in the path matches one path segment, read with Req.param(name). */
    public void route(String method, String path, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.handler = handler;
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            route.names.add(m.group(1));
            m.appendReplacement(regex, "([^/]+)");
        }
        m.appendTail(regex);
        route.pattern = Pattern.compile(regex.toString());
        mRoutes.add(route);
    }

    /** Finds the route for a request, the one with fewest {names} when several match, and fills its path params. */
    Handler find(String method, String path, Map<String, String> params) {
        Route best = null;
        Matcher bestMatch = null;
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(path);
            if (route.method.equals(method) && m.matches() && (best == null || route.names.size() < best.names.size())) {
                best = route;
                bestMatch = m;
            }
        }
        if (best == null) {
            return null;
        }
        for (int i = 0; i < best.names.size(); i++) {
            params.put(best.names.get(i), bestMatch.group(i + 1));
        }
        return best.handler;
    }

    public JsonArray list(String section) {
        return data.getAsJsonArray(section);
    }

    /** The first object of a section whose field equals value (compared as text), or null. */
    public JsonObject find(String section, String field, String value) {
        for (JsonElement e : list(section)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Publishes a message (a String as is, anything else as JSON) to an MQTT topic. */
    public void publish(String topic, Object message) {
        String text = message instanceof String ? (String) message : GSON.toJson(message);
        mBroker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8)).build(), "backend");
    }

    static byte[] placeholderPng(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in: HTTP on 127.0.0.1:" + HTTP_PORT + ", MQTT on 127.0.0.1:" + MQTT_PORT);
    }
}
