/*
 * STAND-IN for the statistics server that MeritAction reports to, which can't be had here.
 * JDK only. Start it with:  java stubs/StatsServer.java 8089 <gameKey>
 * It listens on 127.0.0.1 at /event, takes the form that EventSubmitter posts, checks its sign
 * (MD5 of game_name, uuid, event_name, time and the game key) and its event_name, keeps and prints
 * each event that it accepts and answers {"code":0,"msg":"ok"}; it refuses anything else with 400.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatsServer {

    private static final List<Map<String, String>> events = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String gameKey = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/event", exchange -> handle(exchange, gameKey));
        server.start();
        System.out.println("statistics stand-in listening on http://127.0.0.1:" + port + "/event");
    }

    private static void handle(HttpExchange exchange, String gameKey) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String error = null;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            String eventName = form.get("event_name");
            if (eventName == null || eventName.isEmpty()) {
                error = "no event_name";
            } else if (!md5(form.get("game_name") + form.get("uuid") + eventName + form.get("time") + gameKey).equals(form.get("sign"))) {
                error = "bad sign";
            }
        } catch (Exception e) {
            error = "bad request: " + e.getMessage();
        }
        String answer;
        if (error == null) {
            synchronized (events) {
                events.add(form);
                System.out.println("event " + events.size() + ": " + form);
            }
            answer = "{\"code\":0,\"msg\":\"ok\"}";
        } else {
            System.out.println("refused (" + error + "): " + form);
            answer = "{\"code\":1,\"msg\":\"" + error + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(error == null ? 200 : 400, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
