/*
 * Stand-in for the two services the app talks to, so that runs and tests never leave this machine:
 * the app's backend (a game's server: players, fixtures, predictions, leaderboards, comments,
 * news, the config version and push registrations, under /api/) and the few Graph calls the app
 * makes to Facebook (a sign-in service: me, me/friends, {fbid}?fields=cover and {fbid}/picture,
 * under /graph/). Plain HTTP on 127.0.0.1 at a port chosen at start; the state is kept in memory,
 * seeded from /standin/seed.json. There is no scoring engine: points are what the seed gives.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Serves every request through one handler that holds the class lock. Picture paths go to a fixed
 * 8x8 PNG, other graph/ paths to the Graph imitation, and the rest to the backend imitation. All
 * of them read and change one in-memory JSON state. startOnce sets base, state and the picture
 * bytes only after start has opened the server.
 */
public class StandInServer {

    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static int port;
    private static String base;
    private static JsonObject state;
    private static byte[] png;

    /** Starts the server once per JVM, points the app's two base-URL settings at it and returns the app base. */
    public static synchronized String startOnce() {
        if (base == null) {
            start();
            base = "http://127.0.0.1:" + port + "/";
            System.setProperty("prediction.app_base_url", base);
            System.setProperty("prediction.fb_base_url", base + "graph/");
            state = seed();
            png = picture();
        }
        return base;
    }

    /** Brings the server back on the same port after stop(), keeping its state. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        port = server.getAddress().getPort();
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    /**
     * Takes the server down, so that the app sees no network answer. The lock is not held while the
     * server stops, as stopping waits for a request that may be waiting for the lock.
     */
    public static void stop() {
        HttpServer running;
        synchronized (StandInServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** The live state (players, facebook, fixtures, predictions, comments, news, config, registrations). */
    public static synchronized JsonObject state() {
        return state;
    }

    private static JsonObject seed() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // "{base}" in the seed is this server's address; a date "+N HH:mm:ss" is N days from today, "now" is now.
        seed = JsonParser.parseString(seed.toString().replace("{base}", base)).getAsJsonObject();
        for (String list : new String[] {"fixtures", "predictions", "news"}) {
            for (JsonElement e : seed.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                String d = o.get("date").getAsString();
                if (d.equals("now")) {
                    o.addProperty("date", DATE.format(new Date()));
                } else if (d.startsWith("+") || d.startsWith("-")) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, Integer.parseInt(d.substring(0, d.indexOf(' '))));
                    o.addProperty("date", DATE.format(c.getTime()).substring(0, 11) + d.substring(d.indexOf(' ') + 1));
                }
            }
        }
        return seed;
    }

    private static byte[] picture() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, 0x2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json";
        int code = 200;
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // Picture requests get the PNG with status 200 whatever type argument they carry,
            // whereas Graph answers {id}/picture with a redirect to the image unless
            // redirect=false is given.
            if (path.startsWith("img/") || path.matches("graph/[^/]+/picture")) {
                body = png;
                type = "image/png";
            } else {
                JsonElement answer = path.startsWith("graph/") ? graph(path.substring(6), p) : api(path, p);
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException f) {
            code = f instanceof Fail ? ((Fail) f).code : 500;
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(f.getMessage()));
            // The Graph error built here carries only a message, with the status from Fail or 500.
            // Graph's own error object also has type and code fields, such as OAuthException with
            // code 190 for a bad access token.
            if (path.startsWith("graph/")) {
                JsonObject wrap = new JsonObject();
                wrap.add("error", error);
                error = wrap;
            } else {
                error.addProperty("status", "error");
            }
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonElement api(String path, Map<String, String> p) {
        switch (path) {
            case "api/user_save": {
                JsonObject player = find("players", "fb_id", need(p, "fb_id"));
                if (player == null) {
                    player = new JsonObject();
                    player.addProperty("id", nextId("players"));
                    player.addProperty("fb_id", p.get("fb_id"));
                    player.addProperty("coins", "10");
                    player.addProperty("points", "0");
                    list("players").add(player);
                }
                for (String k : new String[] {"fb_token", "first_name", "last_name", "email"}) {
                    if (p.get(k) != null) player.addProperty(k, p.get(k));
                }
                return user(player);
            }
            case "api/user_get":
                return user(player(p.get("user_id")));
            case "api/fixture": {
                boolean finished = "finished".equals(p.get("status"));
                JsonArray out = new JsonArray();
                for (JsonElement e : list("fixtures")) {
                    JsonObject f = e.getAsJsonObject();
                    if (finished != str(f, "status").equals("finish")) continue;
                    JsonObject o = f.deepCopy();
                    JsonObject own = prediction(p.get("user_id"), str(f, "id"));
                    if (own != null) for (String k : new String[] {"team1_goal", "team2_goal", "coins", "points"}) {
                        if (own.has(k)) o.add(k, own.get(k));
                    }
                    out.add(o);
                }
                return wrap("fixture", out);
            }
            case "api/comments_get": {
                JsonArray comments = new JsonArray();
                for (JsonElement e : list("comments")) {
                    if (str(e.getAsJsonObject(), "match_id").equals(p.get("match_id"))) {
                        JsonObject c = new JsonObject();
                        c.add("comment", e.getAsJsonObject().get("comment"));
                        comments.add(c);
                    }
                }
                JsonObject out = wrap("comments", comments);
                JsonObject own = prediction(p.get("user_id"), p.get("match_id"));
                if (own != null) out.add("prediction", predictionView(own));
                return out;
            }
            case "api/predictions_save":
                return save(p);
            case "api/predictions_get": {
                JsonArray out = new JsonArray();
                for (JsonObject pr : newestFirst()) {
                    if (str(pr, "user_id").equals(p.get("user_id"))
                            && (p.get("match_id") == null || str(pr, "match_id").equals(p.get("match_id")))) {
                        out.add(predictionView(pr));
                    }
                }
                return wrap("predictions", out);
            }
            case "api/predictions_get_recent": {
                JsonArray out = new JsonArray();
                for (JsonObject pr : newestFirst()) {
                    JsonObject o = predictionView(pr);
                    JsonObject player = find("players", "id", str(pr, "user_id"));
                    for (String k : new String[] {"first_name", "last_name", "fb_id"}) {
                        if (player != null && player.has(k)) o.add(k, player.get(k));
                    }
                    o.add("date", pr.get("date"));
                    out.add(o);
                }
                return wrap("predictions", out);
            }
            case "api/leader_board_global":
                return board(list("players"));
            case "api/leader_board_friend": {
                JsonObject me = player(p.get("id"));
                JsonObject account = find("facebook", "id", str(me, "fb_id"));
                JsonArray players = new JsonArray();
                for (JsonElement e : list("players")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o == me || (account != null && account.getAsJsonArray("friends").contains(o.get("fb_id")))) players.add(o);
                }
                return board(players);
            }
            case "api/news_get":
                return wrap("news", list("news"));
            case "api/config_get":
                return state.getAsJsonObject("config");
            case "api/gcm_register": {
                JsonObject r = new JsonObject();
                for (String k : new String[] {"name", "email", "regId", "imei", "user_id"}) {
                    if (p.get(k) != null) r.addProperty(k, p.get(k));
                }
                list("registrations").add(r);
                return status("success", "Registered");
            }
            default:
                throw new Fail(404, "Unknown request: " + path);
        }
    }

    private static JsonElement graph(String path, Map<String, String> p) {
        if (path.equals("me") || path.equals("me/friends")) {
            JsonObject account = find("facebook", "token", p.get("access_token"));
            if (account == null) throw new Fail(400, "Invalid OAuth access token.");
            if (path.equals("me")) {
                JsonObject me = new JsonObject();
                // All five fields come back whatever fields argument is sent, whereas Graph
                // returns only id and name for me unless the request names more fields.
                for (String k : new String[] {"id", "name", "first_name", "last_name", "email"}) me.add(k, account.get(k));
                return me;
            }
            JsonArray data = new JsonArray();
            for (JsonElement id : account.getAsJsonArray("friends")) {
                JsonObject friend = new JsonObject();
                friend.add("name", find("facebook", "id", id.getAsString()).get("name"));
                friend.add("id", id);
                data.add(friend);
            }
            // The whole seeded friend list comes back in one object with no paging. Graph adds
            // paging and a summary, and lists only those friends who also use the app.
            return wrap("data", data);
        }
        JsonObject account = find("facebook", "id", path);
        // An unknown id gives 404 here, whereas Graph answers a request for an unknown object with
        // 400 and error code 100.
        if (account == null) throw new Fail(404, "Unsupported get request.");
        JsonObject source = new JsonObject();
        source.addProperty("id", path + "0");
        source.addProperty("source", base + "graph/" + path + "/picture?type=cover");
        source.addProperty("offset_y", 0);
        JsonObject out = new JsonObject();
        out.addProperty("id", path);
        out.add("cover", source);
        return out;
    }

    /** Stores the player's prediction (one per match) and takes its coins; a previous prediction's coins come back first. */
    private static JsonObject save(Map<String, String> p) {
        JsonObject player = player(p.get("user_id"));
        JsonObject fixture = find("fixtures", "id", need(p, "match_id"));
        if (fixture == null) return status("error", "No such match.");
        if (str(fixture, "status").equals("kickoff") || str(fixture, "status").equals("finish")) {
            return status("error", "Predictions are closed for this match.");
        }
        int coins, goal1, goal2;
        try {
            coins = Integer.parseInt(need(p, "coins"));
            goal1 = Integer.parseInt(need(p, "team1_goal"));
            goal2 = Integer.parseInt(need(p, "team2_goal"));
        } catch (NumberFormatException e) {
            return status("error", "Invalid prediction.");
        }
        JsonObject old = prediction(str(player, "id"), str(fixture, "id"));
        int available = Integer.parseInt(str(player, "coins")) + (old == null ? 0 : Integer.parseInt(str(old, "coins")));
        if (coins < 0 || goal1 < 0 || goal2 < 0) return status("error", "Invalid prediction.");
        if (coins > available) return status("error", "You have only " + available + " coins to apply.");
        if (old != null) list("predictions").remove(old);
        JsonObject pr = new JsonObject();
        pr.addProperty("id", nextId("predictions"));
        pr.addProperty("user_id", str(player, "id"));
        pr.addProperty("match_id", str(fixture, "id"));
        pr.addProperty("team1_goal", String.valueOf(goal1));
        pr.addProperty("team2_goal", String.valueOf(goal2));
        pr.addProperty("coins", String.valueOf(coins));
        pr.addProperty("date", DATE.format(new Date()));
        list("predictions").add(pr);
        player.addProperty("coins", String.valueOf(available - coins));
        JsonObject out = status("success", "Your prediction is saved.");
        out.addProperty("coins", str(player, "coins"));
        return out;
    }

    /** A prediction as the app reads it: its match's fields, with the prediction's id, goals, coins and points. */
    private static JsonObject predictionView(JsonObject pr) {
        JsonObject o = find("fixtures", "id", str(pr, "match_id")).deepCopy();
        for (String k : new String[] {"id", "match_id", "team1_goal", "team2_goal", "coins", "points"}) {
            if (pr.has(k)) o.add(k, pr.get(k));
        }
        return o;
    }

    private static JsonObject board(JsonArray players) {
        List<JsonObject> ranked = ranked(players);
        JsonArray out = new JsonArray();
        for (JsonObject o : ranked) {
            JsonObject row = new JsonObject();
            for (String k : new String[] {"id", "fb_id", "first_name", "last_name", "points"}) row.add(k, o.get(k));
            row.addProperty("rank", String.valueOf(ranked.indexOf(o) + 1));
            out.add(row);
        }
        return wrap("friends", out);
    }

    private static List<JsonObject> ranked(JsonArray players) {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement e : players) ranked.add(e.getAsJsonObject());
        ranked.sort((a, b) -> Integer.parseInt(str(b, "points")) - Integer.parseInt(str(a, "points")));
        return ranked;
    }

    private static JsonObject user(JsonObject player) {
        JsonObject o = player.deepCopy();
        o.addProperty("rank", String.valueOf(ranked(list("players")).indexOf(player) + 1));
        return o;
    }

    private static JsonObject player(String id) {
        JsonObject player = find("players", "id", id);
        if (player == null) throw new Fail(404, "No such user.");
        return player;
    }

    private static JsonObject prediction(String userId, String matchId) {
        for (JsonElement e : list("predictions")) {
            JsonObject pr = e.getAsJsonObject();
            if (str(pr, "user_id").equals(userId) && str(pr, "match_id").equals(matchId)) return pr;
        }
        return null;
    }

    private static List<JsonObject> newestFirst() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("predictions")) out.add(e.getAsJsonObject());
        out.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return out;
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String nextId(String list) {
        int max = 0;
        for (JsonElement e : list(list)) max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        return String.valueOf(max + 1);
    }

    private static JsonArray list(String name) {
        return state.getAsJsonArray(name);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static String need(Map<String, String> p, String key) {
        if (p.get(key) == null) throw new Fail(400, "Missing " + key + ".");
        return p.get(key);
    }

    private static Map<String, String> params(String text) {
        Map<String, String> p = new HashMap<>();
        if (text == null || text.isEmpty()) return p;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
