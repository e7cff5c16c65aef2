package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data of the legacy .aspx API, read from stubs/server/data/legacy: accounts with their devices and stored choices,
 * channels whose EPG is laid out around the time the data was loaded, the VOD catalogue, and server parameters.
 */
final class LegacyData {

    static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** Channel flags (as the clients read them). */
    static final int RECORDABLE = 1 << 1, RADIO = 1 << 4, WEBCAM = 1 << 7, DELAY_TV = 1 << 11;
    /** locIds count minutes from 2012-01-01 UTC. */
    private static final long EPOCH_2012 = 1325376000000L;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class Show { String title, sg, description; List<String> genre = new ArrayList<>(); int minutes, minAge; }
    static class Blackout { int fromMinutes, minutes; }
    static class Channel {
        int number, flags; long stationId, live, replay, npvr; String name, streamId; Boolean stream;
        List<String> genres = new ArrayList<>(); List<Show> shows = new ArrayList<>(); List<Blackout> blackouts = new ArrayList<>();
        boolean hasStream() { return stream == null || stream; }
    }
    static class CatchupFeed { String id, description, genre; boolean published; }
    static class Channels { long chanGen; String lang; int langId, replayHours; List<String> supergenres; List<Channel> channels; List<CatchupFeed> catchupFeeds; }

    static class Deal { String n, t; long p, o, s, e; }
    static class Series { String id, name, seasonId, season, episode; }
    static class Movie {
        String id, title, owner, description, director; int year, duration, addedDaysAgo, minAge, rentalHours, flags; boolean trailer;
        List<String> categories = new ArrayList<>(), feeds = new ArrayList<>(), actors = new ArrayList<>(), subs = new ArrayList<>();
        List<Deal> deals = new ArrayList<>(); Series series;
    }
    static class Owner { String id, name; int flag; }
    static class Category { int id; String name; }
    static class Feed { String id, name; }
    static class Vod { List<Owner> owners; List<Category> categories; List<Feed> feeds; List<Movie> movies; }

    static class Product { String id, name; long offer, types, price; List<Long> stations = new ArrayList<>(); List<Integer> playbackDevices = new ArrayList<>(); }
    static class Npvr { int expirationDays, durationLimitHours, startOverlap, endOverlap; boolean trickPlay; }
    static class Misc { JsonObject params; Npvr npvr; List<Product> products; Map<String, String> news, zones; }

    static class Device { String id, name, type, pin; transient String pairId, secret; }
    static class RecordingSeed { String channel; int hoursAgo; }
    static class MessageSeed { String sender, message, channel, show, vod; }
    static class Recording { int id; long sid, start, end, stopMarker; String locId, title, channel; boolean watched; }
    static class Reminder { String locId, channelName, programName, lookupId; long date; }
    static class Rental { String id, deal; long until; }
    static class Marker { long pos, time; Marker(long pos, long time) { this.pos = pos; this.time = time; } }
    static class Account {
        String login, password, name, pin, pairingCode, homeMac; boolean demo; int maxDevices, pgLevel; long offers;
        List<Device> devices = new ArrayList<>(); Set<String> favourites = new LinkedHashSet<>(), vodFavourites = new LinkedHashSet<>();
        Map<String, Long> markers = new HashMap<>(); Map<String, Integer> ratings = new HashMap<>();
        List<RecordingSeed> recordings = new ArrayList<>(); List<MessageSeed> messages = new ArrayList<>();
        // state kept by the API
        transient boolean paying;
        transient int ug, ng;
        transient List<Recording> recs = new ArrayList<>();
        transient Map<String, Reminder> reminders = new LinkedHashMap<>();
        transient List<Rental> rentals = new ArrayList<>();
        transient Map<String, Marker> vodMarkers = new LinkedHashMap<>(), recMarkers = new LinkedHashMap<>();
        transient Set<String> downloads = new LinkedHashSet<>(), history = new LinkedHashSet<>();
        transient String stbUrl;
    }
    static class Accounts { List<Account> accounts; }

    /** One broadcast of a show: what the EPG calls a programme. */
    static class Airing {
        int id, showIndex, episode; Channel channel; Show show; long start, end; String locId, programId;
        long seriesId() { return channel.stationId * 100 + showIndex; }
    }

    final Path dir;
    final long loadedAt;
    final Channels channels;
    final Vod vod;
    final Misc misc;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Airing> airings = new ArrayList<>();
    final Map<String, Airing> byLocId = new HashMap<>();
    int nextRecordingId = 1, nextReminderId = 1;

    LegacyData(Path dir) throws IOException {
        this.dir = dir;
        loadedAt = System.currentTimeMillis() / MINUTE * MINUTE;
        channels = read("channels.json", Channels.class);
        vod = read("vod.json", Vod.class);
        misc = read("misc.json", Misc.class);
        layOutEpg();
        for (Account a : read("accounts.json", Accounts.class).accounts) {
            accounts.put(a.login, a);
            for (Map.Entry<String, Long> m : a.markers.entrySet()) {
                a.vodMarkers.put(m.getKey(), new Marker(m.getValue() * 1000, loadedAt - DAY));
            }
            for (RecordingSeed s : a.recordings) {
                Airing air = airingAt(channel(s.channel).stationId, loadedAt - s.hoursAgo * HOUR);
                a.recs.add(recording(air.channel.stationId, air.start, air.end));
            }
        }
    }

    static Path defaultDir() {
        return Paths.get(System.getProperty("stubs.server.dir", "stubs/server"), "data", "legacy");
    }

    private <T> T read(String name, Class<T> type) throws IOException {
        try (Reader r = Files.newBufferedReader(dir.resolve(name), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, type);
        }
    }

    /** Each channel plays its shows in turn, from eight days before the load day to eight days after it. */
    private void layOutEpg() {
        long from = loadedAt / DAY * DAY - 8 * DAY, to = loadedAt / DAY * DAY + 9 * DAY;
        for (Channel ch : channels.channels) {
            int[] episodes = new int[ch.shows.size()];
            long t = from;
            for (int i = 0; t < to; i++) {
                int k = i % ch.shows.size();
                Airing a = new Airing();
                a.id = airings.size() + 1;
                a.channel = ch;
                a.show = ch.shows.get(k);
                a.showIndex = k;
                a.episode = ++episodes[k];
                a.start = t;
                a.end = t = t + a.show.minutes * MINUTE;
                byte[] pid = md5(ch.name + "|" + a.show.title);
                a.programId = Base64.getUrlEncoder().withoutPadding().encodeToString(pid);
                ByteBuffer bb = ByteBuffer.allocate(24);
                bb.putLong(((ch.stationId & 0xFFFF) << 38) | (((a.start - EPOCH_2012) / MINUTE) << 12) | (a.show.minutes & 0xFFF));
                bb.put(pid);
                a.locId = Base64.getUrlEncoder().withoutPadding().encodeToString(bb.array());
                airings.add(a);
                byLocId.put(a.locId, a);
            }
        }
    }

    static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    Channel channel(String name) {
        for (Channel c : channels.channels) {
            if (c.name.equals(name)) return c;
        }
        return null;
    }

    /** The channel of a station id, plain (101) or a language station id (app.norvator.tv.online's, see langStationId). */
    Channel station(long sid) {
        for (Channel c : channels.channels) {
            if (c.stationId == sid || langStationId(c) == sid) return c;
        }
        return null;
    }

    /** The plain station id of a plain or language station id; an id of no channel stays as it is. */
    long plainStationId(long sid) {
        Channel c = station(sid);
        return c == null ? sid : c.stationId;
    }

    /**
     * The channel's language station id, as app.norvator.tv.online reads a channel's and a recording's stationId: the
     * station id above 6 bits of the EPG's language (langId of channels.json), (101 << 6) | 1 = 6465.
     */
    long langStationId(Channel c) {
        return c.stationId << 6 | channels.langId;
    }

    Channel stream(String streamId) {
        for (Channel c : channels.channels) {
            if (c.streamId.equals(streamId)) return c;
        }
        return null;
    }

    Movie movie(String id) {
        for (Movie m : vod.movies) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    Owner owner(String id) {
        for (Owner o : vod.owners) {
            if (o.id.equals(id)) return o;
        }
        return null;
    }

    Airing airingAt(long sid, long time) {
        for (Airing a : airings) {
            if (a.channel.stationId == sid && a.start <= time && time < a.end) return a;
        }
        return null;
    }

    List<Airing> airings(long sid, long from, long to) {
        List<Airing> l = new ArrayList<>();
        for (Airing a : airings) {
            if (a.channel.stationId == sid && a.end > from && a.start < to) l.add(a);
        }
        return l;
    }

    int supergenre(Show s) {
        return channels.supergenres.indexOf(s.sg);
    }

    long genreMask(Channel c) {
        long mask = 0;
        for (String g : c.genres) {
            int i = channels.supergenres.indexOf(g);
            if (i >= 0) mask |= 1L << i;
        }
        return mask;
    }

    boolean replayable(Airing a, long now) {
        return (a.channel.flags & DELAY_TV) != 0 && a.channel.replay != 0 && a.start < now && now - a.start <= channels.replayHours * HOUR;
    }

    Recording recording(long sid, long start, long end) {
        Recording r = new Recording();
        r.id = nextRecordingId++;
        r.sid = sid;
        r.start = start;
        r.end = end;
        Airing a = airingAt(sid, start);
        r.channel = station(sid).name;
        r.title = a == null ? r.channel : a.show.title;
        r.locId = a == null ? "" : a.locId;
        return r;
    }

    // entitlements: the account's offers ("uo"), and rentals bought while the account is paying

    static boolean covers(long channelOffer, Account a) {
        return (channelOffer & a.offers) != 0;
    }

    static boolean free(Movie m) {
        for (Deal d : m.deals) {
            if (d.p == 0 && d.o == 0) return true;
        }
        return false;
    }

    static long dealOffers(Movie m) {
        long o = 0;
        for (Deal d : m.deals) {
            o |= d.o;
        }
        return o;
    }

    Rental rental(Account a, String id, long now) {
        for (Rental r : a.rentals) {
            if (r.id.equals(id) && r.until > now) return r;
        }
        return null;
    }

    boolean canWatch(Account a, Movie m, long now) {
        return free(m) || (dealOffers(m) & a.offers) != 0 || rental(a, m.id, now) != null;
    }

    boolean adult(Movie m) {
        Owner o = owner(m.owner);
        return o != null && (o.flag & 4) != 0;
    }
}
