/*
 * Replacement of the conference server, for the tests and the start command. It listens on
 * 127.0.0.1 and serves every path that ApiProd calls under /api (api_server is
 * http://127.0.0.1:8089/api), in ApiProd's wire form: UPPER_CAMEL_CASE keys and dates as
 * yyyy-MM-dd'T'HH:mm:ss. It works on an in-memory copy of stubs/server/seed.json, read relative to
 * the working directory (the project root), and answers any /img/ path with a plain placeholder PNG.
 *
 * Seed: profiles 1 Alice (badge B1001, alice@example.com), 2 Bruno (B1002), 3 Carmen (B1003) and
 * 4 Dana (no badge); badge B9999 (UNKNOWN_BADGE) belongs to no profile. Profile 1 has schedule 1
 * (session 1), a correct entry for challenge 10 and a wrong one for 11, connection 1 to profile 2
 * and earning 1 (achievement 1). Challenges: 10 code "hello42", 11 scan "stk11", 12 auto "auto12",
 * 93 code "dategg". Session 5 (slot 4) is the event. New records get ids from 1000 up.
 */
package com.lorlavan.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves each request while holding the instance's lock, reading and changing the one JSON tree
 * loaded at construction, so changes last only while the process runs. handle sends /img/ paths
 * the PNG drawn once at start. For /api/ paths it strips the prefix and any trailing slash and
 * passes that name to answer, with the decoded query pairs and, for POST, the parsed body. answer
 * serves each name through data, find, select and add, and add stamps the next id and the time
 * before storing. A null answer, as for an unknown name or a lookup with no match, becomes a 404
 * with no body.
 */
public class StubServer implements HttpHandler {

    public static final int PORT = 8089;
    public static final String UNKNOWN_BADGE = "B9999";

    private final JsonObject mData;
    private final byte[] mImage;
    private final HttpServer mServer;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private long mNextId = 1000;

    private StubServer(int port) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, 0x90A4AE);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        mImage = png.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The server's list of one kind, e.g. "schedules", or what POST /addfeedback and POST
     * /registergcm stored under "addfeedback" and "registergcm".
     */
    public synchronized JsonArray data(String kind) {
        if (!mData.has(kind)) {
            mData.add(kind, new JsonArray());
        }
        return mData.getAsJsonArray(kind);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith("/img/")) {
            body = mImage;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else if (path.startsWith("/api/")) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JsonElement posted = "POST".equals(exchange.getRequestMethod())
                    ? JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    : null;
            JsonElement result = answer(path.substring(5).replaceAll("/$", ""), query, posted);
            if (result != null) {
                body = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        }
        // An empty body (404) stands for "none", e.g. no profile with that badge.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private JsonElement answer(String name, Map<String, String> q, JsonElement posted) {
        JsonObject item;
        JsonArray result = new JsonArray();
        switch (name) {
            case "sessions":
            case "speakers":
            case "sponsors":
            case "news":
            case "todos":
            case "slots":
            case "achievements":
            case "challenges":
                return data(name);
            case "huntitems":
                return data("challenges");
            case "registrations":
                return data("profiles");
            case "profile":
                return find("profiles", "BadgeId", q.get("badgeId"));
            case "getorcreateprofilebyemail":
                item = find("profiles", "Email", q.get("email"));
                if (item == null) {
                    item = add("profiles", new JsonObject());
                    item.addProperty("FirstName", q.get("firstname"));
                    item.addProperty("LastName", q.get("lastname"));
                    item.addProperty("GooglePlus", q.get("gplus"));
                    item.addProperty("PhotoUrl", q.get("photourl"));
                    item.addProperty("Email", q.get("email"));
                }
                return item;
            case "linkbadge":
            case "assignbadgeid":
            case "setphotourl":
                item = find("profiles", "Id", q.get("profileId"));
                if (item != null) {
                    if (name.equals("setphotourl")) {
                        item.addProperty("PhotoUrl", q.get("url"));
                    } else {
                        item.addProperty("BadgeId", q.get("badgeId"));
                    }
                    item.addProperty("Updated", mDateFormat.format(new Date()));
                }
                return item;
            case "addschedule":
                item = add("schedules", new JsonObject());
                item.add("SessionId", posted.getAsJsonObject().get("SessionId"));
                item.add("ProfileId", posted.getAsJsonObject().get("ProfileId"));
                return item;
            case "removeschedule":
                item = find("schedules", "Id", q.get("Id"));
                data("schedules").remove(item);
                return item;
            case "schedules":
            case "entries":
                return select(name, "ProfileId", q.get("profileId"));
            case "addentrybycode":
                return addEntry(q.get("profileId"), find("challenges", "Code", q.get("code")), q.get("code"));
            case "addhuntentry":
                item = posted.getAsJsonObject();
                return addEntry(text(item, "ProfileId"), find("challenges", "Id", text(item, "ChallengeId")), text(item, "Code"));
            case "challengesmarked":
                for (JsonElement c : data("challenges")) {
                    item = c.getAsJsonObject().deepCopy();
                    for (JsonElement e : select("entries", "ProfileId", q.get("profileId"))) {
                        if (e.getAsJsonObject().get("Correct").getAsBoolean()
                                && text(e.getAsJsonObject(), "ChallengeId").equals(text(item, "Id"))) {
                            item.addProperty("Completed", true);
                        }
                    }
                    result.add(item);
                }
                return result;
            case "getconnections":
                for (JsonElement c : select("connections", "SelfId", q.get("profileId"))) {
                    item = c.getAsJsonObject().deepCopy();
                    item.add("Friend", find("profiles", "Id", text(item, "FriendId")));
                    result.add(item);
                }
                return result;
            case "addconnectionbybadge":
                JsonObject friend = find("profiles", "BadgeId", q.get("badgeId"));
                if (friend == null) {
                    return null;
                }
                item = add("connections", new JsonObject());
                item.addProperty("SelfId", Long.parseLong(q.get("profileId")));
                item.add("FriendId", friend.get("Id"));
                item = item.deepCopy();
                item.add("Friend", friend);
                return item;
            case "addconnection":
                item = add("connections", new JsonObject());
                item.add("SelfId", posted.getAsJsonObject().get("SelfId"));
                item.add("FriendId", posted.getAsJsonObject().get("FriendId"));
                return find("profiles", "Id", text(item, "FriendId"));
            case "earnings":
                for (JsonElement e : select("earnings", "ProfileId", q.get("profileId"))) {
                    item = e.getAsJsonObject().deepCopy();
                    item.add("Achievement", find("achievements", "Id", text(item, "AchievementId")));
                    result.add(item);
                }
                return result;
            case "addfeedback":
            case "registergcm":
                data(name).add(posted);
                return posted;
        }
        return null;
    }

    /**
     * The entry for that challenge, Correct when the code is the challenge's, is stored; with no
     * challenge it is only answered (not Correct, no ChallengeId).
     */
    private JsonObject addEntry(String profileId, JsonObject challenge, String code) {
        JsonObject entry = new JsonObject();
        if (challenge != null) {
            add("entries", entry).add("ChallengeId", challenge.get("Id"));
        }
        entry.addProperty("ProfileId", Long.parseLong(profileId));
        entry.addProperty("Code", code);
        entry.addProperty("Correct", challenge != null && text(challenge, "Code").equals(code));
        entry.addProperty("Updated", mDateFormat.format(new Date()));
        return entry;
    }

    private JsonObject add(String kind, JsonObject item) {
        item.addProperty("Id", mNextId++);
        item.addProperty("Updated", mDateFormat.format(new Date()));
        data(kind).add(item);
        return item;
    }

    private JsonObject find(String kind, String key, String value) {
        JsonArray found = select(kind, key, value);
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    private JsonArray select(String kind, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data(kind)) {
            if (value != null && value.equals(text(e.getAsJsonObject(), key))) {
                found.add(e);
            }
        }
        return found;
    }

    private static String text(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
