/*
 * Holds the string values written into statistics records: action codes for the "a" key, app names
 * and options, the device types chosen by prepareBody, and the type values for banner, favourite,
 * play, reminder and share records. These strings are sent exactly as written, so changing one
 * changes what the server receives.
 */
package tv.norvator.app.statistics;

public class StatsConst {
    // actions
    public static final String ACTION_APP  = "app";
    /**
     * Written by ZapDictionary.
     */
    public static final String ACTION_ZAP  = "zap";
    public static final String ACTION_BANNER  = "banner";
    public static final String ACTION_FAV  = "fav";
    /**
     * The action value is "liveChannel", which differs from APP_NAME_LIVE ("live").
     */
    public static final String ACTION_LIVE  = "liveChannel";
    public static final String ACTION_PUSH  = "push";
    public static final String ACTION_PLAY  = "play";
    /**
     * Same value as PLAY_TYPE_TRAILER; PlayDictionary compares its type only against
     * PLAY_TYPE_MOVIE and falls back to this constant.
     */
    public static final String ACTION_PLAY_TRAILER = "playTrailer";
    public static final String ACTION_REPLAY = "replay";
    public static final String ACTION_TIMESHIFT = "timeshift";
    public static final String ACTION_PLAYING = "playing";
    public static final String ACTION_PAUSE= "pause";
    public static final String ACTION_END = "end";
    public static final String ACTION_PVR_SCHEDULE = "pvrschedule";
    public static final String ACTION_PVR_INSTANT = "pvrinstant";
    public static final String ACTION_SHARE  = "share";
    public static final String ACTION_REMINDER  = "reminder";
    public static final String ACTION_REMOTE_OPEN = "remoteOpen";
    public static final String ACTION_UNPAIR = "unpair";
    public static final String ACTION_RCKEY = "rckey";
    public static final String ACTION_PRELOAD= "pdlpreload";
    // app names
    public static final String APP_NAME_WATCHTV = "watch tv";
    /**
     * Capitalisation varies ("Epg", "Home", "watch tv"), and the values are sent verbatim, so a
     * change in case is reported as a different name.
     */
    public static final String APP_NAME_EPG     = "Epg";
    public static final String APP_NAME_VOD     = "vod";
    public static final String APP_NAME_AVOD    = "avod";
    public static final String APP_NAME_HOME    = "Home";
    public static final String APP_NAME_LIVE    = "live";
    public static final String APP_NAME_MYMEDIA    = "mymedia";
    public static final String APP_NAME_NEWS    = "mobistar news";
    public static final String APP_NAME_SEARCH = "search";
    public static final String APP_NAME_SETTINGS = "settings";
    // options
    public static final String OPTION_LIVE_ALL = "all";
    public static final String OPTION_LIVE_FAV = "favorite";

    public static final String OPTION_EPG_ALL = "all";
    public static final String OPTION_EPG_NOW = "now";
    public static final String OPTION_EPG_DATE = "date";
    public static final String OPTION_EPG_FAV = "favorite";
    public static final String OPTION_EPG_PRIMETIME = "primetime";
    public static final String OPTION_EPG_REMINDER = "reminder";

    public static final String OPTION_SETTINGS_MY_ACCOUNT = "account";
    public static final String OPTION_SETTINGS_FAVORITE = "favorite";
    public static final String OPTION_SETTINGS_RENTALS = "rentals";
    public static final String OPTION_SETTINGS_BOOKMARKS = "bookmarks";
    public static final String OPTION_SETTINGS_REMINDERS = "reminders";
    public static final String OPTION_SETTINGS_SELECT_DECODER = "selecttvdecoder";
    public static final String OPTION_SETTINGS_TUTORIAL = "manual";
    public static final String OPTION_SETTINGS_ABOUT = "about";
    public static final String OPTION_SETTINGS_LOGIN = "connect";
    public static final String OPTION_SETTINGS_DISCONNECT = "disconnect";
    // types
    public static final String DEVICE_TYPE_PHONE = "Android Phone";
    public static final String DEVICE_TYPE_TABLET = "Android Tablet";
    // -------- types
    public static final String BANNER_TYPE_STARTUP  = "startup";
    public static final String BANNER_TYPE_HOME  = "home";
    public static final String BANNER_TYPE_EPG  = "epg";
    public static final String BANNER_TYPE_PLAYER = "player_ad";

    public static final String FAV_TYPE_CHANNEL  = "channel";
    public static final String FAV_TYPE_VOD  = "vod";

    /**
     * The only type that makes PlayDictionary send "play".
     */
    public static final String PLAY_TYPE_MOVIE  = "movie";
    public static final String PLAY_TYPE_TRAILER= "playTrailer";

    public static final String REMINDER_TYPE_NORVATOR  = "norvator";

    /**
     * ShareDictionary always writes this value under "type".
     */
    public static final String SHARE_TYPE_APP  = "ext_app";

}
