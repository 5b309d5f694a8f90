/*
 * Stand-in for the cloud REST API (the hosts hard-coded in api.RestManager and the winkmicroapi
 * services), the server that commands the user's hubs and devices and cannot be had here. It keeps
 * every object in memory as JSON, by collection and id, and answers the calls the app makes: OAuth
 * password and refresh grants (400 invalid_grant on a wrong password or token), sign-up, the user,
 * terms of service, two-factor auth (the code it would text is kept in two_fa_codes), devices of each type (/users/me/wink_devices, /users/me/<type>), groups,
 * robots, scenes (shortcuts), nested lists such as /locks/<id>/keys, desired_state updates (carried
 * out into last_reading as a device would report back, and then gone from a device's desired_state;
 * robots are answered with their effects' scenes; a robot driven by a calendar cause that observes
 * no device is given the "schedule" automation mode, as the API decides it), activation of groups,
 * scenes and robots,
 * and deletes, in the API's envelope {"data", "errors", "pagination", "subscription"}; each object a
 * call changes is published on its PubNub channel through PubNubServer, whose origin the
 * subscriptions name; an energy gateway whose realtime_active is on streams a reading a second on its
 * realtime_channel. Under /blinkup it is the BlinkUp cloud too (setup tokens). It starts
 * empty but for the Hue bridge's set-up slides; seed() adds a user, a hub and a few devices. The
 * app reaches it with its URLs unchanged
 * through the http.proxyHost/http.proxyPort properties that RestManager reads: the port is an HTTP
 * proxy that passes plain requests on and ends CONNECT tunnels in TLS with a certificate made at
 * start for the API hosts; proxyProperties() names the properties to set, trust store included.
 * Start: java -cp <gson jar>:<classes> stubs.server.ApiServer <port> [email password]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class ApiServer {
    /** PubNub's default origin (clients that name none, as energymonitor.RealtimeFeed): tunnelled to PubNubServer. */
    static final String PUBNUB_HOST = "ps.pndsn.com";
    /** Hosts the app calls (RestManager and the winkmicroapi services); the certificate names them. */
    static final String[] HOSTS = {"primary.backend.example", "old.backend.example", "test-a.backend.example",
            "old-test.backend.example", "test-b.backend.example", "site.backend.example", "cashier.example",
            "cashier-staging.example", "concierge-production.api.example", "concierge-staging.api.example",
            "geppetto.api.example", "geppetto-staging.api.example", "lorvonix.norrefen.com",
            "staging-lorvonix.norrefen.com", "zendesk-proxy.example", "docs.google.com", PUBNUB_HOST};
    /** WinkDevice.DEVICE_TYPES: the types /users/me/wink_devices lists. */
    static final Set<String> DEVICE_TYPES = new HashSet<>(Arrays.asList("air_conditioner", "shade", "bridge",
            "eggtray", "button", "camera", "door_bell", "energy_monitor", "garage_door", "hub", "binary_switch",
            "light_bulb", "lock", "cloud_clock", "powerstrip", "outlet", "piggy_bank", "propane_tank",
            "refrigerator", "remote", "smoke_detector", "sprinkler", "thermostat", "water_heater", "sensor_pod",
            "pella_bridge", "unknown_device", "gang", "siren", "speaker", "sonos_household", "fan", "device"));
    /** Plurals that ClassResolver.getPluralType gives and that adding an "s" does not. */
    static final Map<String, String> PLURALS = Map.of("activity", "activities", "binary_switch", "binary_switches",
            "Relay", "hubs", "pella_bridge", "unknown_devices", "somfy_bridge", "unknown_devices");
    public static final String STORE_PASSWORD = "changeit";

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final SecureRandom random = new SecureRandom();
    final String subscribeKey = token();
    final Map<String, JsonObject> store = new LinkedHashMap<>(); // "collection/id" -> object
    final Map<String, String> owners = new HashMap<>();          // "collection/id" -> user id
    final Map<String, String> passwords = new HashMap<>();       // user id -> password
    final Map<String, String> accessTokens = new HashMap<>();    // access token -> user id
    final Map<String, String> refreshTokens = new HashMap<>();   // refresh token -> user id
    final Map<String, String> pairs = new HashMap<>();           // access token -> its refresh token
    final Map<String, List<JsonObject>> nearHubs = new HashMap<>(); // hub id -> devices waiting to pair
    final Map<String, String> localTokens = new HashMap<>();     // local-control token -> hub's local_control_id
    final Map<String, JsonObject> claims = new HashMap<>();      // claim code -> {"owner", "hub"}: a hub being set up
    int nextId = 1;
    HttpServer http;
    ServerSocket proxy;
    KeyManager[] keyManagers;
    /** The live-update channels: each object a call changes is published on its own channel. */
    public PubNubServer pubnub;
    Path trustStore;

    /** Starts the proxy port (0 picks a free one) and the API behind it on a loopback port. */
    public static ApiServer start(int port) throws Exception {
        ApiServer s = new ApiServer();
        s.makeCertificate(Files.createTempDirectory("api-stand-in"));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(daemon()));
        s.http.start();
        // The set-up slides of the Hue bridge, served as any product's (GET /provisioning_flows?upc=...).
        s.add("provisioning_flows", JsonParser.parseString("{\"provisioning_flow_id\":\"philips_hue\",\"upc_code\":"
                + "\"philips_hue\",\"version\":\"1\",\"title\":\"Add Philips Hue\",\"supported_upcs\":[\"philips_hue\","
                + "\"philips_hue_hub\"],\"provisioning_media\":[{\"slide_type\":\"provisioning_slide_type_introduction\","
                + "\"step\":0,\"copy\":\"Plug the Hue bridge into power and into your router.\",\"media\":[]},"
                + "{\"slide_type\":\"provisioning_slide_type_pairing\",\"step\":1,\"copy\":\"Press the link button on the "
                + "bridge, then connect it.\",\"media\":[]},{\"slide_type\":\"provisioning_slide_type_success\",\"step\":2,"
                + "\"copy\":\"Your Hue lights are added.\",\"media\":[]}]}").getAsJsonObject(), null);
        s.pubnub = PubNubServer.start();
        s.proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(s::acceptLoop, "api-stand-in-proxy");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    static ApiServer shared;

    /**
     * The one server of this JVM, started on first use, with the system properties that route the
     * app to it set: tests and the launcher share it.
     */
    public static synchronized ApiServer shared() throws Exception {
        if (shared == null) {
            shared = start(0);
            shared.proxyProperties().forEach(System::setProperty);
        }
        return shared;
    }

    public int port() {
        return proxy.getLocalPort();
    }

    /** The system properties that route RestManager's client here and trust the certificate. */
    public Map<String, String> proxyProperties() {
        return Map.of("http.proxyHost", "127.0.0.1", "http.proxyPort", String.valueOf(port()),
                "https.proxyHost", "127.0.0.1", "https.proxyPort", String.valueOf(port()),
                "javax.net.ssl.trustStore", trustStore.toString(), "javax.net.ssl.trustStorePassword", STORE_PASSWORD,
                "javax.net.ssl.trustStoreType", "PKCS12", "ssdp.address", "127.0.0.1",
                "blinkup.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/blinkup/");
    }

    public void stop() throws IOException {
        proxy.close();
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) {
            s.seed(args[1], args[2]);
        }
        StringBuilder props = new StringBuilder();
        s.proxyProperties().forEach((k, v) -> props.append(" -D").append(k).append('=').append(v));
        System.out.println("API stand-in on 127.0.0.1:" + s.port() + "; app JVM options:" + props);
        Thread.currentThread().join();
    }

    /** Adds a user with this email and password, a hub and a light bulb, lock, thermostat and sensor. */
    public synchronized JsonObject seed(String email, String password) {
        JsonObject user = signUp(obj("email", email, "new_password", password, "first_name", "Try",
                "last_name", "User", "locale", "en_US"));
        user.addProperty("tos_accepted", true);
        String uid = user.get("object_id").getAsString();
        add("terms_of_service", obj("service_type", "default", "text", "Terms of service of the API stand-in."), uid);
        JsonObject hub = device("hub", "Hub", null, obj("connection", true, "firmware_version", "3.4.0",
                "updating_firmware", false, "update_needed", false, "pairing_mode", "idle", "pairing_mode_duration", 60), "pairing_mode");
        hub.addProperty("manufacturer_device_model", "wink_hub");
        hub = add("hubs", hub, uid);
        String hubId = hub.get("object_id").getAsString();
        add("light_bulbs", device("light_bulb", "Kitchen light", hubId,
                obj("connection", true, "powered", false, "brightness", 1.0), "powered", "brightness"), uid);
        add("locks", device("lock", "Front door", hubId, obj("connection", true, "locked", true,
                "battery", 0.9), "locked"), uid);
        add("thermostats", device("thermostat", "Hallway thermostat", hubId, obj("connection", true,
                "powered", true, "mode", "cool_only", "temperature", 21.0, "min_set_point", 19.0,
                "max_set_point", 23.0, "min_set_point_allowed", 7.0, "max_set_point_allowed", 32.0,
                "min_min_set_point", 7.0, "max_min_set_point", 30.0, "min_max_set_point", 9.0, "max_max_set_point", 32.0,
                "modes_allowed", gson.toJsonTree(List.of("cool_only", "heat_only", "auto"))),
                "powered", "mode", "min_set_point", "max_set_point"), uid);
        add("sensor_pods", device("sensor_pod", "Back door sensor", hubId, obj("connection", true,
                "opened", false, "battery", 0.8)), uid);
        return user.deepCopy();
    }

    /**
     * Adds to this user, on the user's first hub, the devices that the JSON files of the folder
     * describe: each file holds an array of {"type", "name", "reading": {...}, "writable": [...],
     * "more": {...}} (more: other fields of the device object, such as its model; a group's members
     * may name a device seeded before it by object_type and name).
     */
    public synchronized void seedDevices(String uid, Path folder) throws IOException {
        String hubId = store.entrySet().stream().filter(e -> e.getKey().startsWith("hubs/") && uid.equals(owners.get(e.getKey())))
                .map(e -> e.getValue().get("object_id").getAsString()).findFirst().orElse(null);
        List<Path> files = new ArrayList<>();
        try (java.util.stream.Stream<Path> list = Files.list(folder)) {
            list.filter(f -> f.toString().endsWith(".json")).sorted().forEach(files::add);
        }
        for (Path file : files) {
            for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject spec = e.getAsJsonObject();
                String type = spec.get("type").getAsString();
                List<String> writable = new ArrayList<>();
                if (spec.has("writable")) spec.getAsJsonArray("writable").forEach(w -> writable.add(w.getAsString()));
                JsonObject d = device(type, spec.get("name").getAsString(), hubId, spec.getAsJsonObject("reading"),
                        writable.toArray(new String[0]));
                if (spec.has("more")) spec.getAsJsonObject("more").entrySet().forEach(m -> d.add(m.getKey(), m.getValue().deepCopy()));
                // A group's members named by type and name are the user's devices seeded before it.
                if (d.has("members")) d.getAsJsonArray("members").forEach(m -> store.forEach((k, o) -> {
                    if (!m.getAsJsonObject().has("object_id") && uid.equals(owners.get(k)) && o.get("name") != null
                            && o.get("name").equals(m.getAsJsonObject().get("name")) && m.getAsJsonObject().get("object_type").equals(o.get("object_type"))) {
                        m.getAsJsonObject().add("object_id", o.get("object_id"));
                    }
                }));
                JsonObject added = add(plural(type), d, uid);
                // An energy gateway's readings stream on a realtime channel of its own (see realtime()).
                if (added.getAsJsonObject("last_reading").has("realtime_active")) added.getAsJsonObject("last_reading")
                        .addProperty("realtime_channel", "https://" + PUBNUB_HOST + "/" + subscribeKey + "@realtime-" + str(added, "object_id"));
            }
        }
    }

    /** Stores a copy of the object in the collection for this owner and returns it with its new ids. */
    public synchronized JsonObject add(String collection, JsonObject object, String ownerId) {
        JsonObject o = object.deepCopy();
        o.remove("nonce");
        String type = collection.equals("wink_devices")
                ? (o.has("object_type") ? o.get("object_type").getAsString() : "unknown_device")
                : (o.has("object_type") ? o.get("object_type").getAsString() : singular(collection));
        String coll = collection.equals("wink_devices") ? plural(type) : collection;
        // Feature flags are named by their object_id (FeatureFlag.name).
        String id = collection.equals("feature_flags") && o.has("object_id") ? o.get("object_id").getAsString()
                : String.valueOf(nextId++);
        o.addProperty("object_type", type);
        o.addProperty("object_id", id);
        o.addProperty(type + "_id", id);
        if (!o.has("created_at")) {
            o.addProperty("created_at", now());
        }
        if (o.has("desired_state") && o.get("desired_state").isJsonObject()) {
            JsonObject desired = o.remove("desired_state").getAsJsonObject();
            applyDesiredState(o, desired);
        }
        scheduleMode(o);
        store.put(coll + "/" + id, o);
        owners.put(coll + "/" + id, ownerId);
        return o;
    }

    /** Copies of the stored objects of a collection, e.g. "light_bulbs", "groups", "users". */
    public synchronized List<JsonObject> objects(String collection) {
        List<JsonObject> list = new ArrayList<>();
        store.forEach((k, v) -> {
            if (k.startsWith(collection + "/")) list.add(v.deepCopy());
        });
        return list;
    }

    public synchronized JsonObject object(String collection, String id) {
        JsonObject o = store.get(collection + "/" + id);
        return o == null ? null : o.deepCopy();
    }

    /**
     * A device the user has powered on in pairing state near this hub (done by hand, so tests call
     * it): it joins the hub's owner, as the hub reports it, once the hub is put in pairing mode.
     */
    public synchronized void powerOnNear(String hubId, JsonObject device) {
        nearHubs.computeIfAbsent(hubId, k -> new ArrayList<>()).add(device.deepCopy());
    }

    // ---------------------------------------------------------------- HTTP

    record Reply(int status, JsonObject body) {}

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonElement parsed = raw.isEmpty() ? new JsonObject() : type != null && type.contains("x-www-form-urlencoded")
                    ? form(raw) : JsonParser.parseString(raw);
            JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getPath().split("/")) {
                if (!s.isEmpty()) seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            }
            Map<String, String> query = new HashMap<>();
            String q = ex.getRequestURI().getRawQuery();
            for (String p : q == null ? new String[0] : q.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.toLowerCase().startsWith("bearer ") ? auth.substring(7).trim() : null;
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                reply = host != null && host.contains("lorvonix") && seg.size() == 1 && method.equals("GET")
                        ? catalog(seg.get(0), query) : !seg.isEmpty() && seg.get(0).equals("blinkup")
                        ? blinkup(method, seg, body, auth) : route(method, seg, query, body, token);
                if (reply.body.has("data")) reply.body.add("data", withScenes(reply.body.get("data")));
                if (!method.equals("GET") && reply.status == 200) changed(reply.body.get("data"), body.get("nonce"));
            }
        } catch (RuntimeException e) {
            reply = error(400, "bad request: " + e.getMessage());
        }
        byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Changes an object as another client or the device itself would, and publishes it. */
    public synchronized JsonObject change(String collection, String id, JsonObject body) {
        JsonObject o = store.get(collection + "/" + id);
        update(o, body);
        changed(o, null);
        return o.deepCopy();
    }

    /** A reading a device reports by itself (a hub its local_control_id), merged into last_reading and published. */
    public synchronized void report(String collection, String id, JsonObject reading) {
        JsonObject o = store.get(collection + "/" + id);
        reading.entrySet().forEach(e -> o.getAsJsonObject("last_reading").add(e.getKey(), e.getValue().deepCopy()));
        changed(o, null);
    }

    final Set<String> streaming = new HashSet<>(); // realtime channels being published on

    /**
     * Once an object with a realtime_channel is realtime_active, publishes on that channel every
     * second, as the energy gateway streams its meter, its power now in kW: [consumption, production],
     * its last_reading's consumption_power and production_power; it stops once realtime_active is off.
     */
    synchronized void realtime(JsonObject changed) {
        JsonObject lr = changed.getAsJsonObject("last_reading");
        String channel = lr == null ? null : str(lr, "realtime_channel");
        if (channel == null || !"true".equals(str(lr, "realtime_active")) || !streaming.add(channel)) return;
        String key = find(plural(str(changed, "object_type")), str(changed, "object_id"));
        Thread t = new Thread(() -> {
            while (true) {
                JsonArray readings = new JsonArray();
                synchronized (this) {
                    JsonObject now = key == null ? null : store.get(key);
                    JsonObject r = now == null ? null : now.getAsJsonObject("last_reading");
                    if (r == null || !"true".equals(str(r, "realtime_active"))) {
                        streaming.remove(channel);
                        return;
                    }
                    for (String k : new String[] {"consumption_power", "production_power"}) {
                        readings.add(obj("created_at", now(), "value", r.has(k) ? r.get(k) : gson.toJsonTree(0)));
                    }
                }
                pubnub.publish(channel.substring(channel.lastIndexOf('@') + 1), readings);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "api-stand-in-realtime");
        t.setDaemon(true);
        t.start();
    }

    /** Whether this token was issued for the local control of the hub with this local_control_id. */
    public synchronized boolean isLocalToken(String token, String localControlId) {
        return localControlId.equals(localTokens.get(token));
    }

    /** Publishes a changed object on its channel, with the nonce of the call that changed it. */
    void changed(JsonElement data, JsonElement nonce) {
        if (data == null || !data.isJsonObject() || str(data.getAsJsonObject(), "object_id") == null) return;
        JsonObject o = data.getAsJsonObject().deepCopy();
        if (nonce != null) o.add("nonce", nonce);
        pubnub.publish(str(o, "object_type") + "-" + str(o, "object_id"), o);
        realtime(o);
        // The groups holding a changed device change with it (their reading_aggregation).
        for (JsonObject g : new ArrayList<>(store.values())) {
            if ("group".equals(str(g, "object_type")) && g.has("members") && g.get("members").toString()
                    .contains("\"object_id\":\"" + str(o, "object_id") + "\"") && !"group".equals(str(o, "object_type"))) {
                changed(total(g), null);
            }
        }
    }

    /**
     * A group's reading_aggregation, totalled over its members' last readings as the API does:
     * per field, true/false counts (booleans), average/min/max (numbers) or the most common value
     * (strings), with the newest _updated_at and _changed_at.
     */
    JsonObject total(JsonObject g) {
        if (!"group".equals(str(g, "object_type")) || !g.has("members") || !g.get("members").isJsonArray()) return g;
        Map<String, List<JsonElement>> values = new LinkedHashMap<>();
        JsonObject agg = new JsonObject();
        for (JsonElement m : g.getAsJsonArray("members")) {
            String key = findByType(str(m.getAsJsonObject(), "object_type"), str(m.getAsJsonObject(), "object_id"));
            JsonElement lr = key == null ? null : store.get(key).get("last_reading");
            if (lr == null || !lr.isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> e : lr.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonPrimitive() || e.getKey().endsWith("_at")) continue;
                values.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(e.getValue());
                JsonObject a = agg.has(e.getKey()) ? agg.getAsJsonObject(e.getKey()) : new JsonObject();
                agg.add(e.getKey(), a);
                for (String at : new String[]{"updated_at", "changed_at"}) {
                    JsonElement t = lr.getAsJsonObject().get(e.getKey() + "_" + at);
                    if (t != null && t.isJsonPrimitive() && (!a.has(at) || a.get(at).getAsLong() < t.getAsLong())) a.add(at, t);
                }
            }
        }
        values.forEach((k, vs) -> {
            JsonObject a = agg.getAsJsonObject(k);
            if (vs.get(0).getAsJsonPrimitive().isBoolean()) {
                long t = vs.stream().filter(JsonElement::getAsBoolean).count();
                a.addProperty("true_count", t);
                a.addProperty("false_count", vs.size() - t);
                a.addProperty("or", t > 0);
                a.addProperty("and", t == vs.size());
            } else if (vs.get(0).getAsJsonPrimitive().isNumber()) {
                a.addProperty("average", vs.stream().mapToDouble(JsonElement::getAsDouble).average().getAsDouble());
                a.addProperty("min", vs.stream().mapToDouble(JsonElement::getAsDouble).min().getAsDouble());
                a.addProperty("max", vs.stream().mapToDouble(JsonElement::getAsDouble).max().getAsDouble());
            } else {
                a.addProperty("mode", vs.stream().map(JsonElement::getAsString).reduce((x, y) ->
                        vs.stream().filter(v -> v.getAsString().equals(y)).count()
                                > vs.stream().filter(v -> v.getAsString().equals(x)).count() ? y : x).get());
            }
        });
        g.add("reading_aggregation", agg);
        return g;
    }

    Reply route(String method, List<String> seg, Map<String, String> query, JsonObject body, String token) {
        String first = seg.isEmpty() ? "" : seg.get(0);
        if (first.equals("oauth2") && seg.size() == 2 && seg.get(1).equals("token") && method.equals("POST")) {
            return grant(body);
        }
        if (first.equals("users") && seg.size() == 1 && method.equals("POST")) {
            if (!body.has("email") || !body.get("email").getAsString().contains("@")) return error(422, "Email is invalid");
            if (userByEmail(body.get("email").getAsString()) != null) return error(422, "Email has already been taken");
            if (!body.has("new_password") || body.get("new_password").getAsString().isEmpty()) {
                return error(422, "Password can't be blank");
            }
            return ok(signUp(body), null);
        }
        if (first.equals("users") && seg.size() == 3 && seg.get(2).equals("reset") && method.equals("POST")) {
            JsonObject user = userByEmail(seg.get(1));
            if (user == null) return error(404, "not found");
            return ok(add("password_resets", obj("email", seg.get(1)), user.get("object_id").getAsString()), null);
        }
        if (first.equals("stub_users") && seg.size() == 1 && method.equals("POST")) {
            return ok(add("stub_users", body, null), null);
        }
        if (first.equals("oauth2") && seg.size() == 2 && seg.get(1).equals("setup_2fa") && method.equals("POST")) {
            JsonObject user = userByEmail(str(body, "email"));
            if (user == null) return error(404, "not found");
            // The code the user would get by text message; tests read it from "two_fa_codes".
            String code = String.valueOf(100000 + random.nextInt(900000));
            return ok(add("two_fa_codes", obj("email", str(user, "email"), "phone_number", str(user, "phone_number"),
                    "code", code), str(user, "object_id")), null);
        }
        if (seg.size() > 1 && seg.get(seg.size() - 1).equals("formResponse") && method.equals("POST")) {
            return ok(add("form_responses", body, null), null); // a web form's answer (the feedback form)
        }
        String uid = token == null ? null : accessTokens.get(token);
        if (uid == null) return error(401, "unauthorized");
        if (first.equals("oauth2") && seg.size() == 2 && seg.get(1).equals("token") && method.equals("DELETE")) {
            refreshTokens.remove(pairs.remove(token));
            accessTokens.remove(token);
            return ok(new JsonObject(), null);
        }
        if (first.equals("users") && seg.size() >= 2) {
            if (seg.get(1).equals("me")) seg.set(1, uid);
            if (!seg.get(1).equals(uid)) return error(403, "forbidden");
            return userRoute(method, seg, query, body, uid, token);
        }
        if (first.equals("purchases") && seg.size() == 1 && method.equals("POST") && body.has("options")) {
            // A purchase of a feature by its code (the stored feature's name, or the feature_id
            // add() gave it): a free one is stored with the feature, valid at once.
            String featureId = str(body.getAsJsonObject("options"), "feature_id");
            JsonObject feature = objects("features").stream().filter(f -> featureId != null
                    && (featureId.equals(str(f, "name")) || featureId.equals(str(f, "feature_id")))).findFirst().orElse(null);
            if (feature == null) return error(404, "no such feature");
            // No payment is taken here: a feature with a price is refused (a test adds a paid purchase itself).
            if (feature.has("price") && feature.get("price").getAsDouble() > 0) return error(402, "payment required");
            return ok(add("purchases", obj("feature", feature, "feature_id", featureId, "status", "valid",
                    "purchased_at", now(), "user_id", uid), uid), null);
        }
        if (first.equals("personas") && seg.size() == 1 && method.equals("POST") && !body.has("avatar_color")) {
            body.addProperty("avatar_color", String.format("#%06X", random.nextInt(0x1000000))); // the service picks one
        }
        if (first.equals("automation_services") && seg.size() == 2 && !seg.get(1).equals("refresh")) {
            // Geppetto's automation services: one of each type per user, named by its type
            // (vacation_lights, porch_lights, doorman, home_alerts), off and empty until set up.
            String key = "automation_services/" + uid + "-" + seg.get(1);
            if (!store.containsKey(key)) {
                store.put(key, obj("object_type", "automation_service", "object_id", seg.get(1), "enabled", false,
                        "members", new JsonArray()));
                owners.put(key, uid);
            }
            if (method.equals("PUT")) update(store.get(key), body);
            return ok(store.get(key), null);
        }
        if (first.equals("provisioning_flows") && seg.size() == 1 && method.equals("GET")) {
            for (JsonObject flow : objects("provisioning_flows")) {
                String upc = query.get("upc");
                boolean supported = flow.has("supported_upcs") && flow.get("supported_upcs").toString().contains("\"" + upc + "\"");
                if ((supported || upc != null && upc.equals(str(flow, "upc_code")))
                        && (str(flow, "version") == null || str(flow, "version").equals(query.get("version")))) {
                    return ok(flow, null);
                }
            }
            return error(404, "no provisioning flow for this product");
        }
        return collection(method, seg, query, body, uid, false);
    }

    /**
     * The BlinkUp cloud, under /blinkup (the blinkup.url property): a setup token is asked for with
     * an API key (Basic authorization) and a plan id; the device, online, claims it by the token
     * alone (PUT) with its impee id, agent URL and what it is; the status shows the claim.
     */
    Reply blinkup(String method, List<String> seg, JsonObject body, String auth) {
        boolean keyed = auth != null && auth.startsWith("Basic ");
        if (seg.size() == 2 && seg.get(1).equals("setup_tokens") && method.equals("POST") && keyed) {
            String key = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            JsonObject t = obj("id", token(), "plan_id", str(body, "plan_id"), "api_key", key.replaceFirst(":$", ""));
            store.put("setup_tokens/" + str(t, "id"), t);
            return new Reply(200, t.deepCopy());
        }
        JsonObject t = seg.size() == 3 && seg.get(1).equals("setup_tokens") ? store.get("setup_tokens/" + seg.get(2)) : null;
        if (t == null || !(method.equals("PUT") || keyed && method.equals("GET"))) return error(404, "not found");
        if (method.equals("PUT")) body.entrySet().forEach(e -> t.add(e.getKey(), e.getValue().deepCopy()));
        return new Reply(200, t.deepCopy());
    }

    /** The product catalogue (the lorvonix hosts): GET /<list> answers {"<list>": [...]}, narrowed by the query. */
    Reply catalog(String coll, Map<String, String> query) {
        JsonObject body = new JsonObject();
        body.add(coll, list(e -> e.getKey().startsWith(coll + "/"), query, coll, null).body.get("data"));
        return new Reply(200, body);
    }

    Reply userRoute(String method, List<String> seg, Map<String, String> query, JsonObject body, String uid,
                    String token) {
        JsonObject user = store.get("users/" + uid);
        String sub = seg.size() > 2 ? seg.get(2) : null;
        if (sub == null && method.equals("GET")) return ok(user, subscription("user", uid));
        if (sub == null && method.equals("PUT")) {
            update(user, body);
            return ok(user, subscription("user", uid));
        }
        if ("desired_state".equals(sub) && method.equals("PUT") && body.has("desired_state")) {
            applyDesiredState(user, body.getAsJsonObject("desired_state")); // e.g. home_geofence_id
            return ok(user, subscription("user", uid));
        }
        if ("tos".equals(sub)) {
            String type = query.getOrDefault("service_type", "default");
            if (seg.size() == 4 && seg.get(3).equals("accept") && method.equals("POST")) {
                if (type.equals("default")) user.addProperty("tos_accepted", true);
                return ok(add("tos_acceptances", obj("service_type", type, "accepted_at", now()), uid), null);
            }
            for (JsonObject terms : objects("terms_of_service")) {
                if (type.equals(str(terms, "service_type"))) return ok(terms, null);
            }
            return error(404, "no terms for " + type);
        }
        if ("auth_2fa".equals(sub) && method.equals("POST")) {
            List<JsonObject> codes = objects("two_fa_codes");
            codes.removeIf(c -> !uid.equals(owners.get("two_fa_codes/" + str(c, "object_id"))));
            if (codes.isEmpty() || !str(codes.get(codes.size() - 1), "code").equals(str(body, "code"))) {
                return error(400, "Invalid code");
            }
            user.addProperty("two_fa_enabled", true);
            return ok(new JsonObject(), null);
        }
        if ("disable_2fa".equals(sub) && method.equals("PUT")) {
            if (!passwords.get(uid).equals(str(body, "password"))) return error(400, "Password is invalid");
            user.addProperty("two_fa_enabled", false);
            return ok(user, null);
        }
        if ("update_password".equals(sub) && method.equals("POST")) {
            if (!passwords.get(uid).equals(str(body, "old_password"))) return error(422, "Old password is invalid");
            if (str(body, "new_password") == null || str(body, "new_password").isEmpty()) {
                return error(422, "Password can't be blank");
            }
            passwords.put(uid, str(body, "new_password"));
            if (body.has("clear_tokens") && body.get("clear_tokens").getAsBoolean()) {
                accessTokens.entrySet().removeIf(e -> e.getValue().equals(uid) && !e.getKey().equals(token));
                refreshTokens.entrySet().removeIf(e -> e.getValue().equals(uid) && !e.getKey().equals(pairs.get(token)));
            }
            return ok(user, null);
        }
        if ("ml_data".equals(sub) && method.equals("POST")) {
            add("ml_data", body, uid); // the answer is logged; the API replies with the user
            return ok(user, subscription("user", uid));
        }
        return collection(method, seg.subList(2, seg.size()), query, body, uid, true);
    }

    /** /P, /P/id, /P/id/desired_state, /P/id/activate, /P/id/S (children), /P/id/S/sid. */
    Reply collection(String method, List<String> seg, Map<String, String> query, JsonObject body, String uid,
                     boolean mine) {
        if (seg.isEmpty()) return error(404, "not found");
        String coll = seg.get(0);
        if (seg.size() == 1 && method.equals("GET")) {
            return list(o -> inCollection(o.getKey(), coll)
                    && (!mine && owners.get(o.getKey()) == null || uid.equals(owners.get(o.getKey()))),
                    query, coll, uid);
        }
        if (seg.size() == 1 && method.equals("POST") && mine && coll.equals("hubs") && !"philips".equals(str(body, "device_manufacturer"))) {
            // A hub being set up: it joins the user once the hub itself, online, brings this code
            // (a Hue bridge, which the app links on the LAN, is the user's at once).
            String code = token();
            claims.put(code, obj("owner", uid, "hub", body));
            JsonObject pending = body.deepCopy();
            pending.add("oauth2", obj("code", code));
            return ok(pending, null);
        }
        if (seg.size() == 1 && method.equals("POST") && mine && body.has("impee_id")) {
            // A BlinkUp device, known by the setup token it claimed with this impee id and agent URL.
            JsonObject claim = objects("setup_tokens").stream().filter(t -> str(body, "impee_id").equals(str(t, "impee_id"))
                    && String.valueOf(str(body, "endpoint")).equals(str(t, "agent_url"))).findFirst().orElse(null);
            if (claim == null) return error(404, "no device claimed a setup token with this impee id");
            JsonObject device = claim.getAsJsonObject("device").deepCopy();
            device.add("impee_id", body.get("impee_id"));
            device.add("endpoint", body.get("endpoint"));
            return ok(add(coll, device, uid), null);
        }
        if (seg.size() == 1 && method.equals("POST")) return ok(add(coll, body, uid), null);
        if (seg.size() == 3 && seg.get(2).equals("users") && method.equals("GET") && find(coll, seg.get(1)) != null) {
            // A device's users: its owner, who manages sharing, then those it was shared with.
            JsonObject owner = store.get("users/" + owners.get(find(coll, seg.get(1))));
            Reply r = list(o -> inCollection(o.getKey(), "shares") && seg.get(1).equals(str(o.getValue(), singular(coll) + "_id")),
                    query, "users", uid);
            JsonArray all = new JsonArray();
            if (owner != null) all.add(obj("user_id", str(owner, "object_id"), "email", str(owner, "email"),
                    "permissions", gson.toJsonTree(List.of("read_data", "write_data", "manage_sharing"))));
            all.addAll(r.body.getAsJsonArray("data"));
            r.body.add("data", all);
            return r;
        }
        if (seg.size() == 4 && seg.get(2).equals("users") && find(coll, seg.get(1)) != null
                && (method.equals("POST") || method.equals("DELETE"))) {
            // Sharing a device with a user by email ("shares"), or ending a share (by email or id, "me" for oneself).
            String parent = singular(coll) + "_id";
            String who = seg.get(3).equals("me") ? uid : seg.get(3);
            if (method.equals("DELETE")) {
                store.entrySet().removeIf(e -> e.getKey().startsWith("shares/") && seg.get(1).equals(str(e.getValue(), parent))
                        && (who.equals(str(e.getValue(), "email")) || who.equals(str(e.getValue(), "user_id"))));
                return ok(new JsonObject(), null);
            }
            JsonObject known = userByEmail(who);
            return ok(add("shares", obj(parent, seg.get(1), "email", who, "user_id", known == null ? who : str(known, "object_id"),
                    "permissions", gson.toJsonTree(List.of("read_data", "write_data"))), uid), null);
        }
        if (seg.size() == 3 && !seg.get(2).equals("desired_state") && !seg.get(2).equals("activate")) {
            String parentField = singular(coll) + "_id";
            String child = seg.get(2);
            if (method.equals("GET")) {
                return list(o -> inCollection(o.getKey(), child) && seg.get(1).equals(str(o.getValue(), parentField)),
                        query, child, uid);
            }
            if (method.equals("POST")) {
                JsonObject o = body.deepCopy();
                o.addProperty(parentField, seg.get(1));
                o.addProperty("parent_object_type", singular(coll));
                o.addProperty("parent_object_id", seg.get(1));
                JsonObject added = add(child, o, uid);
                // The user's list of these changed (as when a hub has taken a lock's new key): its channel names it.
                JsonArray refs = new JsonArray();
                refs.add(obj("object_type", str(added, "object_type"), "object_id", str(added, "object_id")));
                pubnub.publish(child + "-" + uid, obj("data", refs));
                // A budget covering now is its device's current_budget, as the API reports it.
                String parent = find(coll, seg.get(1));
                if (child.equals("budgets") && parent != null && added.has("from_time") && added.get("from_time").getAsLong() <= now()
                        && now() < added.get("until_time").getAsLong()) store.get(parent).add("current_budget", added.deepCopy());
                // A deposit moves its bank's balance; a child that its parent also lists (a clock's alarms) joins that list.
                if (child.equals("deposits") && parent != null && added.has("amount")) store.get(parent).addProperty("balance",
                        (store.get(parent).has("balance") ? store.get(parent).get("balance").getAsLong() : 0) + added.get("amount").getAsLong());
                if (parent != null && store.get(parent).has(child) && store.get(parent).get(child).isJsonArray())
                    store.get(parent).getAsJsonArray(child).add(added.deepCopy());
                return ok(added, null);
            }
        }
        if (seg.size() != 2 && seg.size() != 3 && seg.size() != 4) return error(404, "not found");
        String itemColl = seg.size() == 4 ? seg.get(2) : coll;
        String key = find(itemColl, seg.get(seg.size() == 4 ? 3 : 1));
        JsonObject nested = key == null ? nested(itemColl, seg.get(seg.size() == 4 ? 3 : 1), uid) : null;
        if (key == null && nested == null) return error(404, "not found");
        JsonObject o = nested != null ? nested : total(store.get(key));
        Reply reply = ok(o, subscription(str(o, "object_type"), str(o, "object_id")));
        if (seg.size() == 3 && seg.get(2).equals("activate") && method.equals("POST")) {
            activate(o, body.has("desired_state") ? body.getAsJsonObject("desired_state") : null, refs(body));
            return reply;
        }
        if (seg.size() == 3) {
            if (!method.equals("PUT")) return error(405, "method not allowed");
            if (body.has("desired_state") && body.get("desired_state").isJsonObject()) {
                applyDesiredState(o, body.getAsJsonObject("desired_state"));
            }
            return reply;
        }
        switch (method) {
            case "GET":
                return reply;
            case "PUT":
                update(o, body);
                return reply;
            case "DELETE":
                store.remove(key);
                owners.remove(key);
                return reply;
            default:
                return error(405, "method not allowed");
        }
    }

    Reply list(java.util.function.Predicate<Map.Entry<String, JsonObject>> which, Map<String, String> query,
               String coll, String uid) {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonObject> e : store.entrySet()) {
            if (!which.test(e)) continue;
            boolean match = true;
            for (Map.Entry<String, String> q : query.entrySet()) {
                JsonElement v = e.getValue().get(q.getKey());
                if (v != null && !(v.isJsonPrimitive() && v.getAsString().equals(q.getValue()))) match = false;
            }
            if (match) data.add(total(e.getValue()).deepCopy());
            if (match && uid != null) data.get(data.size() - 1).getAsJsonObject().add("subscription",
                    subscription(str(e.getValue(), "object_type"), str(e.getValue(), "object_id")));
        }
        Reply r = ok(data, subscription(coll, uid));
        r.body.getAsJsonObject("pagination").addProperty("count", data.size());
        return r;
    }

    // ---------------------------------------------------------------- behaviour

    Reply grant(JsonObject body) {
        String uid;
        if ("password".equals(str(body, "grant_type"))) {
            JsonObject user = userByEmail(str(body, "email"));
            uid = user == null ? null : str(user, "object_id");
            if (uid == null || !passwords.get(uid).equals(str(body, "password"))) {
                return oauthError("invalid_grant", "The email or password is incorrect");
            }
        } else if ("local_control".equals(str(body, "scope")) && refreshTokens.containsKey(str(body, "refresh_token"))) {
            // A token for one hub's local control; the user's own tokens stay valid.
            String local = token();
            localTokens.put(local, str(body, "local_control_id"));
            return ok(obj("access_token", local, "token_type", "bearer"), null);
        } else if ("authorization_code".equals(str(body, "grant_type")) && claims.containsKey(str(body, "code"))) {
            // The hub claims itself with the code its user's app gave it: it joins that user's hubs.
            JsonObject claim = claims.remove(str(body, "code"));
            uid = str(claim, "owner");
            JsonObject hub = device("hub", str(claim.getAsJsonObject("hub"), "name"), null,
                    obj("connection", true, "pairing_mode", "idle"), "pairing_mode");
            hub.addProperty("upc_code", str(claim.getAsJsonObject("hub"), "upc_code"));
            hub.addProperty("primary_upc_code", str(claim.getAsJsonObject("hub"), "upc_code"));
            JsonArray refs = new JsonArray();
            refs.add(obj("object_type", "hub", "object_id", str(add("hubs", hub, uid), "object_id")));
            pubnub.publish("wink_devices-" + uid, obj("data", refs));
        } else if ("refresh_token".equals(str(body, "grant_type"))) {
            uid = refreshTokens.remove(str(body, "refresh_token"));
            if (uid == null) return oauthError("invalid_grant", "The refresh token is invalid or revoked");
        } else {
            return oauthError("unsupported_grant_type", "grant_type must be password or refresh_token");
        }
        String access = token();
        String refresh = token();
        accessTokens.put(access, uid);
        refreshTokens.put(refresh, uid);
        pairs.put(access, refresh);
        return ok(obj("access_token", access, "refresh_token", refresh, "token_type", "bearer"), null);
    }

    JsonObject signUp(JsonObject body) {
        JsonObject user = obj("email", str(body, "email"), "first_name", str(body, "first_name"),
                "last_name", str(body, "last_name"), "locale", str(body, "locale"), "tos_accepted", false);
        user = add("users", user, null);
        String uid = str(user, "object_id");
        owners.put("users/" + uid, uid);
        passwords.put(uid, str(body, "new_password"));
        return user;
    }

    /** Merges a PUT body into the object; a desired_state is carried out at once, as the hub would. */
    void update(JsonObject o, JsonObject body) {
        String own = str(o, "object_type") + "_id";
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            if (k.equals("desired_state") && e.getValue().isJsonObject()) {
                applyDesiredState(o, e.getValue().getAsJsonObject());
            } else if (!Set.of("nonce", "object_id", "object_type", own, "last_reading", "subscription",
                    "created_at", "password", "oldPassword").contains(k)) {
                o.add(k, e.getValue().deepCopy());
            }
        }
        scheduleMode(o);
        o.addProperty("updated_at", now());
    }

    /**
     * The API decides a robot's mode from what it is sent: one driven by a calendar (a cause with a
     * recurrence) that observes no device in its causes is a schedule, unless the client named a mode.
     */
    static void scheduleMode(JsonObject o) {
        if (!"robot".equals(str(o, "object_type")) || str(o, "automation_mode") != null || !o.has("causes")
                || !o.get("causes").isJsonArray()) return;
        boolean recurrence = false;
        for (JsonElement c : o.getAsJsonArray("causes")) {
            if (!c.isJsonObject()) continue;
            if (str(c.getAsJsonObject(), "observed_object_type") != null) return;
            recurrence |= str(c.getAsJsonObject(), "recurrence") != null;
        }
        if (recurrence) o.addProperty("automation_mode", "schedule");
    }

    /**
     * Reports the wish back in last_reading with its times; a device, having carried it out, drops it
     * from desired_state (nothing is pending), while other objects keep it.
     */
    void applyDesiredState(JsonObject o, JsonObject desired) {
        JsonObject ds = o.has("desired_state") && o.get("desired_state").isJsonObject()
                ? o.getAsJsonObject("desired_state") : new JsonObject();
        JsonObject lr = o.has("last_reading") && o.get("last_reading").isJsonObject()
                ? o.getAsJsonObject("last_reading") : new JsonObject();
        long now = now();
        for (Map.Entry<String, JsonElement> e : desired.entrySet()) {
            String k = e.getKey();
            if (DEVICE_TYPES.contains(str(o, "object_type"))) ds.remove(k);
            else ds.add(k, e.getValue().deepCopy());
            lr.add(k, e.getValue().deepCopy());
            lr.addProperty(k + "_changed_at", now);
            lr.addProperty(k + "_updated_at", now);
            lr.addProperty("desired_" + k + "_changed_at", now);
            lr.addProperty("desired_" + k + "_updated_at", now);
        }
        o.add("desired_state", ds);
        o.add("last_reading", lr);
        String hubId = str(o, "object_id");
        if ("hub".equals(str(o, "object_type")) && str(lr, "pairing_mode") != null && !"idle".equals(str(lr, "pairing_mode"))
                && nearHubs.containsKey(hubId)) {
            String uid = owners.get(findByType("hub", hubId));
            for (JsonObject device : nearHubs.remove(hubId)) {
                device.addProperty("hub_id", hubId);
                JsonObject added = add("wink_devices", device, uid);
                // The user's device list changed: its channel names the new object.
                JsonArray refs = new JsonArray();
                refs.add(obj("object_type", str(added, "object_type"), "object_id", str(added, "object_id")));
                pubnub.publish("wink_devices-" + uid, obj("data", refs));
            }
        }
    }

    /**
     * Group, scene or robot activation: each member (groups in turn through their members, a robot
     * through its effects' scenes) gets the given desired state, or else the member's own; objects the
     * app already activated through a local hub are skipped.
     */
    void activate(JsonObject o, JsonObject desired, Set<String> skip) {
        boolean given = desired != null && desired.size() > 0;
        if (given) applyDesiredState(o, desired);
        if (o.has("members") && o.get("members").isJsonArray()) {
            for (JsonElement m : o.getAsJsonArray("members")) {
                JsonObject member = m.getAsJsonObject();
                String key = findByType(str(member, "object_type"), str(member, "object_id"));
                if (key == null || skip.contains(str(member, "object_type") + "/" + str(member, "object_id"))) continue;
                JsonObject state = given ? desired : member.has("desired_state") && member.get("desired_state").isJsonObject()
                        ? member.getAsJsonObject("desired_state") : null;
                JsonObject target = store.get(key);
                if ("group".equals(str(target, "object_type"))) {
                    activate(target, state, skip);
                } else if (state != null) {
                    applyDesiredState(target, state);
                    changed(target, null); // the member reports its new state on its own channel
                }
            }
        }
        if (o.has("effects") && o.get("effects").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("effects")) {
                JsonObject effect = e.getAsJsonObject();
                String sceneKey = str(effect, "scene_id") == null ? null : findByType("scene", str(effect, "scene_id"));
                JsonObject scene = sceneKey != null ? store.get(sceneKey)
                        : effect.has("scene") && effect.get("scene").isJsonObject() ? effect.getAsJsonObject("scene") : null;
                if (scene != null) activate(scene, given ? desired : null, skip);
            }
        }
        o.addProperty("last_activated_at", now());
    }

    // ---------------------------------------------------------------- helpers

    /** Robots are answered with each effect's scene, as stored under its scene_id, filled in (copies; the store keeps the id). */
    JsonElement withScenes(JsonElement data) {
        if (data.isJsonArray()) {
            JsonArray all = new JsonArray();
            data.getAsJsonArray().forEach(e -> all.add(withScenes(e)));
            return all;
        }
        if (!data.isJsonObject() || !"robot".equals(str(data.getAsJsonObject(), "object_type"))
                || !data.getAsJsonObject().has("effects") || !data.getAsJsonObject().get("effects").isJsonArray()) return data;
        JsonObject robot = data.getAsJsonObject().deepCopy();
        for (JsonElement e : robot.getAsJsonArray("effects")) {
            String key = e.isJsonObject() ? findByType("scene", str(e.getAsJsonObject(), "scene_id")) : null;
            if (key != null) e.getAsJsonObject().add("scene", store.get(key).deepCopy());
        }
        return robot;
    }

    Set<String> refs(JsonObject body) {
        Set<String> refs = new HashSet<>();
        if (body.has("locally_activated_objects") && body.get("locally_activated_objects").isJsonArray()) {
            for (JsonElement r : body.getAsJsonArray("locally_activated_objects")) {
                refs.add(str(r.getAsJsonObject(), "object_type") + "/" + str(r.getAsJsonObject(), "object_id"));
            }
        }
        return refs;
    }

    boolean inCollection(String key, String coll) {
        if (coll.equals("wink_devices")) return DEVICE_TYPES.contains(str(store.get(key), "object_type"));
        return key.startsWith(coll + "/");
    }

    /** The key of an item by id, or of the one whose *identifier field holds it (mobiles by ANDROID_ID). */
    String find(String coll, String id) {
        if (store.containsKey(coll + "/" + id)) return coll + "/" + id;
        for (Map.Entry<String, JsonObject> e : store.entrySet()) {
            if (!e.getKey().startsWith(coll + "/")) continue;
            for (Map.Entry<String, JsonElement> f : e.getValue().entrySet()) {
                if (f.getKey().endsWith("identifier") && f.getValue().isJsonPrimitive()
                        && f.getValue().getAsString().equals(id)) return e.getKey();
            }
        }
        return null;
    }

    /** An object kept inside a list of one of the user's objects (a power strip's outlets), by its own *_id. */
    JsonObject nested(String coll, String id, String uid) {
        for (Map.Entry<String, JsonObject> parent : store.entrySet()) {
            if (!uid.equals(owners.get(parent.getKey()))) continue;
            for (Map.Entry<String, JsonElement> f : parent.getValue().entrySet()) {
                if (!f.getValue().isJsonArray()) continue;
                for (JsonElement e : f.getValue().getAsJsonArray()) {
                    if (e.isJsonObject() && id.equals(str(e.getAsJsonObject(), singular(coll) + "_id"))) return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    String findByType(String type, String id) {
        for (Map.Entry<String, JsonObject> e : store.entrySet()) {
            if (type != null && type.equals(str(e.getValue(), "object_type")) && id != null
                    && id.equals(str(e.getValue(), "object_id"))) return e.getKey();
        }
        return null;
    }

    JsonObject userByEmail(String email) {
        for (Map.Entry<String, JsonObject> e : store.entrySet()) {
            if (e.getKey().startsWith("users/") && email != null && email.equalsIgnoreCase(str(e.getValue(), "email"))) {
                return e.getValue();
            }
        }
        return null;
    }

    JsonObject device(String type, String name, String hubId, JsonObject reading, String... writable) {
        JsonArray fields = new JsonArray();
        for (Map.Entry<String, JsonElement> e : reading.entrySet()) {
            JsonElement v = e.getValue();
            String kind = !v.isJsonPrimitive() ? "selection" : v.getAsJsonPrimitive().isBoolean() ? "boolean"
                    : v.getAsJsonPrimitive().isNumber() ? "float" : "string";
            JsonObject field = obj("field", e.getKey(), "type", kind,
                    "mutability", Arrays.asList(writable).contains(e.getKey()) ? "read-write" : "read-only");
            if (reading.has(e.getKey() + "s_allowed")) field.add("choices", reading.get(e.getKey() + "s_allowed")); // e.g. modes_allowed
            fields.add(field);
        }
        long now = now();
        JsonObject lr = reading.deepCopy();
        reading.keySet().forEach(k -> {
            lr.addProperty(k + "_changed_at", now);
            lr.addProperty(k + "_updated_at", now);
        });
        JsonObject d = obj("object_type", type, "name", name, "hub_id", hubId, "last_reading", lr,
                "desired_state", new JsonObject(), "capabilities", obj("fields", fields));
        if (hubId == null) d.remove("hub_id");
        else d.addProperty("local_id", String.valueOf(nextId - Integer.parseInt(hubId))); // the hub's own number for it
        return d;
    }

    static String plural(String type) {
        return PLURALS.getOrDefault(type, type + "s");
    }

    static String singular(String coll) {
        if (coll.endsWith("ies")) return coll.substring(0, coll.length() - 3) + "y";
        if (coll.endsWith("ches") || coll.endsWith("shes")) return coll.substring(0, coll.length() - 2);
        return coll.endsWith("s") ? coll.substring(0, coll.length() - 1) : coll;
    }

    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || !v.isJsonPrimitive() ? null : v.getAsString();
    }

    /** A form-encoded body (a=1&b=2) as a JSON object of strings. */
    static JsonObject form(String raw) {
        JsonObject o = new JsonObject();
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) o.addProperty(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return o;
    }

    JsonObject subscription(String type, String id) {
        return obj("pubnub", obj("channel", type + "-" + id, "subscribe_key", subscribeKey, "origin", pubnub.origin()));
    }

    Reply ok(JsonElement data, JsonObject subscription) {
        JsonObject body = obj("data", data == null ? JsonNull.INSTANCE : data, "errors", new JsonArray(),
                "pagination", new JsonObject());
        if (subscription != null) body.add("subscription", subscription);
        return new Reply(200, body);
    }

    Reply error(int status, String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        return new Reply(status, obj("data", JsonNull.INSTANCE, "errors", errors, "pagination", new JsonObject()));
    }

    /** OAuth errors are 400s; the app looks for "invalid_grant" in the body of a failed refresh. */
    Reply oauthError(String code, String description) {
        Reply r = error(400, code);
        r.body.addProperty("error", code);
        r.body.addProperty("error_description", description);
        return r;
    }

    String token() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- proxy and TLS

    /** A self-signed certificate for HOSTS (keytool), and a trust store holding it. */
    void makeCertificate(Path dir) throws Exception {
        Path keys = dir.resolve("server.p12");
        StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
        for (String h : HOSTS) san.append(",dns:").append(h);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-keystore", keys.toString(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys.toFile())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        keyManagers = kmf.getKeyManagers();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("api-stand-in", ks.getCertificate("api"));
        trustStore = dir.resolve("truststore.p12");
        try (OutputStream os = new FileOutputStream(trustStore.toFile())) {
            trust.store(os, STORE_PASSWORD.toCharArray());
        }
        for (Path f : new Path[]{keys, trustStore, dir}) f.toFile().deleteOnExit();
    }

    void acceptLoop() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread t = new Thread(() -> tunnel(client), "api-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Plain requests (absolute URIs) go straight to the API; CONNECT gets TLS, then the same. */
    void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String line = readLine(in);
            Socket from = client;
            byte[] pending = (line + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
            // Other hosts on this machine (the LAN hub stand-in) are passed through, as a proxy does.
            String target = line.split(" ")[1].replaceFirst("^[a-z]+://", "").replaceFirst("/.*", "");
            boolean through = target.matches("(127\\.0\\.0\\.1|localhost):\\d+");
            if (line.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) {
                    // skip the CONNECT headers
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                pending = new byte[0];
            }
            if (line.startsWith("CONNECT ") && !through) {
                // Made per tunnel from the provider in front at the time: the JDK's, or Conscrypt
                // once Robolectric has put it first (the JDK's would then fail the handshake).
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers, null, null);
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, "localhost", port(), true);
                ssl.setUseClientMode(false);
                from = ssl;
                pending = new byte[0];
            }
            int to = through ? Integer.parseInt(target.replaceFirst(".*:", "")) : line.startsWith("CONNECT " + PUBNUB_HOST + ":") ? pubnub.http.getAddress().getPort() : http.getAddress().getPort();
            Socket api = new Socket(InetAddress.getLoopbackAddress(), to);
            api.getOutputStream().write(pending);
            Socket source = from;
            Thread back = new Thread(() -> pump(api, source), "api-stand-in-pump");
            back.setDaemon(true);
            back.start();
            pump(source, api);
        } catch (IOException | GeneralSecurityException e) {
            close(client);
        }
    }

    static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "api-stand-in-http");
            t.setDaemon(true);
            return t;
        };
    }
}
