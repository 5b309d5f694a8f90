/*
 * Stand-in for PubNub's network (the real-time channels api.APIService subscribes to through the
 * served pubnub-gson client; it cannot be reached here). A plain HTTP server on loopback that
 * answers the client's long-poll GET /v2/subscribe/<sub key>/<channels>/0?tt=<timetoken>: a first
 * call (tt=0) gets the current timetoken, later calls wait until something is published on one of
 * their channels after that timetoken (or answer empty after a while, as PubNub does). Presence
 * calls (leave, heartbeat) are answered OK. The API stand-in publishes each object it changes on
 * the object's channel and hands this server's address to the app as the subscription's origin.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class PubNubServer {
    /** How long a subscribe call waits for a message before answering empty. */
    static final long POLL_MILLIS = 20000;

    record Message(String channel, JsonElement payload, long timetoken) {}

    final Gson gson = new Gson();
    final List<Message> messages = new ArrayList<>();
    long timetoken = System.currentTimeMillis() * 10000;
    HttpServer http;

    public static PubNubServer start() throws IOException {
        PubNubServer s = new PubNubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(ApiServer.daemon()));
        s.http.start();
        return s;
    }

    /** The origin the app's client is pointed at (scheme included: plain HTTP). */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void publish(String channel, JsonElement payload) {
        timetoken = Math.max(timetoken + 1, System.currentTimeMillis() * 10000);
        messages.add(new Message(channel, payload.deepCopy(), timetoken));
        notifyAll();
    }

    void handle(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getRawPath().split("/");
        Map<String, String> query = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String p : q == null ? new String[0] : q.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) query.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JsonObject reply;
        try {
            if (seg.length >= 5 && seg[1].equals("v2") && seg[2].equals("subscribe")) {
                List<String> channels = Arrays.asList(URLDecoder.decode(seg[4], StandardCharsets.UTF_8).split(","));
                reply = subscribe(seg[3], channels, Long.parseLong(query.getOrDefault("tt", "0")));
            } else {
                reply = new JsonObject();
                reply.addProperty("status", 200);
                reply.addProperty("message", "OK");
                reply.addProperty("service", "Presence");
            }
        } catch (InterruptedException e) {
            ex.close();
            return;
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    synchronized JsonObject subscribe(String subKey, List<String> channels, long since) throws InterruptedException {
        JsonArray found = new JsonArray();
        long until = System.currentTimeMillis() + POLL_MILLIS;
        long next = since == 0 ? timetoken : since;
        while (since != 0 && found.size() == 0 && System.currentTimeMillis() < until) {
            for (Message m : messages) {
                if (m.timetoken > since && channels.contains(m.channel)) {
                    JsonObject publish = new JsonObject();
                    publish.addProperty("t", m.timetoken);
                    publish.addProperty("r", 1);
                    JsonObject o = new JsonObject();
                    o.addProperty("a", "1");
                    o.addProperty("f", "0");
                    o.addProperty("i", "api-stand-in");
                    o.addProperty("k", subKey);
                    o.addProperty("c", m.channel);
                    o.add("d", m.payload);
                    o.add("p", publish);
                    found.add(o);
                    next = Math.max(next, m.timetoken);
                }
            }
            if (found.size() == 0) wait(Math.max(1, until - System.currentTimeMillis()));
        }
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(next));
        t.addProperty("r", 1);
        JsonObject reply = new JsonObject();
        reply.add("t", t);
        reply.add("m", found);
        return reply;
    }
}
