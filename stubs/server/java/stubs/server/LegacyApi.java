/*
 * Simulates the legacy API in memory from the files LegacyData loads, so accounts, devices,
 * sessions and per-account lists change only inside this process, and test/reset.aspx reloads the
 * files and drops all of it. A client must first pair through challenge.aspx, then log in through
 * login.aspx to get the cookie. Only after that does a call handled by call() answer anything
 * other than 302. Because handle is synchronized, all this shared state is touched by one request
 * at a time.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import stubs.server.LegacyData.Account;
import stubs.server.LegacyData.Airing;
import stubs.server.LegacyData.Channel;
import stubs.server.LegacyData.Deal;
import stubs.server.LegacyData.Device;
import stubs.server.LegacyData.Marker;
import stubs.server.LegacyData.Movie;
import stubs.server.LegacyData.Product;
import stubs.server.LegacyData.Recording;
import stubs.server.LegacyData.Reminder;
import stubs.server.LegacyData.Rental;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static stubs.server.LegacyData.DAY;
import static stubs.server.LegacyData.DELAY_TV;
import static stubs.server.LegacyData.GSON;
import static stubs.server.LegacyData.HOUR;
import static stubs.server.LegacyData.MINUTE;
import static stubs.server.LegacyData.RADIO;
import static stubs.server.LegacyData.RECORDABLE;
import static stubs.server.LegacyData.WEBCAM;
import static stubs.server.LegacyData.covers;

/**
 * The legacy .aspx API of tv.norvator.app and app.norvator.tv.online: idx.aspx hands out the base URL
 * (http://127.0.0.1:18443/tv/iphone/), challenge.aspx pairs a device of an account (device limit, "toomany" list,
 * r=1 to drop another device), login.aspx opens a session kept in the cookie NVSESSION, and the other calls
 * (capi / epg / stream / favourites / reminders / VOD / catch-up / nPVR / markers / ratings …) answer from
 * stubs/server/data/legacy and the state they keep per account. A call without a valid session gets 302, which both
 * clients read as "log in again". Test-only control (POST): /test/paying.aspx?login=&on=true|false (rentals are
 * refused unless the account is paying), /test/param.aspx?name=&value= (server parameter), /test/reset.aspx, /test/statistics.aspx (the statistics
 * bodies received since the reset, each after its path), /test/fail.aspx?code= (every other call answers that status
 * until the reset; 0 ends it).
 */
class LegacyApi {

    static final String COOKIE = "NVSESSION";

    private LegacyData data;
    private final Map<String, String[]> sessions = new HashMap<>();   // cookie -> login, device serial
    private final Map<String, String[]> tooMany = new HashMap<>();    // secret -> login, serial, prettyname, model
    private final Map<String, String> ssoCodes = new HashMap<>(), lcmTokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextPairId = 1;
    private final List<String> statistics = new ArrayList<>();      // bodies received by statistics*.aspx
    private final LegacyStb stb = new LegacyStb();
    private int failing;                                              // a status every call answers (test/fail.aspx), 0: none

    LegacyApi() {
        data = load();
    }

    private static LegacyData load() {
        try {
            return new LegacyData(LegacyData.defaultDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A status other than 200, with its body. */
    private static final class Status extends RuntimeException {
        final int code;
        Status(int code, String body) {
            super(body);
            this.code = code;
        }
    }

    /** One request: query and form parameters, body, time, the base URL handed out, and the session's account. */
    private static final class Req {
        final HttpExchange ex;
        final Map<String, String> q;
        final String body, base;
        final long now = System.currentTimeMillis();
        Account acct;
        Device dev;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            q = form(ex.getRequestURI().getRawQuery());
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            // The base URL always uses http and LegacyTls.PORT, whatever port or scheme the
            // request came in on; only the host name is kept, so every link handed out points back
            // at this server.
            base = "http://" + (host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", "")) + ":" + LegacyTls.PORT + "/tv/iphone/";
        }

        String p(String k) {
            return q.get(k);
        }

        long l(String k, long def) {
            String v = q.get(k);
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        }

        JsonObject json() {
            JsonElement e = JsonParser.parseString(body.isEmpty() ? "{}" : body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** Entry for the servers of LegacyTls (StubServer wraps handle() the same way). */
    void serve(HttpExchange ex) throws IOException {
        try {
            handle(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            StubServer.send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Req r = new Req(ex);
        try {
            if (path.startsWith("/test/")) {
                reply(r, control(r, name));
            } else if (failing != 0) {
                // While a test has set a failure code, every request outside /test/ answers that
                // status with a fixed JSON body, including login, images and playlists.
                throw new Status(failing, "\"failed\"");
            } else if (path.contains("/mmchan/") || path.contains("/img/") || name.equals("dynurl.aspx")) {
                image(r, path, name);
            } else if (path.contains("/media/")) {
                // No media is served: each playlist lists one 10-second segment named after the
                // request, with no video behind it, and only live paths leave out the end tag.
                byte[] m3u8 = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + name.replace(".m3u8", "")
                        + "-0.ts\n" + (path.contains("/live/") ? "" : "#EXT-X-ENDLIST\n")).getBytes(StandardCharsets.UTF_8);
                bytes(r, 200, "application/vnd.apple.mpegurl", m3u8);
            } else if (path.contains("/subs/")) {
                Path srt = data.dir.resolve("subtitles").resolve(name);
                if (!name.matches("[0-9A-Za-z_]+\\.srt") || !Files.exists(srt)) throw new Status(404, "");
                bytes(r, 200, "application/x-subrip", Files.readAllBytes(srt));
            } else if (path.contains("/lcm/")) {
                reply(r, lcmPage(r));
            } else if (path.startsWith("/dm/video/")) {
                Object video = LegacyAvod.video(data, name, r.q, r.base);
                if (video == null) throw new Status(404, "");
                reply(r, video);
            } else if (!name.endsWith(".aspx")) {
                // a file the server does not hold (e.g. the cover of a row without a programme, ".../null")
                throw new Status(404, "");
            } else {
                Object o = publicCall(r, name);
                if (o == null) {
                    if (!session(r)) throw new Status(302, "");
                    o = call(r, name);
                }
                if (o == null) throw new Status(404, "");
                reply(r, o);
            }
        } catch (Status s) {
            if (s.code == 302 && s.getMessage().startsWith("http")) {
                ex.getResponseHeaders().set("Location", s.getMessage());
                ex.sendResponseHeaders(302, -1);
            } else {
                StubServer.send(ex, s.code, s.getMessage().startsWith("<") ? "text/html" : "application/json", s.getMessage());
            }
        }
    }

    private void reply(Req r, Object o) throws IOException {
        String text = o instanceof String ? (String) o : GSON.toJson(o);
        String type = text.startsWith("<") ? "text/html" : text.matches("(?s)[\\[{\"].*") ? "application/json" : "text/plain";
        bytes(r, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void bytes(Req r, int code, String type, byte[] b) throws IOException {
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = "HEAD".equals(r.ex.getRequestMethod());
        r.ex.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
        if (!head && b.length > 0) {
            r.ex.getResponseBody().write(b);
        }
    }

    // ---------------------------------------------------------------------------------------------- no session

    private Object publicCall(Req r, String name) throws IOException {
        switch (name) {
            case "idx.aspx":
                // Any non-empty zs is accepted; its value is not checked against anything.
                if (r.p("zs") == null || r.p("zs").isEmpty()) throw new Status(404, "");
                return r.base;
            case "challenge.aspx":
                return pairing(r);
            case "login.aspx":
                return login(r);
            case "parameters.aspx":
                return data.misc.params;
            case "sso.aspx":
                return sso(r);
            case "zoneid.aspx": {
                String zone = data.misc.zones == null ? null : data.misc.zones.get(String.valueOf(r.p("zoneName")));
                return zone == null ? obj("Succeed", false, "ZoneId", "-1") : obj("Succeed", true, "ZoneId", zone);
            }
            case "statistics.aspx":
            case "statisticsplayer.aspx":
            case "rtstatistics.aspx":
                statistics.add(name + " " + r.body);
                // Statistics bodies are not interpreted, only kept in arrival order for
                // test/statistics.aspx, and the answer is always ok.
                return "\"ok\"";
            case "selfcare.aspx":
                // a web view sends no session cookie: the account's parameters name it (u, one of its devices)
                for (Account a : data.accounts.values()) {
                    // No session or secret is checked here: a u equal to the serial of any device
                    // of any account opens the same fixed page.
                    if (device(a, String.valueOf(r.p("u"))) != null) return LegacySelfCare.page();
                }
                return null;
            case "mobinews.aspx": {
                String lang = String.valueOf(r.p("language")).replace("LANG_", "");
                String html = data.misc.news.get(lang.length() >= 2 ? lang.substring(0, 2) : "en");
                return arr(r.p("zoneName"), html == null ? data.misc.news.get("en") : html);
            }
            default:
                return null;
        }
    }

    private boolean session(Req r) {
        String id = null;
        for (String h : r.ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String part : h.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) id = kv[1];
            }
        }
        String[] s = id == null ? null : sessions.get(id);
        r.acct = s == null ? null : data.accounts.get(s[0]);
        r.dev = r.acct == null ? null : device(r.acct, s[1]);
        return r.dev != null;
    }

    private static Device device(Account a, String serial) {
        for (Device d : a.devices) {
            if (d.id.equals(serial)) return d;
        }
        return null;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return LegacyData.hex(b);
    }

    /** challenge.aspx: login + md5(password), a pairing code, an SSO code or the anonymous demo; r=1 drops another device. */
    private Object pairing(Req r) {
        JsonObject b = r.json();
        String serial = str(b, "serial");
        if (serial == null) return obj("error", "badrequest");
        if ("1".equals(r.p("r"))) {
            String[] pending = tooMany.get(String.valueOf(str(b, "secret")));
            Account a = pending == null ? null : data.accounts.get(pending[0]);
            if (a == null || !pending[1].equals(serial)) return obj("error", "badsecret");
            Device old = device(a, String.valueOf(str(b, "oldserial")));
            if (old == null || old.id.equals(serial)) return obj("error", "baddevice");
            tooMany.remove(str(b, "secret"));
            a.devices.remove(old);
            a.ug++;
            return pair(a, serial, pending[2], pending[3]);
        }
        Account a = null;
        if (b.has("oauthcode")) {
            String login = ssoCodes.remove(str(b, "oauthcode"));
            a = login == null ? null : data.accounts.get(login);
        } else if (b.has("autotype")) {
            for (Account x : data.accounts.values()) {
                if (x.demo) a = x;
            }
        } else if (b.has("login")) {
            a = data.accounts.get(str(b, "login"));
            // The challenge must equal the hex MD5 of the stored password, compared without regard
            // to case; demo accounts are refused on this path.
            if (a == null || a.demo || !LegacyData.hex(LegacyData.md5(a.password)).equalsIgnoreCase(str(b, "challenge"))) return obj("error", "baduser");
        } else if (b.has("challenge")) {
            for (Account x : data.accounts.values()) {
                if (str(b, "challenge").equals(x.pairingCode)) a = x;
            }
        }
        if (a == null) return obj("error", "badcode");
        return pair(a, serial, str(b, "prettyname"), str(b, "model"));
    }

    private Object pair(Account a, String serial, String prettyName, String model) {
        Device d = device(a, serial);
        if (d == null) {
            for (Account other : data.accounts.values()) {
                other.devices.removeIf(x -> x.id.equals(serial));
            }
            if (a.devices.size() >= a.maxDevices) {
                String secret = token();
                tooMany.put(secret, new String[] {a.login, serial, prettyName, model});
                List<Object> list = new ArrayList<>();
                for (Device x : a.devices) {
                    list.add(obj("id", x.id, "name", x.name, "type", x.type));
                }
                return obj("error", "toomany", "secret", secret, "devices", list);
            }
            d = new Device();
            d.id = serial;
            a.devices.add(d);
            a.ug++;
        }
        d.name = prettyName == null ? serial : prettyName;
        d.type = model == null ? "Android" : model;
        d.pairId = "P" + nextPairId++;
        d.secret = token();
        return obj("id", d.pairId, "secret", d.secret);
    }

    /** login.aspx: form secret=<pair id>TAB<secret>, uid, app; sets the session cookie. */
    private Object login(Req r) {
        Map<String, String> f = form(r.body);
        f.putAll(r.q);
        String[] secret = String.valueOf(f.get("secret")).split("\t", 2);
        for (Account a : data.accounts.values()) {
            for (Device d : a.devices) {
                if (secret.length == 2 && secret[0].equals(d.pairId) && secret[1].equals(d.secret) && d.id.equals(f.get("uid"))) {
                    String id = token();
                    sessions.put(id, new String[] {a.login, d.id});
                    r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
                    return "\"ok\"";
                }
            }
        }
        throw new Status(403, "\"login failed\"");
    }

    /** sso.aspx: a sign-in form; a good login and password redirect with code and state, the code then pairs. */
    private Object sso(Req r) {
        // The sign-in page is a minimal generated form; its hidden state keeps only the digits of
        // s, so "12a3" becomes "123".
        if (r.p("code") != null) return "<html><body>Signed in.</body></html>";
        Map<String, String> f = form(r.body);
        Account a = data.accounts.get(String.valueOf(f.get("login")));
        if (a != null && !a.demo && a.password.equals(f.get("password"))) {
            String code = token();
            ssoCodes.put(code, a.login);
            throw new Status(302, r.base + "sso.aspx?code=" + code + "&state=" + f.get("s"));
        }
        return "<html><body><form method=\"post\" action=\"sso.aspx\">" + (f.isEmpty() ? "" : "<p>Wrong login or password.</p>")
                + "<input type=\"hidden\" name=\"s\" value=\"" + String.valueOf(f.getOrDefault("s", r.p("s"))).replaceAll("\\D", "")
                + "\"><input name=\"login\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>";
    }

    private Object control(Req r, String name) {
        // Test controls answer only POST; any other method gets 405 before the name is looked at.
        if (!"POST".equals(r.ex.getRequestMethod())) throw new Status(405, "");
        switch (name) {
            case "paying.aspx": {
                Account a = data.accounts.get(String.valueOf(r.p("login")));
                if (a == null) throw new Status(404, "");
                a.paying = Boolean.parseBoolean(r.p("on"));
                return "ok";
            }
            case "param.aspx":
                String v = String.valueOf(r.p("value"));
                if (v.matches("-?\\d+")) {
                    data.misc.params.addProperty(r.p("name"), Long.parseLong(v));
                } else {
                    data.misc.params.addProperty(r.p("name"), v);
                }
                return "ok";
            case "fail.aspx":
                failing = Integer.parseInt(String.valueOf(r.p("code")));
                return "ok";
            case "reset.aspx":
                failing = 0;
                data = load();
                sessions.clear();
                tooMany.clear();
                ssoCodes.clear();
                lcmTokens.clear();
                statistics.clear();
                stb.reset();
                return "ok";
            case "statistics.aspx":
                return new ArrayList<>(statistics);
            default:
                Object tv = LegacyTv.control(data, name, r.q);
                if (tv == null) tv = stb.control(data, name, r.q);
                if (tv == null) throw new Status(404, "");
                return tv;
        }
    }

    // ---------------------------------------------------------------------------------------------- session calls

    private Object call(Req r, String name) {
        Account a = r.acct;
        switch (name) {
            case "unregister.aspx": {
                Device d = device(a, String.valueOf(str(r.json(), "uid")));
                if (d == null) return "\"notfound\"";
                a.devices.remove(d);
                a.ug++;
                sessions.values().removeIf(s -> s[1].equals(d.id));
                return "\"ok\"";
            }
            case "capi.aspx":
            case "api.aspx":
            case "capis.aspx":
                return capi(r, String.valueOf(r.p("z")));
            case "epg.aspx":
                return epg(r);
            case "favourites.aspx":
                if (r.p("t") != null && !r.p("t").isEmpty()) {
                    if (data.channel(r.p("t")) == null) return "\"notfound\"";
                    if ("1".equals(r.p("o"))) a.favourites.add(r.p("t")); else a.favourites.remove(r.p("t"));
                }
                return keys(a.favourites);
            case "reminders.aspx": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Reminder x : a.reminders.values()) {
                    m.put(x.locId, obj("date", x.date, "channelName", x.channelName, "lookupId", x.lookupId, "programName", x.programName));
                }
                return m;
            }
            case "remind.aspx":
                return remind(r);
            case "pvr.aspx":
                return pvr(r);
            case "stream.aspx":
                return stream(r);
            case "blackout.aspx": {
                List<Object> list = new ArrayList<>();
                for (String sid : String.valueOf(r.p("sids")).split(",")) {
                    Channel c = sid.matches("\\d+") ? data.station(Long.parseLong(sid)) : null;
                    List<Object> windows = new ArrayList<>();
                    for (LegacyData.Blackout b : c == null ? Collections.<LegacyData.Blackout>emptyList() : c.blackouts) {
                        // Blackout windows are offsets from when the data was loaded, not fixed
                        // clock times: with fromMinutes 30, minutes 60 and now 45 minutes after
                        // loading, the window is sent as start minus now = -900000 ms and length
                        // 3600000 ms.
                        long start = data.loadedAt + b.fromMinutes * MINUTE;
                        if (start + b.minutes * MINUTE > r.now) windows.add(arr(start - r.now, b.minutes * MINUTE));
                    }
                    list.add(arr(r.now, windows));
                }
                return list;
            }
            case "delaytv.aspx":
                return replay(r, r.p("lid"));
            case "avod.aspx":
                return LegacyAvod.avod(data, r.q, r.base);
            case "dmtoken.aspx":
                // The token is the hex MD5 of login plus device serial, so it is the same on every
                // call for that device; expires_in is a fixed 3600 that nothing here enforces.
                return obj("access_token", LegacyData.hex(LegacyData.md5(a.login + r.dev.id)), "expires_in", 3600);
            case "search2.aspx":
                return search(r);
            case "morelike.aspx":
                return "v".equals(r.p("im")) ? moreLikeMovie(r) : moreLikeProgramme(r, true);
            case "inbox.aspx":
                return inbox(r);
            case "progselection.aspx":
                return progSelection(r, true);
            case "supergenre.aspx":
                return supergenres(r);
            case "feeds.aspx":
                return feeds(r, false);
            case "categories.aspx":
                return categories(r, false);
            case "vodrentalsanddownloads.aspx":
                return vodAccount(r);
            case "vodfavourites.aspx":
                if (r.p("m") != null && data.movie(r.p("m")) != null) {
                    if ("1".equals(r.p("o"))) a.vodFavourites.add(r.p("m")); else a.vodFavourites.remove(r.p("m"));
                }
                return keys(a.vodFavourites);
            case "pdl.aspx": {
                String id = str(r.json(), "id");
                if (id == null || data.movie(id) == null) return "\"notfound\"";
                a.downloads.add(id);
                return "\"ok\"";
            }
            case "movieurl.aspx":
                return movieUrl(r, false);
            case "trailerurl.aspx":
                return movieUrl(r, true);
            case "markers.aspx":
                return marker(r);
            case "rate.aspx":
                return rate(r);
            case "announce.aspx": {
                JsonObject b = r.json();
                Device box = device(a, String.valueOf(str(b, "serial")));
                if (box == null || !"stb".equals(box.type)) return "\"unknown box\"";
                a.stbUrl = str(b, "url");
                if (a.stbUrl != null) stb.announce(box, a.stbUrl, String.valueOf(str(b, "cook")));
                return "\"ok\"";
            }
            case "localplay.aspx": {
                JsonObject b = r.json();
                Device box = device(a, String.valueOf(str(b, "serial")));
                boolean ok = box != null && "stb".equals(box.type) && b.has("sid") && data.station(b.get("sid").getAsLong()) != null;
                if (ok) stb.playLive(box.id, b.get("sid").getAsLong());
                return ok ? "\"ok\"" : "\"error\"";
            }
            case "submittoken.aspx":
                // The submitted token is ignored and the answer is always ok.
                return "\"ok\"";
            default:
                return name.startsWith("catchup") ? catchup(r, name.substring(7, name.length() - 5)) : null;
        }
    }

    private Object capi(Req r, String z) {
        Account a = r.acct;
        switch (z) {
            case "devices": {
                List<Object> list = new ArrayList<>();
                for (Device d : a.devices) {
                    if (!"stb".equals(r.p("t")) || "stb".equals(d.type)) list.add(obj("s", d.id, "n", d.name, "t", d.type));
                }
                return list;
            }
            case "lcmintegrationtoken": {
                String t = token();
                lcmTokens.put(t, a.login);
                return obj("token", t, "lcmBaseUrl", r.base + "lcm/");
            }
            case "datagen":
                // ev, ov and vv are fixed at 1 and never change; cg and uo come from the loaded
                // data, while ug moves when devices are paired or dropped and ng moves when
                // recordings change.
                return obj("cg", data.channels.chanGen, "ev", 1, "ov", 1, "vv", 1, "uo", a.offers, "ug", a.ug, "ng", a.ng);
            case "subtitle": {
                Movie m = data.movie(String.valueOf(r.p("id")));
                for (String lang : String.valueOf(r.p("lng")).split("[,\\s]+")) {
                    if (m != null && m.subs.contains(lang) && Files.exists(data.dir.resolve("subtitles").resolve(m.id + "_" + lang + ".srt"))) {
                        return obj("url", r.base + "subs/" + m.id + "_" + lang + ".srt");
                    }
                }
                return obj("error", "nosubtitles");
            }
            case "moviedetails": {
                Movie m = data.movie(String.valueOf(r.p("m")));
                return m == null ? obj("error", "notfound") : movie(r, m);
            }
            case "movies4cat":
            case "allvideos":
            case "moviesByFeedName":
            case "recommend":
                return movieList(r, z);
            case "owners": {
                List<Object> list = new ArrayList<>();
                for (LegacyData.Owner o : data.vod.owners) {
                    list.add(obj("id", o.id, "name", o.name, "flag", String.valueOf(o.flag), "image", r.base + "mmchan/partners/" + o.id + "_w100.png"));
                }
                return list;
            }
            case "catcounts":
                return arr(groups(r));
            case "vodgroups":
                return groups(r);
            case "categories":
                return categories(r, true);
            case "feeds":
                return feeds(r, true);
            case "vodseries":
            case "vodgroupitems":
            case "moviesforseries":
                return series(r, z);
            case "vodfavourites":
                if (r.p("m") != null && data.movie(r.p("m")) != null) {
                    if ("1".equals(r.p("o"))) a.vodFavourites.add(r.p("m")); else a.vodFavourites.remove(r.p("m"));
                }
                return movies(r, a.vodFavourites);
            case "rentmovie":
            case "rentals": {
                List<Object> list = new ArrayList<>();
                for (Rental x : a.rentals) {
                    if (x.until > r.l("f", 0)) list.add(arr(movie(r, data.movie(x.id)), x.until, x.deal));
                }
                return list;
            }
            case "rent":
                return rent(r);
            case "markers": {
                if ("5".equals(r.p("v"))) return markersV5(r);
                if (r.p("m") != null) return marker(r);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Marker> e : a.vodMarkers.entrySet()) {
                    Movie m = data.movie(e.getKey());
                    if (m != null) list.add(obj("v", movie(r, m), "t", e.getValue().time));
                }
                return list;
            }
            case "morelike":
                return moreLikeProgramme(r, false);
            case "progselection":
                return progSelection(r, false);
            case "epg": {
                List<Object> progs = new ArrayList<>();
                for (String s : String.valueOf(r.p("s")).split("!")) {
                    // <stationId>,<start in seconds>
                    String[] st = s.split(",");
                    Airing x = st.length == 2 ? data.airingAt(data.plainStationId(Long.parseLong(st[0])), Long.parseLong(st[1]) * 1000) : null;
                    if (x != null) progs.add(programme(r, x));
                }
                return progs;
            }
            case "npvr":
                return npvr(r);
            case "replay":
                return replay(r, r.p("lid"));
            case "offermeta": {
                Channel c = data.station(r.l("sid", -1));
                return arr(r.l("sid", -1), c == null ? 0 : c.replay);
            }
            case "products":
            case "getupgradeproducts": {
                List<Object> list = new ArrayList<>();
                long of = r.l("of", 0), sid = data.plainStationId(r.l("sid", -1));
                for (Product p : data.misc.products) {
                    if ((of == 0 || (p.types & of) != 0) && (sid < 0 || p.stations.contains(sid)) && (p.offer & a.offers) == 0) {
                        list.add(obj("id", p.id, "name", p.name, "offer", p.offer, "owned", false, "price", p.price));
                    }
                }
                return list;
            }
            case "movieurl": {
                // app.norvator.tv.online reads a refusal of the capi call as plain text, not as JSON
                Object u = movieUrl(r, false);
                return NOT_RENTED.equals(((Map<?, ?>) u).get("err")) ? NOT_RENTED : u;
            }
            case "trailerurl":
                return movieUrl(r, true);
            case "parentalPIN":
                return "\"" + a.pin + "\"";
            case "pg":
                if (r.p("l") != null) {
                    a.pgLevel = Integer.parseInt(r.p("l"));
                    return "\"ok\"";
                }
                return String.valueOf(a.pgLevel);
            case "checkrgmac":
                if (a.demo) return "\"not allowed\"";
                if (a.homeMac == null) return "\"unset\"";
                return a.homeMac.equalsIgnoreCase(r.p("rgm")) ? "\"ok\"" : "\"mismatch\"";
            case "setrgmac":
                if (a.demo) return "\"not allowed\"";
                a.homeMac = r.p("rgm");
                return "\"ok\"";
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------------------------------------- EPG

    private Map<String, Object> programme(Req r, Airing a) {
        int flag = a.channel.flags;
        if (!data.replayable(a, r.now)) flag &= ~DELAY_TV;
        if (a.end <= r.now) flag &= ~RECORDABLE;
        return obj("locId", a.locId, "start", a.start, "end", a.end, "title", a.show.title, "description", a.show.description,
                "cover", cover(a), "genre", a.show.genre, "sg", data.supergenre(a.show), "minAge", a.show.minAge,
                "kijkwijzericons", obj("minimumAge", a.show.minAge), "programId", a.programId, "stationId", a.channel.stationId,
                "channelName", a.channel.name, "flag", flag, "episode", a.episode, "seriesId", a.seriesId());
    }

    private static String cover(Airing a) {
        return "img/p/" + a.channel.stationId + "_" + a.showIndex + ".png";
    }

    private static String icon(String channelName) {
        return "mmchan/channelicons/" + channelName.replaceAll("[:\\\\/+<>|\"]", "").replace(" ", "%20") + "_w84.png";
    }

    /** A channel object (app.norvator.tv.online's clx and progselection): its stationId is the language station id. */
    private Map<String, Object> channel(Channel c) {
        return obj("id", c.streamId, "stationId", data.langStationId(c), "name", c.name, "number", c.number, "flags", c.flags,
                "genres", data.genreMask(c), "icon", icon(c.name));
    }

    private Object epg(Req r) {
        Map<String, Object> header = obj("chanGen", data.channels.chanGen, "di", "img/di/");
        switch (String.valueOf(r.p("f_format"))) {
            case "clx": {
                List<Channel> chs = data.channels.channels;
                long[][] bits = new long[4][(chs.size() + 31) / 32];
                List<Object> rows = new ArrayList<>();
                for (int i = 0; i < chs.size(); i++) {
                    Channel c = chs.get(i);
                    long bit = 1L << (i & 31);
                    if (c.hasStream()) bits[0][i >> 5] |= bit;
                    if (c.live == 0 || covers(c.live, r.acct)) bits[1][i >> 5] |= bit;
                    if (covers(c.replay, r.acct)) bits[2][i >> 5] |= bit;
                    if (covers(c.npvr, r.acct)) bits[3][i >> 5] |= bit;
                    rows.add("1".equals(r.p("v")) ? arr(c.number, c.stationId, c.name, icon(c.name), c.flags, 0, 0, c.streamId) : channel(c));
                }
                return arr(arr(header, rows), longs(bits[0]), data.channels.lang, arr(longs(bits[1]), longs(bits[2]), longs(bits[3])));
            }
            case "pg":
            case "pgn": {
                boolean byName = "pgn".equals(r.p("f_format"));
                Map<String, Object> byChannel = new LinkedHashMap<>();
                long from = r.l("f", r.now), to = r.l("t", from + DAY), n = r.l("n", Long.MAX_VALUE);
                for (String key : String.valueOf(r.p("s")).split(byName ? "," : "!0!8!")) {
                    Channel c = byName ? data.channel(key) : key.matches("\\d+") ? data.station(Long.parseLong(key)) : null;
                    if (c == null) continue;
                    List<Object> progs = new ArrayList<>();
                    for (Airing a : data.airings(c.stationId, from, to)) {
                        if (progs.size() < n) progs.add(programme(r, a));
                    }
                    byChannel.put(key, progs);
                }
                return arr(header, byChannel);
            }
            case "ei": {
                List<Object> progs = new ArrayList<>();
                for (String lid : String.valueOf(r.p("lids")).split(",")) {
                    Airing a = data.byLocId.get(lid);
                    if (a != null) progs.add(programme(r, a));
                }
                return progs;
            }
            case "cg":
                return data.channels.supergenres;
            default:
                return null;
        }
    }

    /** supergenre.aspx: the genre names, or with cws=<time> the stations showing each genre at that time. */
    private Object supergenres(Req r) {
        if (r.p("cws") == null) return data.channels.supergenres;
        List<Object> lists = new ArrayList<>();
        for (int g = 0; g < data.channels.supergenres.size(); g++) {
            List<Object> sids = new ArrayList<>();
            for (Channel c : data.channels.channels) {
                Airing a = data.airingAt(c.stationId, r.l("cws", r.now));
                if (a != null && data.supergenre(a.show) == g) sids.add(c.stationId);
            }
            lists.add(sids);
        }
        return lists;
    }

    private boolean tv(Channel c) {
        return (c.flags & (RADIO | WEBCAM)) == 0;
    }

    /** progselection: what is on now, tonight (prime, 20:30 UTC) or (type=replay) what can be watched again. */
    private Object progSelection(Req r, boolean positional) {
        String type = String.valueOf(r.p("type"));
        List<Airing> picked = new ArrayList<>();
        for (Channel c : data.channels.channels) {
            if (!tv(c)) continue;
            if ("replay".equals(type)) {
                for (Airing a : data.airings(c.stationId, r.now - DAY, r.now)) {
                    if (a.end <= r.now && data.replayable(a, r.now) && covers(c.replay, r.acct)) picked.add(a);
                }
            } else {
                // Prime time is 20:30 UTC of the current UTC day, whatever the client's zone; at
                // 23:00 UTC this picks what aired at 20:30 that same day, already past.
                Airing a = data.airingAt(c.stationId, "prime".equals(type) ? r.now / DAY * DAY + 20 * HOUR + 30 * MINUTE : r.now);
                if (a != null) picked.add(a);
            }
        }
        if ("replay".equals(type)) {
            picked.sort(Comparator.comparingLong((Airing a) -> a.end).reversed());
            if (picked.size() > 10) picked = picked.subList(0, 10);
        }
        List<Object> list = new ArrayList<>();
        for (Airing a : picked) {
            list.add(positional ? arr(a.channel.name, a.show.title, a.start, a.end, cover(a)) : arr(channel(a.channel), programme(r, a)));
        }
        return list;
    }

    /** Other broadcasts of the programme first, then programmes of the same genre; one entry per programme. */
    private Object moreLikeProgramme(Req r, boolean positional) {
        Airing src = data.byLocId.get(String.valueOf(r.p("i")));
        if (src == null) return new ArrayList<>();
        boolean past = "true".equals(r.p("p"));
        Map<String, List<Airing>> groups = new LinkedHashMap<>();
        for (int pass = 0; pass < 2; pass++) {
            for (Airing a : data.airings) {
                boolean same = a.programId.equals(src.programId);
                if (a == src || (pass == 0) != same || (!same && data.supergenre(a.show) != data.supergenre(src.show))) continue;
                if (a.start > r.now || (past && a.end <= r.now && data.replayable(a, r.now))) {
                    groups.computeIfAbsent(a.programId, k -> new ArrayList<>()).add(a);
                }
            }
        }
        List<Object> list = new ArrayList<>();
        int per = (int) r.l("l", 1);
        for (List<Airing> g : groups.values()) {
            if (list.size() == 10) break;
            // the next broadcasts first, then the latest past ones
            g.sort(Comparator.comparingLong(a -> a.start > r.now ? a.start - Long.MAX_VALUE : -a.start));
            Airing first = g.get(0);
            List<Object> times = new ArrayList<>();
            for (Airing a : g.subList(0, Math.min(per, g.size()))) {
                times.add(positional ? arr(a.channel.stationId, a.start / 1000, a.end / 1000, programme(r, a).get("flag"))
                        : obj("locId", a.locId, "start", a.start, "end", a.end, "stationId", a.channel.stationId));
            }
            list.add(arr(programme(r, first), times));
        }
        return list;
    }

    private Object remind(Req r) {
        JsonObject b = r.json();
        Account a = r.acct;
        if (b.has("removeId")) {
            String id = str(b, "removeId");
            boolean removed = a.reminders.values().removeIf(x -> x.lookupId.equals(id) || x.locId.equals(id));
            return removed ? "\"ok\"" : "\"notfound\"";
        }
        Airing air = data.byLocId.get(String.valueOf(str(b, "locId")));
        if (air == null) return "\"notfound\"";
        Reminder x = new Reminder();
        x.locId = air.locId;
        x.channelName = air.channel.name;
        x.programName = air.show.title;
        x.date = air.start;
        x.lookupId = "R" + data.nextReminderId++;
        a.reminders.put(x.locId, x);
        return "\"ok\"";
    }

    private Object stream(Req r) {
        Channel c = data.stream(String.valueOf(r.p("id")));
        if (c == null || !c.hasStream()) return obj("error", "nostream", "flags", 0);
        if (c.live != 0 && !covers(c.live, r.acct)) return obj("error", "notsubscribed", "flags", 0);
        for (LegacyData.Blackout b : c.blackouts) {
            long start = data.loadedAt + b.fromMinutes * MINUTE;
            if (start <= r.now && r.now < start + b.minutes * MINUTE) return obj("error", "blackout", "flags", 0);
        }
        String t = r.p("t") != null && (c.flags & DELAY_TV) != 0 ? "?t=" + r.l("t", 0) : "";
        return obj("url", r.base + "media/live/" + c.streamId + ".m3u8" + t, "flags", 0);
    }

    private Object replay(Req r, String locId) {
        Airing a = data.byLocId.get(String.valueOf(locId));
        if (a == null || !data.replayable(a, r.now)) return obj("error", "notavailable");
        if (!covers(a.channel.replay, r.acct)) return obj("error", "offer notfound");
        return obj("url", r.base + "media/replay/" + a.locId + ".m3u8", "flags", 0);
    }

    /** capi z=npvr (app.norvator.tv.online): sid is a plain or language station id; the list gives a recording's as the latter. */
    private Object npvr(Req r) {
        Account a = r.acct;
        LegacyData.Npvr cfg = data.misc.npvr;
        long sid = data.plainStationId(r.l("sid", -1)), st = r.l("st", -1), limit = cfg.durationLimitHours * HOUR;
        Recording rec = null;
        for (Recording x : a.recs) {
            if (x.sid == sid && x.start == st) rec = x;
        }
        switch (String.valueOf(r.p("o"))) {
            case "get": {
                List<Object> list = new ArrayList<>();
                for (Recording x : a.recs) {
                    Airing air = data.airingAt(x.sid, x.start);
                    list.add(obj("startTime", x.start, "endTime", x.end, "stationId", data.langStationId(data.station(x.sid)), "flag", x.watched ? 0 : 1,
                            "age", air == null ? 0 : air.show.minAge, "locId", x.locId, "title", x.title));
                }
                return obj("expirationTime", cfg.expirationDays, "durationLimit", limit, "stationIntervals", list);
            }
            case "addset": {
                Channel c = data.station(sid);
                if (c == null || st < 0) return "5";
                if ((c.flags & RECORDABLE) == 0) return "3";
                if (!covers(c.npvr, a)) return "8";
                long total = r.l("d", 0) * 1000;
                for (Recording x : a.recs) {
                    if (x != rec) total += x.end - x.start;
                }
                if (total > limit) return "1";
                if (rec == null) {
                    a.recs.add(data.recording(sid, st, st + r.l("d", 0) * 1000));
                } else {
                    rec.end = st + r.l("d", 0) * 1000;
                }
                a.ng++;
                return "0";
            }
            case "remove":
                if (rec == null) return "5";
                a.recs.remove(rec);
                a.ng++;
                return "0";
            case "play":
                if (rec == null || !covers(data.station(sid).npvr, a)) return obj("error", "notfound");
                if (rec.start > r.now) return obj("error", "notstarted");
                return obj("url", r.base + "media/npvr/" + sid + "_" + st + ".m3u8", "flags", 0);
            case "settings":
                return obj("startOverlap", cfg.startOverlap, "endOverlap", cfg.endOverlap, "trickPlay", cfg.trickPlay);
            case "offerssettings": {
                List<Object> list = new ArrayList<>();
                for (Product p : data.misc.products) {
                    if ((p.types & 16) != 0 && p.stations.contains(sid)) list.add(obj("settings", obj("playbackDevices", p.playbackDevices)));
                }
                return list;
            }
            default:
                return null;
        }
    }

    /** pvr.aspx: the older recordings list (type=get) and delete (type=delete, body {id}). */
    private Object pvr(Req r) {
        Account a = r.acct;
        if ("delete".equals(r.p("type"))) {
            String id = String.valueOf(str(r.json(), "id"));
            boolean removed = a.recs.removeIf(x -> String.valueOf(x.id).equals(id));
            if (removed) a.ng++;
            return removed ? "\"ok\"" : "\"notfound\"";
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (Recording x : a.recs) {
            Marker k = a.recMarkers.get(x.sid + ":" + x.start);
            m.put("rec" + x.id, obj("id", x.id, "taskKey", x.id, "channelName", x.channel, "programTitle", x.title, "cas", false,
                    "startTime", x.start, "stopTime", x.end, "locId", x.locId, "duration", (x.end - x.start) / 1000,
                    "stopMarker", k == null ? 0 : k.pos / 1000, "watched", x.watched));
        }
        return m;
    }

    private Object inbox(Req r) {
        List<Object> list = new ArrayList<>();
        for (LegacyData.MessageSeed s : r.acct.messages) {
            Channel c = s.channel == null ? null : data.channel(s.channel);
            Airing air = null;
            for (Airing x : data.airings) {
                if (air == null && x.channel == c && x.show.title.equals(s.show) && x.start >= data.loadedAt) air = x;
            }
            Movie m = s.vod == null ? null : data.movie(s.vod);
            if (air != null) {
                list.add(obj("sender", s.sender, "message", s.message, "channelName", c.name, "date", air.start, "locId", air.locId,
                        "programName", air.show.title));
            } else if (m != null) {
                list.add(obj("sender", s.sender, "message", s.message, "title", m.title, "locId", m.id, "id", m.id));
            }
        }
        return list;
    }

    /**
     * search2.aspx: channels (1, radio 8192), programmes (4 still to come, 16384 to watch again; their picture relative to
     * the base URL, as both clients join it) and films (4096).
     */
    private Object search(Req r) {
        String x = String.valueOf(r.p("expression")).toLowerCase(Locale.ROOT).trim();
        long max = r.l("maxresults", 100);
        List<Object> rows = new ArrayList<>();
        // Dates in search results are always English and in UTC, whatever language the client
        // uses.
        SimpleDateFormat f = new SimpleDateFormat("EEE d MMM HH:mm", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Channel c : data.channels.channels) {
            if ((c.flags & WEBCAM) == 0 && c.name.toLowerCase(Locale.ROOT).contains(x)) {
                rows.add(arr((c.flags & RADIO) != 0 ? 8192 : 1, "", String.valueOf(c.stationId), c.name, c.name, "",
                        "Channel " + c.number, r.base + icon(c.name), "", 0, 0));
            }
        }
        Map<String, Airing> best = new LinkedHashMap<>();
        for (Airing a : data.airings) {
            boolean hit = a.show.title.toLowerCase(Locale.ROOT).contains(x) || a.show.description.toLowerCase(Locale.ROOT).contains(x);
            boolean usable = a.end > r.now || (data.replayable(a, r.now) && covers(a.channel.replay, r.acct));
            Airing b = best.get(a.programId);
            if (hit && tv(a.channel) && usable && (b == null || (b.end <= r.now ? a.start > b.start : false))) best.put(a.programId, a);
        }
        for (Airing a : best.values()) {
            rows.add(arr(a.end > r.now ? 4 : 16384, a.locId, String.valueOf(a.channel.stationId), a.show.title, a.channel.name,
                    a.show.description, f.format(new Date(a.start)) + " - " + f.format(new Date(a.end)).substring(11),
                    cover(a), a.programId, a.start, a.end));
        }
        for (Movie m : data.vod.movies) {
            String text = (m.title + " " + m.description + " " + m.director + " " + String.join(" ", m.actors)).toLowerCase(Locale.ROOT);
            if (!data.adult(m) && text.contains(x)) {
                rows.add(arr(4096, "", m.id, m.title, String.join(", ", m.categories), m.description, String.valueOf(m.year),
                        r.base + "img/v/" + m.id + ".png", m.owner, 0, 0));
            }
        }
        return obj("Result", rows.subList(0, (int) Math.min(max, rows.size())));
    }

    /** catchup*.aspx: programmes of the replay window, by day, channel, genre, series and feed. */
    private Object catchup(Req r, String what) {
        List<Airing> all = new ArrayList<>();
        for (Airing a : data.airings) {
            if (a.end <= r.now && tv(a.channel) && data.replayable(a, r.now)) all.add(a);
        }
        all.sort(Comparator.comparingLong((Airing a) -> a.start).reversed());
        String c = r.p("c");
        List<Object> list = new ArrayList<>();
        Map<Object, List<Airing>> groups = new LinkedHashMap<>();
        switch (what) {
            case "days":
                for (Airing a : all) {
                    long day = a.start / DAY * DAY;
                    if (day + DAY > r.l("f", 0) && day <= r.l("t", r.now)) groups.computeIfAbsent(day, k -> new ArrayList<>()).add(a);
                }
                for (Map.Entry<Object, List<Airing>> e : groups.entrySet()) {
                    list.add(obj("date", e.getKey(), "count", e.getValue().size()));
                }
                return list;
            case "channels":
                for (Channel ch : data.channels.channels) {
                    for (Airing a : all) {
                        if (a.channel == ch) {
                            list.add(ch.name);
                            break;
                        }
                    }
                }
                return list;
            case "categories":
                for (Airing a : all) {
                    for (String g : a.show.genre) {
                        groups.computeIfAbsent(g, k -> new ArrayList<>()).add(a);
                    }
                }
                for (Map.Entry<Object, List<Airing>> e : groups.entrySet()) {
                    list.add(obj("name", e.getKey(), "count", e.getValue().size()));
                }
                return list;
            case "feeds":
                for (LegacyData.CatchupFeed feed : data.channels.catchupFeeds) {
                    list.add(obj("id", feed.id, "description", feed.description, "published", feed.published));
                }
                return list;
            case "series":
            case "forchannel":
            case "forcategory":
                for (Airing a : all) {
                    if (what.equals("series") || (what.equals("forchannel") ? a.channel.name.equals(c) : a.show.genre.contains(c))) {
                        groups.computeIfAbsent(a.seriesId(), k -> new ArrayList<>()).add(a);
                    }
                }
                for (List<Airing> g : groups.values()) {
                    Airing a = g.get(0);
                    list.add(obj("id", String.valueOf(a.seriesId()), "name", a.show.title, "title", a.show.title, "count", g.size(),
                            "moviescount", g.size(), "posterUrl", r.base + cover(a), "poster", r.base + cover(a),
                            // one category's answer names that category (the app lists a genre's series by it)
                            "categories", what.equals("forcategory") ? Collections.singletonList(c) : a.show.genre,
                            "channelname", a.channel.name));
                }
                return list;
            case "forday":
            case "forfeed":
            case "forseries": {
                LegacyData.CatchupFeed feed = null;
                for (LegacyData.CatchupFeed x : data.channels.catchupFeeds) {
                    if (x.id.equals(r.p("f"))) feed = x;
                }
                for (Airing a : all) {
                    boolean in = what.equals("forday") ? a.start / DAY == r.l("d", 0) / DAY
                            : what.equals("forseries") ? a.seriesId() == r.l("s", -1)
                            : feed != null && (feed.genre == null || a.show.genre.contains(feed.genre));
                    if (in && (!what.equals("forfeed") || list.size() < 20)) list.add(catchupItem(r, a));
                }
                return obj("content", list);
            }
            case "details":
                for (Airing a : all) {
                    if (String.valueOf(a.id).equals(r.p("m"))) return obj("id", String.valueOf(a.id), "description", a.show.description);
                }
                return obj("error", "notfound");
            default:
                return null;
        }
    }

    /** A catch-up programme; its airdate is its day, as catchupdays.aspx names the days (the app lists a day's by it). */
    private Map<String, Object> catchupItem(Req r, Airing a) {
        return obj("id", String.valueOf(a.id), "title", a.show.title, "shortdescription", a.show.description, "poster", r.base + cover(a),
                "channelname", a.channel.name, "airdate", a.start / DAY * DAY, "duration", a.show.minutes, "categories", a.show.genre,
                "seriesid", a.seriesId(), "seriesname", a.show.title, "seasonid", "1", "seasonname", "1", "episodeno", a.episode,
                "locId", a.locId);
    }

    // ---------------------------------------------------------------------------------------------- VOD

    private Map<String, Object> movie(Req r, Movie m) {
        long price = Long.MAX_VALUE, regular = 0;
        for (Deal d : m.deals) {
            price = Math.min(price, d.p);
            regular = Math.max(regular, d.p);
        }
        int flags = m.trailer ? m.flags | 4 : m.flags; // 4: the film has a trailer
        Map<String, Object> o = obj("id", m.id, "title", m.title, "poster", r.base + "img/v/" + m.id + ".png", "duration", m.duration,
                "description", m.description, "categories", m.categories, "deals", m.deals, "year", m.year,
                "airdate", data.loadedAt - m.addedDaysAgo * DAY, "minimumage", m.minAge, "pgcategories", m.minAge, "owner", m.owner,
                "flag", flags, "flags", flags, "offers", LegacyData.dealOffers(m), "price", price == Long.MAX_VALUE ? 0 : price,
                "regularprice", regular, "rentalduration", m.rentalHours, "actors", m.actors, "director", m.director, "subs", m.subs,
                "extid", m.id, "episode", m.series == null ? "" : m.series.episode);
        if (m.series != null) {
            o.putAll(obj("seriesid", m.series.id, "seriesname", m.series.name, "seasonid", m.series.seasonId, "seasonname", m.series.season));
        }
        return o;
    }

    /** The films of the owners named by os (all but the adult owners when os is absent). */
    private List<Movie> catalogue(Req r) {
        String os = r.p("os");
        Set<String> owners = os == null || os.isEmpty() ? null : new HashSet<>(Arrays.asList(os.split(",")));
        List<Movie> list = new ArrayList<>();
        for (Movie m : data.vod.movies) {
            if (owners == null ? !data.adult(m) : owners.contains(m.owner)) list.add(m);
        }
        return list;
    }

    private List<Object> movies(Req r, Iterable<String> ids) {
        List<Movie> cat = catalogue(r);
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            Movie m = data.movie(id);
            if (m != null && cat.contains(m)) list.add(movie(r, m));
        }
        return list;
    }

    /**
     * Ratings are averaged only over the accounts loaded here and rounded to the nearest whole
     * number: ratings 7 and 8 give 7.5, which rounds to 8, and a film nobody rated gives 0.
     */
    private int rating(String movieId) {
        int sum = 0, n = 0;
        for (Account a : data.accounts.values()) {
            Integer v = a.ratings.get(movieId);
            if (v != null) {
                sum += v;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    private Object movieList(Req r, String z) {
        List<Movie> list = catalogue(r);
        String c = String.valueOf(r.p("c")), f = String.valueOf(r.p("f"));
        if (z.equals("movies4cat")) {
            String category = c;
            for (LegacyData.Category x : data.vod.categories) {
                if (String.valueOf(x.id).equals(c)) category = x.name;
            }
            String cat = category;
            list.removeIf(m -> "1".equals(r.p("f")) ? !m.feeds.contains(c) : !m.categories.contains(cat));
        } else if (z.equals("allvideos")) {
            list.sort("1".equals(r.p("o")) ? Comparator.comparingInt((Movie m) -> m.addedDaysAgo) : Comparator.comparing((Movie m) -> m.title));
            if ("1".equals(r.p("o")) && !"1".equals(r.p("desc"))) Collections.reverse(list);
        } else if (z.equals("moviesByFeedName")) {
            if (f.equals("newest")) list.sort(Comparator.comparingInt(m -> m.addedDaysAgo)); else list.removeIf(m -> !m.feeds.contains(f));
        } else {
            list.sort(Comparator.comparingInt((Movie m) -> -rating(m.id)).thenComparingInt(m -> m.addedDaysAgo));
            if (list.size() > 10) list = list.subList(0, 10);
        }
        List<Object> out = new ArrayList<>();
        for (Movie m : list) {
            out.add(movie(r, m));
        }
        return out;
    }

    /** vodgroups / catcounts: per category, the films outside a series and the series. */
    private List<Object> groups(Req r) {
        List<Object> list = new ArrayList<>();
        for (LegacyData.Category c : data.vod.categories) {
            int films = 0;
            Set<String> series = new HashSet<>();
            for (Movie m : catalogue(r)) {
                if (!m.categories.contains(c.name)) continue;
                if (m.series == null) films++; else series.add(m.series.id);
            }
            if (films + series.size() > 0) list.add(arr(c.name, films, series.size()));
        }
        return list;
    }

    private Object categories(Req r, boolean byOwner) {
        List<Object> list = new ArrayList<>();
        for (LegacyData.Category c : data.vod.categories) {
            boolean used = !byOwner;
            for (Movie m : catalogue(r)) {
                used |= m.categories.contains(c.name);
            }
            if (used) list.add(arr(c.name, c.id, c.name));
        }
        return list;
    }

    private Object feeds(Req r, boolean byOwner) {
        List<Object> list = new ArrayList<>();
        for (LegacyData.Feed f : data.vod.feeds) {
            boolean used = !byOwner;
            for (Movie m : catalogue(r)) {
                used |= m.feeds.contains(f.id);
            }
            if (used) list.add(arr(f.id, f.name));
        }
        return list;
    }

    private Object series(Req r, String z) {
        Map<String, Object> series = new LinkedHashMap<>();
        List<Object> films = new ArrayList<>();
        List<Movie> episodes = new ArrayList<>();
        for (Movie m : catalogue(r)) {
            if (z.equals("vodgroupitems") && !m.categories.contains(r.p("g"))) continue;
            if (m.series == null) {
                films.add(movie(r, m));
            } else if (m.series.id.equals(r.p("s"))) {
                episodes.add(m);
            } else if (!series.containsKey(m.series.id)) {
                series.put(m.series.id, obj("id", m.series.id, "title", m.series.name, "poster", r.base + "img/s/" + m.series.id + ".png"));
            }
        }
        if (z.equals("vodseries")) return new ArrayList<>(series.values());
        if (z.equals("vodgroupitems")) return r.p("cs") != null ? obj("movies", films) : obj("series", new ArrayList<>(series.values()));
        episodes.sort(Comparator.comparing((Movie m) -> m.series.season).thenComparing(m -> m.series.episode));
        List<Object> list = new ArrayList<>();
        for (Movie m : episodes) {
            list.add(movie(r, m));
        }
        return list;
    }

    /** tv.norvator's account lists: r=1 rentals still valid, d=1 download queue, h=1 watched, none = all. */
    private Object vodAccount(Req r) {
        Account a = r.acct;
        Set<String> ids = new java.util.LinkedHashSet<>();
        boolean all = r.p("r") == null && r.p("d") == null && r.p("h") == null;
        if (all || r.p("r") != null) {
            for (Rental x : a.rentals) {
                if (x.until > r.now) ids.add(x.id);
            }
        }
        if (all || r.p("d") != null) ids.addAll(a.downloads);
        if (all || r.p("h") != null) ids.addAll(a.history);
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            Movie m = data.movie(id);
            list.add(arr(m.id, m.title, r.base + "img/v/" + m.id + ".png", m.duration, m.deals, m.categories));
        }
        return list;
    }

    private Object moreLikeMovie(Req r) {
        Movie src = data.movie(String.valueOf(r.p("i")));
        List<Movie> list = catalogue(r);
        list.remove(src);
        if (src != null) list.removeIf(m -> Collections.disjoint(m.categories, src.categories));
        List<Object> out = new ArrayList<>();
        for (Movie m : list) {
            out.add(movie(r, m));
        }
        return out;
    }

    private static final String NOT_RENTED = "not rented: no auth r";

    /** movieurl / trailerurl: the film plays when it is free, in the account's offers or rented; trailers always. */
    private Object movieUrl(Req r, boolean trailer) {
        Movie m = data.movie(String.valueOf(r.p("id")));
        if (m == null && !trailer) {
            // catch-up programmes (tablet catch-up's Watch) take their stream here by the programme's id
            for (Airing a : data.airings) {
                if (String.valueOf(a.id).equals(r.p("id"))) return replay(r, a.locId);
            }
        }
        if (m == null) return obj("err", "notfound");
        if (trailer) return m.trailer ? obj("url", r.base + "media/trailer/" + m.id + ".m3u8", "flags", 0) : obj("err", "no trailer");
        if (!data.canWatch(r.acct, m, r.now)) return obj("err", NOT_RENTED);
        r.acct.history.add(m.id);
        return obj("url", r.base + "media/vod/" + m.id + ".m3u8", "flags", 0);
    }

    /** capi z=rent: a purchase, so it is refused (402) unless a test marked the account as paying. */
    private Object rent(Req r) {
        Movie m = data.movie(String.valueOf(r.p("id")));
        Deal deal = null;
        for (Deal d : m == null ? Collections.<Deal>emptyList() : m.deals) {
            if (d.p > 0 && (r.p("dn") == null || d.n.equals(r.p("dn")))) deal = d;
        }
        if (deal == null) throw new Status(404, "{\"error\":\"notfound\"}");
        // No payment is taken: an account that test/paying.aspx marked as paying simply gets the
        // rental. When data.rental finds none, a new one is added, valid for rentalHours from now.
        if (!r.acct.paying) throw new Status(402, "{\"error\":\"payment required\"}");
        Rental x = data.rental(r.acct, m.id, r.now);
        if (x == null) {
            x = new Rental();
            x.id = m.id;
            x.deal = deal.n;
            x.until = r.now + m.rentalHours * HOUR;
            r.acct.rentals.add(x);
        }
        return obj("validUntil", x.until);
    }

    /** markers.aspx / capi z=markers&m: the stop marker of a film in seconds; s sets it (s=-1 clears it). */
    private Object marker(Req r) {
        String id = String.valueOf(r.p("m"));
        if (r.p("s") != null) {
            long s = r.l("s", -1);
            if (s < 0) r.acct.vodMarkers.remove(id); else r.acct.vodMarkers.put(id, new Marker(s * 1000, r.now));
        }
        Marker k = r.acct.vodMarkers.get(id);
        return String.valueOf(k == null ? 0 : k.pos / 1000);
    }

    /**
     * capi z=markers&v=5: positions in ms; POST {id, position} or {sid, start, position}; GET one (m or sid+st) or all. A
     * recording's sid is a plain or language station id; the list gives the latter.
     */
    private Object markersV5(Req r) {
        Account a = r.acct;
        if (!r.body.isEmpty()) {
            JsonObject b = r.json();
            Marker k = new Marker(b.get("position").getAsLong(), r.now);
            if (b.has("id")) a.vodMarkers.put(b.get("id").getAsString(), k); else a.recMarkers.put(data.plainStationId(b.get("sid").getAsLong()) + ":" + b.get("start").getAsLong(), k);
            return "\"ok\"";
        }
        if (r.p("m") != null) {
            Marker k = a.vodMarkers.get(r.p("m"));
            Movie m = data.movie(r.p("m"));
            return k == null || m == null ? "null" : obj("id", m.id, "p", k.pos, "t", k.time, "v", movie(r, m));
        }
        if (r.p("sid") != null) {
            long sid = data.plainStationId(r.l("sid", -1));
            Marker k = a.recMarkers.get(sid + ":" + r.l("st", -1));
            Airing air = data.airingAt(sid, r.l("st", -1));
            return k == null ? "null" : obj("p", k.pos, "t", k.time, "sid", r.l("sid", -1), "st", r.l("st", -1), "e", air == null ? obj() : programme(r, air));
        }
        List<Object> vods = new ArrayList<>(), recs = new ArrayList<>();
        for (Map.Entry<String, Marker> e : a.vodMarkers.entrySet()) {
            Movie m = data.movie(e.getKey());
            if (m != null) vods.add(obj("id", m.id, "p", e.getValue().pos, "t", e.getValue().time, "v", movie(r, m)));
        }
        for (Map.Entry<String, Marker> e : a.recMarkers.entrySet()) {
            String[] st = e.getKey().split(":");
            Airing air = data.airingAt(Long.parseLong(st[0]), Long.parseLong(st[1]));
            if (air != null) recs.add(obj("p", e.getValue().pos, "t", e.getValue().time, "sid", data.langStationId(air.channel), "st", Long.parseLong(st[1]), "e", programme(r, air)));
        }
        return obj("v", vods, "r", recs);
    }

    /** rate.aspx: GET m&t=avg the average, GET m the account's own rating, POST {"<id>": 0..10} rates. */
    private Object rate(Req r) {
        if (!r.body.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
                int v = e.getValue().getAsInt();
                if (data.movie(e.getKey()) == null || v < 0 || v > 10) return "\"error\"";
                r.acct.ratings.put(e.getKey(), v);
            }
            return "\"ok\"";
        }
        String m = String.valueOf(r.p("m"));
        return String.valueOf("avg".equals(r.p("t")) ? rating(m) : r.acct.ratings.getOrDefault(m, 0));
    }

    private Object lcmPage(Req r) {
        // The account page is a minimal generated list of every product with its subscribed state
        // and the paying flag. It opens only with a token handed out by capi
        // z=lcmintegrationtoken, and those tokens last until test/reset.aspx.
        Account a = data.accounts.get(String.valueOf(lcmTokens.get(r.p("token"))));
        if (a == null) throw new Status(403, "<html><body>Session expired.</body></html>");
        StringBuilder sb = new StringBuilder("<html><body><h1>My account</h1><p>" + a.name + " (" + a.login + ")</p><ul>");
        for (Product p : data.misc.products) {
            sb.append("<li>").append(p.name).append((p.offer & a.offers) != 0 ? ": subscribed" : ": not subscribed").append("</li>");
        }
        return sb.append("</ul><p>Payments: ").append(a.paying ? "on" : "off").append("</p></body></html>").toString();
    }

    // ---------------------------------------------------------------------------------------------- images

    private void image(Req r, String path, String name) throws IOException {
        boolean known = true;
        if (path.contains("/channelicons/")) {
            known = false;
            for (Channel c : data.channels.channels) {
                known |= name.startsWith(c.name.replaceAll("[:\\\\/+<>|\"]", "") + "_");
            }
        } else if (path.contains("/partners/")) {
            known = data.owner(name.split("_")[0]) != null;
        } else if (name.equals("dynurl.aspx")) {
            known = r.l("sid", -1) >= 0 && data.station(r.l("sid", -1)) != null;
        }
        if (!known) throw new Status(404, "");
        // Live thumbnails from dynurl.aspx are keyed only by station, so every request for one
        // station gets the same picture.
        String key = name.equals("dynurl.aspx") ? "live" + r.p("sid") : path;
        byte[] png = images.get(key);
        // Pictures are never read from files: each known path gets a 64x36 PNG whose top 6 rows
        // are white and whose rest is one colour taken from the key's hash. The picture is built
        // on the first request and then reused from images.
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            // Masking and then setting 0x40 keeps each RGB component within 0x40..0x7F, so colours
            // stay mid-dark: a hash ending 0x12AB34 gives 0x526B74.
            int color = key.hashCode() & 0x7F7F7F | 0x404040;
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, y < 6 ? 0xFFFFFF : color);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(key, png = out.toByteArray());
        }
        bytes(r, 200, "image/png", png);
    }

    // ---------------------------------------------------------------------------------------------- helpers

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.putIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> arr(Object... v) {
        return new ArrayList<>(Arrays.asList(v));
    }

    private static List<Object> longs(long[] v) {
        List<Object> l = new ArrayList<>();
        for (long x : v) {
            l.add(x);
        }
        return l;
    }

    private static Map<String, Object> keys(Iterable<String> names) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String n : names) {
            m.put(n, 1);
        }
        return m;
    }
}
