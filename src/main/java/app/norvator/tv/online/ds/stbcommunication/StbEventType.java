package app.norvator.tv.online.ds.stbcommunication;

/**
 * Identifies the source of an StbEvent in the broadcast.
 */
public class StbEventType {

    /** Name of the broadcast filter for STB requests */
    public static final String STB_REQUEST_BROADCAST_FILTER  = "app.norvator.tv.online.networking.stbrequest";

    /** Broadcast filter indicating that STB not responded to request in time */
    public static final String STB_TIMEOUT_BROADCAST_FILTER = "app.norvator.tv.online.networking.stbtimeout";


    /**
     * These values are matched as exact text, so renaming one breaks any sender or reader still
     * using the old text.
     */
    public static final String EVENT_STATIONID = "stationId";
    public static final String EVENT_VOD_ID = "id";
    public static final String EVENT_POSITION_SECS = "positionSecs";
    public static final String EVENT_START_TIME = "startTime";

    public static final String EVENT_KEY_PRESSED = "eventKeyPressed";
    public static final String EVENT_PIN = "externalPin";
    public static final String EVENT_PIN_ERROR = "externalPinError";
    public static final String EVENT_DEAL_NAME = "dealName";
    /**
     * These three share their text with the StbInfoType values of the same names.
     */
    public static final String EVENT_PLAY_VIDEO_BY_ID = "playVideoById";
    public static final String EVENT_PLAY_RECORDING = "playRecording";
    public static final String EVENT_PLAY_REPLAY = "playReplay";
    public static final String EVENT_MSG = "msg";

}
