// Stand-in for the device configuration server the app fetches its scale list from (it can't be
// had here): a tiny HTTP server on this machine's loopback that answers
// GET /openApi/device/config/<appId> with {"code":200,"msg":"<device configuration JSON>"}.
package com.dornenex.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DeviceConfigServer {
    private final HttpServer server;

    public DeviceConfigServer(String deviceConfigJson) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/openApi/device/config/", exchange -> {
            String appId = exchange.getRequestURI().getPath().substring("/openApi/device/config/".length());
            boolean found = exchange.getRequestMethod().equals("GET") && !appId.isEmpty();
            byte[] body = (found ? "{\"code\":200,\"msg\":" + JSONObject.quote(deviceConfigJson) + "}"
                    : "{\"code\":404,\"msg\":\"\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The server's address, "http://127.0.0.1:port/", for the app's "server_url" setting.
     */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }
}
