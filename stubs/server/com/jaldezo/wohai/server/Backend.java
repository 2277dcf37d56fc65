package com.jaldezo.wohai.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.mqtt.MqttEndpoint;
import io.vertx.mqtt.MqttServer;
import io.vertx.mqtt.MqttServerOptions;
import io.vertx.mqtt.MqttTopicSubscription;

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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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
    /** The broker's clients, each with the topics it has subscribed (exact names: the app uses no wildcards). */
    private final Map<MqttEndpoint, Set<String>> mSubscriptions = new ConcurrentHashMap<>();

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
        // Each client's packets are handled in order on its connection's event loop, so a SUBSCRIBE
        // sent as soon as the CONNACK arrives always finds the connection accepted.
        MqttServer.create(Vertx.vertx(), new MqttServerOptions().setHost(host).setPort(MQTT_PORT))
                .endpointHandler(b::accept).listen().toCompletionStage().toCompletableFuture().join();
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

    /** A client of the broker: its subscriptions are kept, its publishes go to every subscriber of the topic. */
    private void accept(MqttEndpoint client) {
        Set<String> topics = ConcurrentHashMap.newKeySet();
        client.subscribeHandler(s -> {
            List<MqttQoS> granted = new ArrayList<>();
            for (MqttTopicSubscription t : s.topicSubscriptions()) {
                topics.add(t.topicName());
                granted.add(MqttQoS.AT_MOST_ONCE);
            }
            client.subscribeAcknowledge(s.messageId(), granted);
        });
        client.unsubscribeHandler(u -> {
            topics.removeAll(u.topics());
            client.unsubscribeAcknowledge(u.messageId());
        });
        client.publishHandler(m -> publish(m.topicName(), m.payload().toString()));
        client.closeHandler(v -> mSubscriptions.remove(client));
        mSubscriptions.put(client, topics);
        client.accept(false);
    }

    /** Publishes a message (a String as is, anything else as JSON) to an MQTT topic, at most once. */
    public void publish(String topic, Object message) {
        String text = message instanceof String ? (String) message : GSON.toJson(message);
        for (Map.Entry<MqttEndpoint, Set<String>> e : mSubscriptions.entrySet()) {
            if (e.getValue().contains(topic)) {
                try {
                    e.getKey().publish(topic, Buffer.buffer(text), MqttQoS.AT_MOST_ONCE, false, false);
                } catch (IllegalStateException closed) {
                    // the client closed meanwhile
                }
            }
        }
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
