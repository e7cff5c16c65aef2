package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HLS for the stream addresses the JSON API hands out, made by this code on each request (no media files):
 * <ul>
 * <li>live/&lt;slug&gt;.m3u8: a live sliding window of 5 segments ending now; live/&lt;slug&gt;_dvr.m3u8: the same
 * with a one-hour window; live/&lt;slug&gt;_range-&lt;unix s&gt;-now_offset-0.m3u8: from that time to now, still growing
 * (no end tag), to be played from its start. Segments live/&lt;slug&gt;/&lt;unix s&gt;.ts.</li>
 * <li>vod/&lt;id&gt;.m3u8 and trailer/&lt;id&gt;_&lt;n&gt;.m3u8: a finished playlist as long as the title's Duration in
 * vod.json (a trailer 2 minutes). Segments vod/&lt;id&gt;/&lt;s&gt;.ts, trailer/&lt;id&gt;_&lt;n&gt;/&lt;s&gt;.ts (s = offset in s).</li>
 * </ul>
 * Every segment is a tiny MPEG-TS (PAT, PMT, one PES of three silent AAC-LC ADTS frames, PTS = the segment's
 * time, null packets after it), about 1 KB: enough for a player to prepare, not to be heard.
 */
class HlsStreams {

    static final int SEGMENT_SECONDS = 10;
    private static final int LIVE_WINDOW = 5, DVR_WINDOW = 360;
    private static final Pattern LIVE = Pattern.compile("live/([a-z0-9]+?)(_dvr|_range-(\\d+)-now_offset-0)?\\.m3u8");
    private static final Pattern TITLE = Pattern.compile("(vod|trailer)/(\\d+)(_\\d+)?\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("(live|vod|trailer)/[a-z0-9_]+/(\\d+)\\.ts");

    private final Map<String, Integer> minutes = new HashMap<>();

    HlsStreams(File dataDir) throws IOException {
        JsonObject vod = JsonParser.parseString(Files.readString(new File(dataDir, "vod.json").toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : vod.getAsJsonArray("Vods")) {
            JsonObject v = e.getAsJsonObject();
            int m = v.get("Duration").getAsInt();
            minutes.put(v.get("Id").getAsString(), m);
            if (v.has("Seasons")) {
                for (JsonElement s : v.getAsJsonArray("Seasons")) {
                    for (JsonElement ep : s.getAsJsonObject().getAsJsonArray("Episodes")) {
                        minutes.put(ep.getAsJsonObject().get("Id").getAsString(), m);
                    }
                }
            }
        }
    }

    static boolean serves(String path) {
        return path.startsWith("live/") || path.startsWith("vod/") || path.startsWith("trailer/");
    }

    void handle(HttpExchange exchange, String path) throws IOException {
        Matcher m;
        if ((m = SEGMENT.matcher(path)).matches()) {
            byte[] ts = segment(Long.parseLong(m.group(2)));
            exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
            exchange.sendResponseHeaders(200, ts.length);
            exchange.getResponseBody().write(ts);
        } else if ((m = LIVE.matcher(path)).matches()) {
            long now = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS * SEGMENT_SECONDS;
            long first = m.group(3) != null ? Long.parseLong(m.group(3)) / SEGMENT_SECONDS * SEGMENT_SECONDS
                    : now - SEGMENT_SECONDS * ("_dvr".equals(m.group(2)) ? DVR_WINDOW : LIVE_WINDOW);
            playlist(exchange, m.group(1) + "/", first / SEGMENT_SECONDS, first, Math.max(now, first + SEGMENT_SECONDS), false, m.group(3) != null);
        } else if ((m = TITLE.matcher(path)).matches() && (m.group(3) != null || minutes.containsKey(m.group(2)))) {
            long seconds = m.group(3) != null ? 120 : minutes.get(m.group(2)) * 60L;
            playlist(exchange, m.group(2) + (m.group(3) != null ? m.group(3) : "") + "/", 0, 0, seconds, true, false);
        } else {
            StubServer.send(exchange, 404, "text/plain", "");
        }
    }

    /**
     * Segments of SEGMENT_SECONDS from start to end (s), named by their start time, relative to the playlist. A
     * time-shift range is played from its first segment (its start time is what the player asked for).
     */
    private static void playlist(HttpExchange exchange, String dir, long sequence, long start, long end, boolean vod, boolean fromStart)
            throws IOException {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        b.append(fromStart ? "#EXT-X-START:TIME-OFFSET=0\n" : "");
        b.append(vod ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : "").append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
        for (long t = start; t < end; t += SEGMENT_SECONDS) {
            b.append("#EXTINF:").append(Math.min(SEGMENT_SECONDS, end - t)).append(".0,\n").append(dir).append(t).append(".ts\n");
        }
        StubServer.send(exchange, 200, "application/vnd.apple.mpegurl", b.append(vod ? "#EXT-X-ENDLIST\n" : "").toString());
    }

    // ------------------------------------------------------------------ MPEG-TS

    private static final int PMT_PID = 0x1000, AUDIO_PID = 0x100;

    static byte[] segment(long seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet(out, 0, section(new byte[]{0x00, (byte) 0xB0, 0, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                0x00, 0x01, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}));
        packet(out, PMT_PID, section(new byte[]{0x02, (byte) 0xB0, 0, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00,
                0x0F, (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00}));
        ByteArrayOutputStream es = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            es.writeBytes(adtsFrame());
        }
        long pts = (seconds * 90000L + 90000L) & 0x1FFFFFFFFL;
        byte[] frames = es.toByteArray();
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xC0, (byte) ((frames.length + 8) >> 8), (byte) (frames.length + 8),
                (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) (0x01 | (pts >> 14) & 0xFE),
                (byte) (pts >> 7), (byte) (0x01 | (pts << 1) & 0xFE)});
        pes.writeBytes(frames);
        byte[] p = pes.toByteArray();
        int counter = 0;
        for (int off = 0; off < p.length; off += 184, counter++) {
            byte[] chunk = java.util.Arrays.copyOfRange(p, off, Math.min(p.length, off + 184));
            packet(out, AUDIO_PID, chunk, off == 0, counter);
        }
        while (out.size() < 6 * 188) {
            packet(out, 0x1FFF, new byte[0]); // null packets: a reader looks for 5 packets in a row before it reads TS
        }
        return out.toByteArray();
    }

    /** One AAC-LC, 44.1 kHz, stereo ADTS frame holding a silent raw data block. */
    private static byte[] adtsFrame() {
        byte[] raw = {0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
        int len = 7 + raw.length;
        byte[] f = new byte[len];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xF1;
        f[2] = (byte) (1 << 6 | 4 << 2 | 2 >> 2);
        f[3] = (byte) ((2 & 3) << 6 | len >> 11);
        f[4] = (byte) (len >> 3);
        f[5] = (byte) ((len & 7) << 5 | 0x1F);
        f[6] = (byte) 0xFC;
        System.arraycopy(raw, 0, f, 7, raw.length);
        return f;
    }

    /** A PSI section with its length and CRC filled in, after a zero pointer field. */
    private static byte[] section(byte[] s) {
        int length = s.length - 3 + 4;
        s[1] = (byte) (s[1] & 0xF0 | length >> 8);
        s[2] = (byte) length;
        int crc = 0xFFFFFFFF;
        for (byte b : s) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) {
                crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
            }
        }
        byte[] out = new byte[s.length + 5];
        System.arraycopy(s, 0, out, 1, s.length);
        for (int i = 0; i < 4; i++) {
            out[s.length + 1 + i] = (byte) (crc >> (24 - 8 * i));
        }
        return out;
    }

    private static void packet(ByteArrayOutputStream out, int pid, byte[] payload) {
        packet(out, pid, payload, true, 0);
    }

    /** One 188-byte packet; a short payload is padded in front with adaptation-field stuffing (PSI with 0xFF after). */
    private static void packet(ByteArrayOutputStream out, int pid, byte[] payload, boolean start, int counter) {
        byte[] p = new byte[188];
        p[0] = 0x47;
        p[1] = (byte) ((start ? 0x40 : 0) | pid >> 8);
        p[2] = (byte) pid;
        int room = 184 - payload.length;
        if (pid != AUDIO_PID || room == 0) {
            p[3] = (byte) (0x10 | counter & 0x0F);
            System.arraycopy(payload, 0, p, 4, payload.length);
            java.util.Arrays.fill(p, 4 + payload.length, 188, (byte) 0xFF);
        } else {
            p[3] = (byte) (0x30 | counter & 0x0F);
            p[4] = (byte) (room - 1);
            if (room > 1) {
                p[5] = 0x00;
                java.util.Arrays.fill(p, 6, 4 + room, (byte) 0xFF);
            }
            System.arraycopy(payload, 0, p, 4 + room, payload.length);
        }
        out.writeBytes(p);
    }
}
