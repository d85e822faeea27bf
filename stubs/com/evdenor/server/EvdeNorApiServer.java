/*
 * Stand-in for the EvdeNor API server (the push service commands other machines, so it is not
 * rebuilt). It listens on loopback at the URL of the app's settings file
 * (src/main/assets/evdenor_config.json). Registration and engagement requests are checked for the
 * data file's API key, then recorded and printed. A message center request gets the named center's
 * messages from the data file, or an error status for an unknown center.
 */
package com.evdenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class EvdeNorApiServer {
    private static final String SETTINGS = "src/main/assets/evdenor_config.json";

    /** Each accepted registration and engagement request: its path and form fields */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final JSONObject data;
    private final URI api;

    private EvdeNorApiServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(read(dataFile));
        api = URI.create(new JSONObject(read(SETTINGS)).getString("api_url"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), api.getPort()), 0);
        server.createContext(api.getPath(), this::handle);
    }

    /** Starts the server on the data file, a JSON object with "api_key" and "message_centers" */
    public static EvdeNorApiServer start(String dataFile) throws IOException, JSONException {
        EvdeNorApiServer apiServer = new EvdeNorApiServer(dataFile);
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("EvdeNor API stand-in listening at " + start(args[0]).api);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] route = exchange.getRequestURI().getPath().substring(api.getPath().length()).split("/");
        try {
            if (route[0].equals("register") || route[0].equals("engagement")) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!data.getString("api_key").equals(form.get("api_key"))) {
                    answer(exchange, 401, status("Unknown API key"));
                    return;
                }
                String request = route[0] + " " + form;
                requests.add(request);
                System.out.println("EvdeNor API: " + request);
                answer(exchange, 200, status("ok"));
            } else if (route[0].equals("messagecenter") && route.length == 4) {
                JSONObject centers = data.getJSONObject("message_centers");
                if (!data.getString("api_key").equals(route[1])) {
                    answer(exchange, 401, status("Unknown API key"));
                } else if (centers.has(route[3])) {
                    answer(exchange, 200, new JSONObject().put("messages", centers.getJSONArray(route[3])));
                } else {
                    answer(exchange, 404, status("Unknown message center " + route[3]));
                }
            } else {
                answer(exchange, 404, status("Not found"));
            }
        } catch (JSONException e) {
            answer(exchange, 500, new JSONObject());
        }
    }

    private static JSONObject status(String status) {
        try {
            return new JSONObject().put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
