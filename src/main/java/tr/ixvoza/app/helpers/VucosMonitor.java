/*
 * Each report method takes the common fields from event(), adds its own and hands the map to send.
 * send logs it and posts it to the playback-event endpoint through ApiRequester, the same endpoint
 * PlaybackReporter uses, but with ContentType LIVE. The single instance holds a context that
 * getInstance may fill in later and a session id that restartSession replaces.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.infos.ChannelInfo;

/**
 * Sends live-TV playback events and request timings to the server. Every event carries the
 * monitoring session id, which restartSession renews at each sign-in. Positions are stream
 * timestamps in seconds, sizes in KB and durations in seconds. Without a context, as before the
 * application has finished onCreate, events are only logged.
 */
public class VucosMonitor {

    private static VucosMonitor instance;
    private Context context;
    /**
     * Not final: restartSession swaps it, and event() reads it when a map is built, so maps built
     * before a restart keep the old id.
     */
    private String sessionId = UUID.randomUUID().toString();

    private VucosMonitor(Context context) {
        this.context = context;
    }

    /**
     * The context is stored exactly as passed rather than as the application context, and an empty
     * one is filled by the first later call with a context.
     */
    public static synchronized VucosMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new VucosMonitor(context);
        } else if (instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    public void restartSession() {
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * startMs must come from System.currentTimeMillis; a request started at 5000 and reported at
     * 5320 sends DurationMs 320. The event still carries ContentType LIVE but no ChannelId, since
     * no channel is passed.
     */
    public void reportRequestResult(String url, long startMs, int code) {
        Map<String, Object> params = event("RequestResult", null);
        params.put("Url", url);
        params.put("DurationMs", System.currentTimeMillis() - startMs);
        params.put("ResultCode", code);
        send(params);
    }

    public void reportContentStart(ChannelInfo channel) {
        send(event("ContentStart", channel));
    }

    public void reportPlaybackStart(ChannelInfo channel, String language, long bitrate, String resolution) {
        Map<String, Object> params = event("PlaybackStart", channel);
        params.put("AudioLanguage", language);
        params.put("Bitrate", bitrate);
        params.put("Resolution", resolution);
        send(params);
    }

    /**
     * PlaybackProgress and PlayProgress are separate event types: this one sends only position,
     * time spent and size, while reportPlayProgress also sends tracks, bitrate and resolution.
     */
    public void reportPlaybackProgress(ChannelInfo channel, long position, long timeSpent, long kbytes) {
        Map<String, Object> params = event("PlaybackProgress", channel);
        params.put("Position", position);
        params.put("TimeSpent", timeSpent);
        params.put("SizeKB", kbytes);
        send(params);
    }

    /**
     * Argument order differs from reportPlayProgress, which takes the languages first and puts
     * position after kbytes and timeSpent; callers must follow each signature.
     */
    public void reportWatchDuration(ChannelInfo channel, long position, long kbytes, long timeSpent, String audioLanguage, String subtitleLanguage, long bitrate, String resolution) {
        Map<String, Object> params = event("WatchDuration", channel);
        params.put("Position", position);
        params.put("SizeKB", kbytes);
        params.put("TimeSpent", timeSpent);
        params.put("AudioLanguage", audioLanguage);
        params.put("SubtitleLanguage", subtitleLanguage);
        params.put("Bitrate", bitrate);
        params.put("Resolution", resolution);
        send(params);
    }

    public void reportPlayProgress(ChannelInfo channel, String audioLanguage, String subtitleLanguage, long kbytes, long timeSpent, long position, long bitrate, String resolution) {
        Map<String, Object> params = event("PlayProgress", channel);
        params.put("AudioLanguage", audioLanguage);
        params.put("SubtitleLanguage", subtitleLanguage);
        params.put("SizeKB", kbytes);
        params.put("TimeSpent", timeSpent);
        params.put("Position", position);
        params.put("Bitrate", bitrate);
        params.put("Resolution", resolution);
        send(params);
    }

    /**
     * Both the old and the new values come from the caller; nothing is kept between calls.
     */
    public void reportBitrateChange(ChannelInfo channel, int bitrate, String resolution, long previousBitrate, String previousResolution) {
        Map<String, Object> params = event("BitrateChange", channel);
        params.put("Bitrate", bitrate);
        params.put("Resolution", resolution);
        params.put("PreviousBitrate", previousBitrate);
        params.put("PreviousResolution", previousResolution);
        send(params);
    }

    public void reportSeek(ChannelInfo channel, long from, long to, String audioLanguage, String subtitleLanguage, long bitrate, String resolution) {
        Map<String, Object> params = event("Seek", channel);
        params.put("From", from);
        params.put("To", to);
        params.put("AudioLanguage", audioLanguage);
        params.put("SubtitleLanguage", subtitleLanguage);
        params.put("Bitrate", bitrate);
        params.put("Resolution", resolution);
        send(params);
    }

    public void reportBuffering(ChannelInfo channel, long kbytes, Date start, Date end) {
        Map<String, Object> params = event("Buffering", channel);
        params.put("SizeKB", kbytes);
        // Date.getTime gives milliseconds, so a stall from 2000 to 2750 ms sends 750; start and
        // end must be non-null.
        params.put("DurationMs", end.getTime() - start.getTime());
        send(params);
    }

    private Map<String, Object> event(String eventType, ChannelInfo channel) {
        Map<String, Object> params = new HashMap<>();
        params.put("EventType", eventType);
        params.put("SessionId", sessionId);
        params.put("DeviceType", 1);
        params.put("ContentType", "LIVE");
        // Events without a channel, such as request results, simply omit ChannelId.
        if (channel != null) {
            params.put("ChannelId", channel.getChannelId());
        }
        return params;
    }

    private void send(Map<String, Object> params) {
        AppLogger.verbose("VucosMonitor", params.toString());
        // Without a context the event has been logged but is not sent, and it is not kept for
        // later.
        if (context == null) {
            return;
        }
        ApiRequester.getInstance(context).requestSession(ApiEndpoints.PLAYBACK_EVENT, params, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failure is logged with its code only.
                AppLogger.verbose("VucosMonitor", "Error " + errorCode);
            }
        });
    }
}
