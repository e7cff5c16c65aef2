package app.norvator.tv.online.ds.stbcommunication;

/**
 * Various responses from the STB to the phone app. Some responses are merged to the same
 * events because of their meaning.
 */
// The string values don't follow java naming conventions because they are exchanged with the box
public enum StbInfoType {

    /** No response has yet arrived from STB */
    NO_ACTION("No_action"),

    /** STB is disconnected */
    DISCONNECTED("disco_nnected"),

    /** STB has entered Standby mode */
    STANDBY("standby"),

    /** Response to KEY command */
    KEY("keyPress"),

    /** Response to VOLUME command */
    VOLUME("setVolume"),

    /** Volume change reported by the STB */
    VOLUME_("volumeChanged"),


    /** Response to the init data request (retrieved parameters from STB) */
    GET_DATA("getInitBoxData"),

    /** Response to ZAPC command */
    ZAP_CHANNEL("startBroad"),

    /** Response to recording-related commands */
    PLAY_RECORD("playRecord"),
    END_RECORD("endRecord"),
    DEL_RECORD("delRecord"),
    SCHEDULE_RECORD("schedule"),

    /** Returns a list of recordings on STB */
    RECORDINGS_LIST("recordings"),

    // List of commands used for box playback here
    PLAY_PDL("playPDL"),
    PLAY_PLAYLIST_SONG("playPlaylistSong"),
    STOP_PLAYLIST("stopPlaylist"),
    START_PLAYLIST_LIGHT("startPlaylistLight"),
    STOP_SLIDESHOW("stopSlideshow"),
    SET_SLIDESHOW_INTERVAL("setSlideshowInterval"),
    PLAY_SLIDESHOW_PHOTO("playSlideshowPhoto"),
    START_SLIDESHOW_LIGHT("startSlideshowLight"),

    /** Response to WAKE ON LAN command sent by application
     * */
    AWAKEN("awaken"),

    /** Response to PLAY RECORDING command sent by application
     * */
    PLAY_RECORDING("playRecording"),

    /**
     * Response to PLAY VIDEO BY ID command sent by application.
     */
    PLAY_VIDEO_BY_ID("playVideoById"),

    /**
     * Response to PLAY VIDEO BY ID command. PIN must be sent by another command ("pin")
     */
    PIN_REQUIRED("pinRequired"),

    /**
     * Response when a wrong PIN was provided by "pin" command.
     */
    PIN_INCORRECT("pinIncorrect"),

    /**
     * Response to PLAY RECORDING IN REPLAY MODE command sent by application.
     */
    PLAY_REPLAY("playReplay");


    /**
     * Text compared with what the box sends, so changing a value breaks matching with the box.
     */
    private final String value;

    StbInfoType(String value){
        this.value = value;
    }

    /**
     * Returns the wire text, for example "setVolume" for VOLUME, not the constant name.
     * Enum.valueOf cannot parse it back, so incoming text must be compared against value.
     */
    @Override
    public String toString() {
        return value;
    }
}
