/*
 * Each report method starts from event(), which adds the fields every VOD event shares, then puts
 * its own fields on the map and passes it to send. send logs the map and posts it to the
 * playback-event endpoint through ApiRequester. All events of a process share one session id,
 * drawn when the single instance is created and never renewed here, unlike VucosMonitor's
 * restartSession. Network failures are only logged.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.infos.VodReplayInfo;

/**
 * Sends VOD playback events (start, progress, pause, seeks, buffering, quality, track changes and
 * ads) to the server, the VOD counterpart of VucosMonitor. Positions and durations are seconds,
 * sizes KB.
 */
public class PlaybackReporter {

    private static PlaybackReporter instance;
    private final Context context;
    /**
     * Drawn once per instance; because the instance is a process-wide singleton, every VOD event
     * until the process ends carries the same id.
     */
    private final String sessionId = UUID.randomUUID().toString();

    private PlaybackReporter(Context context) {
        this.context = context;
    }

    public static synchronized PlaybackReporter getInstance(Context context) {
        if (instance == null) {
            // Holding the application context ties the reporter to the process rather than to the
            // activity that first asked for it; the argument must not be null, as
            // getApplicationContext is called on it.
            instance = new PlaybackReporter(context.getApplicationContext());
        }
        return instance;
    }

    public void reportContentStart(VodReplayInfo vod) {
        send(event("ContentStart", vod));
    }

    public void reportPlaybackStart(VodReplayInfo vod, String language, int bitrate, String quality) {
        Map<String, Object> params = event("PlaybackStart", vod);
        params.put("AudioLanguage", language);
        params.put("Bitrate", bitrate);
        params.put("Resolution", quality);
        send(params);
    }

    public void reportPlaybackProgress(VodReplayInfo vod, long position, long timeSpent, long kbytes) {
        Map<String, Object> params = event("PlaybackProgress", vod);
        params.put("Position", position);
        params.put("TimeSpent", timeSpent);
        params.put("SizeKB", kbytes);
        send(params);
    }

    /**
     * Argument order differs between methods: here position comes before kbytes and timeSpent,
     * while reportPause takes kbytes, timeSpent and then position, so callers must match each
     * signature.
     */
    public void reportWatchDuration(VodReplayInfo vod, long position, long kbytes, long timeSpent, String audioLanguage, String subtitleLanguage, int bitrate, String quality) {
        Map<String, Object> params = event("WatchDuration", vod);
        params.put("Position", position);
        params.put("SizeKB", kbytes);
        params.put("TimeSpent", timeSpent);
        params.put("AudioLanguage", audioLanguage);
        params.put("SubtitleLanguage", subtitleLanguage);
        params.put("Bitrate", bitrate);
        params.put("Resolution", quality);
        send(params);
    }

    public void reportPause(VodReplayInfo vod, String audioLanguage, String subtitleLanguage, long kbytes, long timeSpent, long position, int bitrate, String quality) {
        Map<String, Object> params = event("Pause", vod);
        params.put("AudioLanguage", audioLanguage);
        params.put("SubtitleLanguage", subtitleLanguage);
        params.put("SizeKB", kbytes);
        params.put("TimeSpent", timeSpent);
        params.put("Position", position);
        params.put("Bitrate", bitrate);
        params.put("Resolution", quality);
        send(params);
    }

    /**
     * Callers pass both the new and the previous bitrate and resolution; nothing is remembered
     * between calls to derive the previous values.
     */
    public void reportBitrateChange(VodReplayInfo vod, int bitrate, String quality, int previousBitrate, String previousQuality) {
        Map<String, Object> params = event("BitrateChange", vod);
        params.put("Bitrate", bitrate);
        params.put("Resolution", quality);
        params.put("PreviousBitrate", previousBitrate);
        params.put("PreviousResolution", previousQuality);
        send(params);
    }

    /**
     * From and To are sent as given, so a backward seek shows as To smaller than From, e.g. From
     * 120, To 30.
     */
    public void reportSeek(VodReplayInfo vod, long from, long to, String audioLanguage, String subtitleLanguage, int bitrate, String quality) {
        Map<String, Object> params = event("Seek", vod);
        params.put("From", from);
        params.put("To", to);
        params.put("AudioLanguage", audioLanguage);
        params.put("SubtitleLanguage", subtitleLanguage);
        params.put("Bitrate", bitrate);
        params.put("Resolution", quality);
        send(params);
    }

    public void reportBuffering(VodReplayInfo vod, long kbytes, Date start, Date end) {
        Map<String, Object> params = event("Buffering", vod);
        params.put("SizeKB", kbytes);
        // Date.getTime is in milliseconds, so a stall from 1000 ms to 3500 ms sends 2500; both
        // dates must be non-null.
        params.put("DurationMs", end.getTime() - start.getTime());
        send(params);
    }

    /**
     * position is an int here, unlike the long positions of the other events.
     */
    public void reportAdEvent(VodReplayInfo vod, int position, String adEvent, String adData) {
        Map<String, Object> params = event("Ad", vod);
        params.put("Position", position);
        params.put("AdEvent", adEvent);
        params.put("AdData", adData);
        send(params);
    }

    public void reportSubtitleChange(VodReplayInfo vod, String subtitleLanguage, String previousSubtitleLanguage) {
        Map<String, Object> params = event("SubtitleChange", vod);
        params.put("SubtitleLanguage", subtitleLanguage);
        params.put("PreviousSubtitleLanguage", previousSubtitleLanguage);
        send(params);
    }

    public void reportAudioTrackChange(VodReplayInfo vod, String audioLanguage, String previousAudioLanguage) {
        Map<String, Object> params = event("AudioChange", vod);
        params.put("AudioLanguage", audioLanguage);
        params.put("PreviousAudioLanguage", previousAudioLanguage);
        send(params);
    }

    private Map<String, Object> event(String eventType, VodReplayInfo vod) {
        Map<String, Object> params = new HashMap<>();
        params.put("EventType", eventType);
        params.put("SessionId", sessionId);
        params.put("DeviceType", 1);
        params.put("ContentType", "VOD");
        // A null vod still yields a valid event, only without VodId.
        if (vod != null) {
            params.put("VodId", vod.getVodId());
        }
        return params;
    }

    /**
     * Unlike the other reporters, this send has no context check, as the context comes from
     * getApplicationContext at creation.
     */
    private void send(Map<String, Object> params) {
        AppLogger.verbose("PlaybackReporter", params.toString());
        ApiRequester.getInstance(context).requestSession(ApiEndpoints.PLAYBACK_EVENT, params, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failure is logged with its error code only, and the event is dropped.
                AppLogger.verbose("PlaybackReporter", "Error " + errorCode);
            }
        });
    }
}
