/*
 * Stand-in for the plusbox device that core.external.plusbox.Connection commissions at its fixed
 * address (no such device here). A plain HTTP server on loopback with the device's Wi-Fi
 * commissioning service: GET /services/wifiCommissioning/networks lists the networks it "sees" as
 * XML; POST of a network entry chooses one of them with its passphrase; POST .../apt stores the
 * access token, only once a network is chosen. Every call needs basic auth with the device's
 * password. Connection reaches it through the plusbox.url property that url() names.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlusboxServer {
    static final String PATH = "/services/wifiCommissioning/";
    final String password;
    final Map<String, String> visible = new LinkedHashMap<>(); // ssid -> security mode
    public volatile String ssid, passphrase, apt;
    HttpServer http;

    PlusboxServer(String password) {
        this.password = password;
    }

    /** Starts a device with this password that sees the given networks (ssid, security, ...). */
    public static PlusboxServer start(String password, String... networks) throws IOException {
        PlusboxServer s = new PlusboxServer(password);
        for (int i = 0; i + 1 < networks.length; i += 2) s.visible.put(networks[i], networks[i + 1]);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(("battlecat:" + password).getBytes(StandardCharsets.UTF_8));
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String out = "";
        if (!expected.equals(auth)) {
            status = 401;
        } else if (path.equals(PATH + "networks") && ex.getRequestMethod().equals("GET")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><commissioningNetworksAvailableUriType>");
            visible.forEach((n, mode) -> xml.append("<networks><ssid><![CDATA[").append(n).append("]]></ssid><securityMode>")
                    .append(mode).append("</securityMode></networks>"));
            out = xml.append("</commissioningNetworksAvailableUriType>").toString();
        } else if (path.equals(PATH + "networks") && ex.getRequestMethod().equals("POST")) {
            String n = cdata(body, "ssid");
            if (n == null || !visible.containsKey(n)) {
                status = 404;
            } else {
                ssid = n;
                passphrase = cdata(body, "passphrase");
            }
        } else if (path.equals(PATH + "apt") && ex.getRequestMethod().equals("POST")) {
            if (ssid == null) status = 409;
            else apt = cdata(body, "apt");
        } else {
            status = 404;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static String cdata(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "><!\\[CDATA\\[(.*?)]]></" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
