/*
 * Stand-in for the ad server of com.elvovia.ad (an outside service, not available here). It listens on
 * a free loopback port, answers GET /ad?slot=ID with the slot's ad from adserver/slots/ID.json (204, no
 * ad, for an unknown slot) and records every GET /beacon query so a run can read them.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class AdServerStandIn {
    private final HttpServer server;
    private final List<String> beacons = new ArrayList<>();

    private AdServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the stand-in on a free port of 127.0.0.1. */
    public static AdServerStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AdServerStandIn standIn = new AdServerStandIn(server);
        server.createContext("/ad", standIn::serveAd);
        server.createContext("/beacon", standIn::recordBeacon);
        server.start();
        return standIn;
    }

    /** The base URL to give the SDK's setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The queries of the beacons received so far, oldest first. */
    public synchronized List<String> beacons() {
        return new ArrayList<>(beacons);
    }

    public void stop() {
        server.stop(0);
    }

    private void serveAd(HttpExchange exchange) throws IOException {
        String slot = parameter(exchange.getRequestURI().getRawQuery(), "slot");
        byte[] body = null;
        if (slot != null && slot.matches("[A-Za-z0-9_-]+")) {
            try (InputStream in = AdServerStandIn.class.getResourceAsStream("slots/" + slot + ".json")) {
                body = in == null ? null : in.readAllBytes();
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private void recordBeacon(HttpExchange exchange) throws IOException {
        synchronized (this) {
            beacons.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private static String parameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
