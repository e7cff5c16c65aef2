package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the set-top boxes of the legacy accounts (app.norvator.tv.online's "watch on TV", remote and smart-card
 * PIN). When the phone announces its web server (announce.aspx: url, cook, serial), the box with that serial long-polls
 * it as the phone's StbCommunicationService expects: GET {url}{cook}/q?z=n answers [z, null, event]; the box handles
 * the event (keyPress: records the key; playVideoById / playReplay / playRecording: plays it) and answers
 * POST {url}{cook}/r?z=n with {"zn": event's zn} — or, on a box with a smart-card PIN (device "pin" in accounts.json),
 * {"zn", "error": {"message": "pin required"}} while the request carries no PIN, "incorrect pin" for a wrong one.
 * localplay.aspx makes the box play a live channel. The box stops polling when the phone's server goes away or on
 * /test/reset.aspx. Test-only control (POST): /test/stb.aspx?serial= (the box: connected = it polls the phone, the keys
 * received, what it plays, how often it asked the PIN),
 * /test/stbadd.aspx?login=&serial=&name= (the operator adds a box to the account: its user generation changes).
 */
final class LegacyStb {

    /** One box: what it received and plays. */
    private static final class Box {
        final String serial;
        volatile String url, cook;
        volatile boolean polling, reached;
        final List<Integer> keys = new ArrayList<>();
        JsonObject playing;
        int pinPrompts;
        Thread poller;

        Box(String serial) {
            this.serial = serial;
        }
    }

    private final Map<String, Box> boxes = new LinkedHashMap<>();

    private synchronized Box box(String serial) {
        return boxes.computeIfAbsent(serial, Box::new);
    }

    /** announce.aspx: the phone's server for the box; the box starts polling it. */
    void announce(LegacyData.Device device, String url, String cook) {
        Box b = box(device.id);
        synchronized (b) {
            b.url = url.endsWith("/") ? url : url + "/";
            b.cook = cook;
            if (b.poller == null || !b.poller.isAlive()) {
                b.polling = true;
                b.poller = new Thread(() -> poll(b, device.pin), "set-top box " + device.id);
                b.poller.setDaemon(true);
                b.poller.start();
            }
        }
    }

    /** localplay.aspx: the box tunes to a live channel. */
    void playLive(String serial, long sid) {
        Box b = box(serial);
        synchronized (b) {
            b.playing = new JsonObject();
            b.playing.addProperty("evt", "live");
            b.playing.addProperty("stationId", String.valueOf(sid));
        }
    }

    /** Stops every box; they forget what they received. */
    synchronized void reset() {
        for (Box b : boxes.values()) {
            b.polling = false;
        }
        boxes.clear();
    }

    Object control(LegacyData data, String name, Map<String, String> q) {
        switch (name) {
            case "stb.aspx": {
                Box b = box(String.valueOf(q.get("serial")));
                synchronized (b) {
                    JsonObject o = new JsonObject();
                    o.addProperty("serial", b.serial);
                    o.addProperty("connected", b.polling && b.reached);
                    JsonArray keys = new JsonArray();
                    b.keys.forEach(keys::add);
                    o.add("keys", keys);
                    o.add("playing", b.playing);
                    o.addProperty("pinPrompts", b.pinPrompts);
                    return o;
                }
            }
            case "stbadd.aspx": {
                LegacyData.Account a = data.accounts.get(String.valueOf(q.get("login")));
                if (a == null || q.get("serial") == null) return null;
                LegacyData.Device d = new LegacyData.Device();
                d.id = q.get("serial");
                d.name = q.getOrDefault("name", d.id);
                d.type = "stb";
                a.devices.add(d);
                a.ug++;
                return "ok";
            }
            default:
                return null;
        }
    }

    /** The box's long poll of the phone; a few refused connections in a row mean the phone's server is gone. */
    private void poll(Box b, String pin) {
        int z = 1, failures = 0;
        while (b.polling && failures < 10) {
            try {
                JsonElement answer = JsonParser.parseString(http("GET", b.url + b.cook + "/q?z=" + z, null));
                failures = 0;
                b.reached = true;
                if (answer.isJsonArray() && answer.getAsJsonArray().size() > 2 && answer.getAsJsonArray().get(2).isJsonObject()) {
                    JsonObject reply = handle(b, answer.getAsJsonArray().get(2).getAsJsonObject(), pin);
                    if (reply != null) {
                        http("POST", b.url + b.cook + "/r?z=" + z, reply.toString());
                    }
                }
                z++;
            } catch (IOException | RuntimeException e) {
                failures++;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
        b.polling = false;
    }

    /** One event from the phone; the reply to post back, or null. */
    private JsonObject handle(Box b, JsonObject event, String pin) {
        String evt = event.has("evt") ? event.get("evt").getAsString() : "";
        JsonObject reply = new JsonObject();
        reply.addProperty("zn", event.has("zn") ? event.get("zn").getAsInt() : -1);
        synchronized (b) {
            switch (evt) {
                case "keyPress":
                    b.keys.add(event.get("keyCode").getAsInt());
                    return reply;
                case "playVideoById":
                case "playReplay":
                case "playRecording": {
                    String given = event.has("externalPin") ? event.get("externalPin").getAsString() : "";
                    if (pin != null && !pin.equals(given)) {
                        b.pinPrompts++;
                        JsonObject error = new JsonObject();
                        error.addProperty("message", given.isEmpty() ? "pin required" : "incorrect pin");
                        reply.add("error", error);
                        return reply;
                    }
                    JsonObject playing = event.deepCopy();
                    playing.remove("zn");
                    playing.remove("externalPin");
                    playing.remove("externalPinCheck");
                    b.playing = playing;
                    return reply;
                }
                default:
                    return null;
            }
        }
    }

    private static String http(String method, String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(15000);
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
