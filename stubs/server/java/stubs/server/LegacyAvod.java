package stubs.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * tv.norvator.app's user videos (AVOD) on the legacy stand-in, from data/legacy/avod.json: avod.aspx (t=f the feeds,
 * t=p&id=<feed> a feed's videos, t=r&n=featured the featured ones) and the video host's API that turns a video id into
 * its stream addresses (/dm/video/<id>?fields=…&access_token=<a token of dmtoken.aspx>).
 */
final class LegacyAvod {

    static class Video { String id, title, description, owner, feed; int duration; boolean featured; }
    static class Avod { List<LegacyData.Feed> feeds = new ArrayList<>(); List<Video> videos = new ArrayList<>(); }

    private LegacyAvod() {
    }

    private static Avod read(LegacyData data) {
        try (Reader r = Files.newBufferedReader(data.dir.resolve("avod.json"), StandardCharsets.UTF_8)) {
            return LegacyData.GSON.fromJson(r, Avod.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** avod.aspx: feeds [{id, name}], or videos [{i: [[id, title, description, seconds, thumbnail, owner], …]}]. */
    static Object avod(LegacyData data, Map<String, String> q, String base) {
        Avod avod = read(data);
        if ("f".equals(q.get("t"))) {
            List<Object> feeds = new ArrayList<>();
            for (LegacyData.Feed f : avod.feeds) {
                feeds.add(LegacyApi.obj("id", f.id, "name", f.name));
            }
            return feeds;
        }
        List<Object> items = new ArrayList<>();
        for (Video v : avod.videos) {
            boolean in = "p".equals(q.get("t")) ? v.feed.equals(q.get("id")) : "r".equals(q.get("t")) && "featured".equals(q.get("n")) && v.featured;
            if (in) items.add(LegacyApi.arr(v.id, v.title, v.description, v.duration, base + "img/a/" + v.id + ".png", v.owner));
        }
        return LegacyApi.arr(LegacyApi.obj("i", items));
    }

    /** The video host's answer for a video: its id and stream addresses; null (404) for an unknown video or token. */
    static Object video(LegacyData data, String id, Map<String, String> q, String base) {
        boolean token = false;
        for (LegacyData.Account a : data.accounts.values()) {
            for (LegacyData.Device d : a.devices) {
                token |= LegacyData.hex(LegacyData.md5(a.login + d.id)).equals(q.get("access_token"));
            }
        }
        for (Video v : read(data).videos) {
            if (token && v.id.equals(id)) {
                return LegacyApi.obj("id", v.id, "stream_hls_url", base + "media/avod/" + v.id + ".m3u8");
            }
        }
        return null;
    }
}
