// A STAND-IN for the game's server, not the server itself: a plain HTTP server (JDK
// com.sun.net.httpserver) on 127.0.0.1 with the three .php paths under /aopf1start/,
// the data in memory. user and pwd are taken as they come. The tests start it; the
// JVM's proxy settings (http.proxyHost, http.proxyPort) send the app's URLs to it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    // iuid -> {name, best time or null}, in the order the IUIDs were first seen
    final Map<String, String[]> users = new LinkedHashMap<>();
    public final HttpServer http;

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/aopf1start/", this::handle);
        http.start();
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        String page = exchange.getRequestURI().getPath().replace("/aopf1start/", "");
        String answer;
        try {
            answer = answer(page, query);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String page, Map<String, String> query) throws JSONException {
        switch (page) {
            case "aop_file_user.php": {
                String[] user = users.computeIfAbsent(query.get("iuid"), iuid -> new String[] {"", null});
                return new JSONObject().put("name", user[0])
                        .put("best", user[1] == null ? JSONObject.NULL : user[1]).toString();
            }
            case "aop_update_time.php":
                users.put(query.get("iuid"), new String[] {query.get("name"), query.get("reactime")});
                return "ok";
            case "aop_get_times.php": {
                JSONArray times = new JSONArray();
                int id = 0;
                for (Map.Entry<String, String[]> user : users.entrySet()) {
                    id++;
                    if (user.getValue()[1] != null) {
                        times.put(new JSONObject().put("id", String.valueOf(id)).put("name", user.getValue()[0])
                                .put("iuid", user.getKey()).put("besttime", user.getValue()[1]));
                    }
                }
                return times.toString();
            }
            default:
                return null;
        }
    }
}
