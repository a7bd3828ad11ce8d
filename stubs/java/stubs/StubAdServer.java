package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server (the real one can't be had here), on 127.0.0.1. It answers "get" with
 * the reply for the asked type from a JSON file {"video": reply, "rewarded_video": reply}, read at
 * each request, answers every other event {}, and prints one line per event it receives.
 */
public class StubAdServer {
    private final HttpServer server;
    private final List<String> lines = new ArrayList<String>();

    public StubAdServer(final File replies) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String event = exchange.getRequestURI().getPath().substring(1);
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("[ad server] " + event + " " + body);
                synchronized (lines) {
                    lines.add(event + " " + body);
                }
                String reply = "{}";
                try {
                    if (event.equals("get")) {
                        JSONObject all = new JSONObject(new String(Files.readAllBytes(replies.toPath()), StandardCharsets.UTF_8));
                        reply = all.optString(new JSONObject(body).optString("type"), "{}");
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies of the events received under the name, in order. */
    public List<JSONObject> received(String event) {
        List<JSONObject> bodies = new ArrayList<JSONObject>();
        synchronized (lines) {
            for (String line : lines) {
                if (line.startsWith(event + " ")) {
                    try {
                        bodies.add(new JSONObject(line.substring(event.length() + 1)));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }
}
