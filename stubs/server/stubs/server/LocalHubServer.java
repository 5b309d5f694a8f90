/*
 * Stand-in for a hub on the user's LAN that the app controls locally (api.LocalWinkHub, found by
 * api.local.GatewayResolver over SSDP); no such device here. It answers, on loopback only: an SSDP
 * M-SEARCH (UDP, the port the app's ssdp.address/ssdp.port properties name) for its service type
 * with its LOCATION and USN; and the hub's local HTTPS calls, each with a local-control token the
 * cloud (ApiServer) issued for its local_control_id: GET /hubs/me (what it can control), GET
 * /devices, PUT /<type>/<local id> with a desired_state (carried out into last_reading and
 * reported back), PUT /hub_group (one desired_state for a list of local ids) and GET /updates,
 * an event stream of its devices' changes. On start it reports its local_control_id and
 * certificate hash to the cloud for its hub, as a hub does, and takes the hub's devices by their
 * local_id. It serves the API stand-in's certificate. startGateway() makes
 * it a TCP gateway (api.TCPGateway) instead: plain HTTP POST /gwr/gop.php with the form fields cmd
 * (GWRLogin, RoomGetCarousel, DeviceSendCommand) and data (XML), its udn the hub's
 * manufacturer_device_id.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;

public final class LocalHubServer {
    public static final String SERVICE = "urn:wink-com:service:fasterLights:1";
    public static final String GATEWAY = "urn:greenwavereality-com:service:gop:1";
    final ApiServer api;
    final String service;
    final String uuid;
    final String token = UUID.randomUUID().toString();
    final Map<String, JsonObject> devices = new ConcurrentHashMap<>(); // local id -> device
    final List<OutputStream> streams = new CopyOnWriteArrayList<>();
    /** The desired-state commands received, as "PUT /type/localId {desired_state}". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    HttpsServer https;
    HttpServer http;
    DatagramSocket ssdp;

    LocalHubServer(ApiServer api, String service, String uuid, String hubId) {
        this.api = api;
        this.service = service;
        this.uuid = uuid;
        synchronized (api) {
            for (JsonObject d : api.store.values()) {
                if (hubId.equals(ApiServer.str(d, "hub_id")) && ApiServer.str(d, "local_id") != null) {
                    devices.put(ApiServer.str(d, "local_id"), d.deepCopy());
                }
            }
        }
    }

    /** Starts the TCP gateway of the cloud's hub hubId, with the hub's devices. */
    public static LocalHubServer startGateway(ApiServer api, String hubId) throws IOException {
        LocalHubServer s = new LocalHubServer(api, GATEWAY, ApiServer.str(api.object("hubs", hubId), "manufacturer_device_id"), hubId);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 20);
        s.http.createContext("/gwr/gop.php", s::gop);
        s.http.setExecutor(Executors.newCachedThreadPool(ApiServer.daemon()));
        s.http.start();
        s.listen();
        return s;
    }

    /** Starts the LAN hub of the cloud's hub hubId, with the hub's devices. */
    public static LocalHubServer start(ApiServer api, String hubId) throws Exception {
        LocalHubServer s = new LocalHubServer(api, SERVICE, UUID.randomUUID().toString(), hubId);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(api.keyManagers, null, null);
        s.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 20);
        s.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.https.createContext("/", s::handle);
        s.https.setExecutor(Executors.newCachedThreadPool(ApiServer.daemon()));
        s.https.start();
        s.listen();
        byte[] cert = ((X509KeyManager) api.keyManagers[0]).getCertificateChain("api")[0].getEncoded();
        api.report("hubs", hubId, api.obj("local_control_id", s.uuid, "local_control_public_key_hash", hex("SHA-256", cert)));
        return s;
    }

    void listen() throws IOException {
        ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::answerSearches, "local-hub-ssdp");
        t.setDaemon(true);
        t.start();
        Thread k = new Thread(this::keepAlive, "local-hub-keepalive");
        k.setDaemon(true);
        k.start();
    }

    static String hex(String algorithm, byte[] b) {
        StringBuilder h = new StringBuilder();
        try {
            for (byte x : MessageDigest.getInstance(algorithm).digest(b)) h.append(String.format("%02x", x));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return h.toString();
    }

    /** The UDP port that answers SSDP searches. */
    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    public void stop() {
        ssdp.close();
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
    }

    void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH") || !msg.contains("ST: " + service)) continue;
                String location = https != null ? "https://127.0.0.1:" + https.getAddress().getPort()
                        : "http://127.0.0.1:" + http.getAddress().getPort();
                byte[] out = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: " + location
                        + "\r\nST: " + service + "\r\nUSN: uuid:" + uuid + "::" + service
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** An empty line now and then keeps the update streams inside the app's read timeout. */
    void keepAlive() {
        while (!ssdp.isClosed()) {
            send("\n");
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void send(String text) {
        for (OutputStream s : streams) {
            try {
                s.write(text.getBytes(StandardCharsets.UTF_8));
                s.flush();
            } catch (IOException e) {
                streams.remove(s);
            }
        }
    }

    void handle(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] seg = ex.getRequestURI().getPath().replaceFirst("^/", "").split("/");
        String method = ex.getRequestMethod();
        if (auth == null || !api.isLocalToken(auth.replaceFirst("(?i)^bearer ", ""), uuid)) {
            reply(ex, 401, api.obj("errors", "unauthorized"));
        } else if (method.equals("GET") && seg[0].equals("updates")) {
            ex.getResponseHeaders().set("Content-Type", "text/event-stream");
            ex.sendResponseHeaders(200, 0);
            streams.add(ex.getResponseBody());
        } else if (method.equals("GET") && seg[0].equals("hubs")) {
            reply(ex, 200, api.obj("model_name", "wink_hub", "lci_server_version", "1.0",
                    "supported_devices", List.of("light_bulbs", "binary_switches"), "supported_attributes",
                    List.of("powered", "brightness", "hue", "saturation", "color_x", "color_y", "color_temperature", "color_model")));
        } else if (method.equals("GET") && seg[0].equals("devices")) {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            devices.keySet().forEach(id -> list.add(local(id)));
            reply(ex, 200, api.obj("data", list));
        } else if (method.equals("PUT") && seg.length == 2 && devices.containsKey(seg[1])) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            carryOut(seg[0], seg[1], JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("desired_state"));
            reply(ex, 200, api.obj("data", local(seg[1])));
        } else if (method.equals("PUT") && seg[0].equals("hub_group")) { // a group: one state for these devices
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement id : body.getAsJsonArray("local_id_array")) {
                if (devices.containsKey(id.getAsString())) carryOut(seg[0], id.getAsString(), body.getAsJsonObject("desired_state"));
            }
            reply(ex, 200, new JsonObject());
        } else {
            reply(ex, 404, api.obj("errors", "not found"));
        }
    }

    /** The TCP gateway's one call: a form with the operation (cmd) and its XML (data); answers XML. */
    void gop(HttpExchange ex) throws IOException {
        Map<String, String> form = new java.util.HashMap<>();
        for (String p : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String cmd = form.get("cmd");
        String data = String.valueOf(form.get("data"));
        StringBuilder out = new StringBuilder("<gip><version>1</version>");
        if ("GWRLogin".equals(cmd)) {
            String password = hex("SHA-256", hex("MD5", uuid.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            out.append(data.contains("<email>" + uuid + "</email><password>" + password + "</password>")
                    ? "<rc>200</rc><token>" + token + "</token>" : "<rc>401</rc>");
        } else if (!data.contains("<token>" + token + "</token>")) {
            out.append("<rc>401</rc>");
        } else if ("RoomGetCarousel".equals(cmd)) {
            out.append("<rc>200</rc><room>");
            devices.forEach((id, d) -> {
                JsonObject lr = d.getAsJsonObject("last_reading");
                out.append("<device><did>").append(id).append("</did><state>")
                        .append(lr.has("powered") && lr.get("powered").getAsBoolean() ? 1 : 0).append("</state><level>")
                        .append(lr.has("brightness") ? (int) (lr.get("brightness").getAsDouble() * 100) : 0)
                        .append("</level><offline>").append(lr.has("connection") && lr.get("connection").getAsBoolean() ? 0 : 1)
                        .append("</offline></device>");
            });
            out.append("</room>");
        } else if ("DeviceSendCommand".equals(cmd)) {
            Matcher did = Pattern.compile("<did>([^<]*)</did>").matcher(data);
            JsonObject device = did.find() ? devices.get(did.group(1)) : null;
            if (device == null) {
                out.append("<rc>404</rc>");
            } else {
                received.add("DeviceSendCommand " + data.substring(data.indexOf("<did>"), data.indexOf("</gip>")));
                JsonObject desired = new JsonObject();
                Matcher c = Pattern.compile("<cmd><type>(\\w+)</type><value>(\\d+)</value></cmd>").matcher(data);
                while (c.find()) {
                    if (c.group(1).equals("power")) desired.addProperty("powered", c.group(2).equals("1"));
                    if (c.group(1).equals("level")) desired.addProperty("brightness", Integer.parseInt(c.group(2)) / 100.0);
                }
                synchronized (api) {
                    api.applyDesiredState(device, desired);
                }
                out.append("<rc>200</rc>");
            }
        }
        byte[] body = out.append("</gip>").toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Carries out a desired state on a device and reports it on the update streams. */
    void carryOut(String path, String id, JsonObject desired) {
        received.add("PUT /" + path + "/" + id + " " + desired);
        synchronized (api) {
            api.applyDesiredState(devices.get(id), desired);
        }
        send("event: PUT\ndata: " + api.obj("data", local(id)) + "\n\n");
    }

    /** A device as the hub knows it: by its local id. */
    JsonObject local(String id) {
        JsonObject d = devices.get(id).deepCopy();
        for (String k : new String[]{"object_id", "hub_device_id", ApiServer.str(d, "object_type") + "_id"}) {
            d.addProperty(k, id);
        }
        return d;
    }

    static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
