/*
 * String values written into event records: ACTION_ values go under the "a" key, and the other
 * groups supply type, option, name and device values. Comparisons in the code use equals, so
 * values match only exactly, including case.
 */
package app.norvator.tv.online.ds.statistics;

public class StatsConst {

    /**
     * PlayDictionary and ReminderDictionary each choose one of two ACTION_ values per event;
     * PlayerActionDictionary takes its "a" from the caller, so it may carry any of them.
     */
    public static final String ACTION_ZAP = "zap";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_END = "end";
    public static final String ACTION_TIMESHIFT = "timeshift";
    public static final String ACTION_PAIR = "pair";
    public static final String ACTION_UNPAIR = "unpair";
    /**
     * publishEvent compares "a" with this value to keep the latest app event in mLastEvent.
     */
    public static final String ACTION_APP = "app";
    public static final String ACTION_FAV = "fav";
    public static final String ACTION_PVR_ADD = "pvradd";
    public static final String ACTION_PVR_INSTANT = "pvrinstant";
    public static final String ACTION_PVR_SCHEDULE = "pvrschedule";
    public static final String ACTION_WATCHED = "watched";
    public static final String ACTION_DEMOUSER = "demouser";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_REPLAY = "replay";
    public static final String ACTION_PUSH = "push";
    public static final String ACTION_LIVE = "liveChannel";
    public static final String ACTION_RCKEY = "rckey";
    public static final String ACTION_REMOTE_OPEN = "remoteOpen";
    public static final String ACTION_BANNER = "banner";
    public static final String ACTION_PLAYING = "playing";
    public static final String ACTION_DM_TRAILER = "dmtrailer";
    public static final String ACTION_DM_VOD = "dmvod";
    public static final String ACTION_PRELOAD = "pdlpreload";
    public static final String ACTION_REMINDER_ADD = "reminder";
    public static final String ACTION_REMINDER_REMOVE = "remove_reminder";
    /**
     * Shares its value "playTrailer" with PLAY_TYPE_TRAILER below.
     */
    public static final String ACTION_PLAY_TRAILER = "playTrailer";

    /**
     * RCKEY_TYPE_VOD and FAV_TYPE_VOD both equal "vod", and RCKEY_TYPE_SEARCH equals
     * APP_NAME_SEARCH, so a value alone does not tell which group it came from.
     */
    public static final String RCKEY_TYPE_VOD = "vod";
    public static final String RCKEY_TYPE_MENU = "menu";
    public static final String RCKEY_TYPE_GUIDE = "guide";
    public static final String RCKEY_TYPE_LIST = "list";
    public static final String RCKEY_TYPE_STANDBY = "standby";
    public static final String RCKEY_TYPE_SEARCH = "search";

    public static final String MEDIUM_TV = "tv";
    public static final String MEDIUM_WEBCAM = "webcam";
    public static final String MEDIUM_RADIO = "radio";

    public static final String PUSH_TYPE_PHOTO = "photo";
    public static final String PUSH_TYPE_AUDIO = "audio";

    /**
     * PlayDictionary compares against PLAY_TYPE_MOVIE only; PLAY_TYPE_TRAILER is never tested
     * there, so any non-movie type ends up as a trailer play.
     */
    public static final String PLAY_TYPE_MOVIE = "movie";
    public static final String PLAY_TYPE_TRAILER = "playTrailer";

    /**
     * ShareDictionary always writes this under "type".
     */
    public static final String SHARE_TYPE_APP = "ext_app";

    public static final String FAV_TYPE_VOD = "vod";
    public static final String FAV_TYPE_CHANNEL = "channel";

    /**
     * TIMESHIFT_TYPE_PLAY and TIMESHIFT_TYPE_PAUSE hold the same strings as ACTION_PLAY and
     * ACTION_PAUSE, but they go under "type" rather than "a".
     */
    public static final String TIMESHIFT_TYPE_PLAY = "play";
    public static final String TIMESHIFT_TYPE_PAUSE = "pause";
    public static final String TIMESHIFT_TYPE_REW = "rew";
    public static final String TIMESHIFT_TYPE_FFWD = "ffwd";

    /**
     * prepareBody picks one of these for the batch "type" from the tablet flag computed by
     * UIHelper.isTablet.
     */
    public static final String DEVICE_TYPE_TABLET = "Android Tablet";
    public static final String DEVICE_TYPE_PHONE = "Android Phone";

    /**
     * PVR_TYPE_RCKEY equals ACTION_RCKEY, and PVR_TYPE_EPG equals BANNER_TYPE_EPG.
     */
    public static final String PVR_TYPE_MYMEDIA = "mymedia";
    public static final String PVR_TYPE_EPG = "epg";
    public static final String PVR_TYPE_RCKEY = "rckey";

    public static final String BANNER_TYPE_STARTUP = "startup";
    public static final String BANNER_TYPE_HOME = "home";
    public static final String BANNER_TYPE_EPG = "epg";
    /**
     * The constant name and its value differ: this sends "player_ad".
     */
    public static final String BANNER_TYPE_PLAYER = "player_ad";

    public static final String REMINDER_TYPE_NORVATOR = "tvvendor";

    /**
     * OPTION_EPG_FAV and OPTION_LIVE_FAV are both "favorite", and every OPTION_ value ending in
     * ALL is "all".
     */
    public static final String OPTION_EPG_NOW = "now";
    public static final String OPTION_EPG_DATE = "date";
    public static final String OPTION_EPG_PRIMETIME = "primetime";
    public static final String OPTION_EPG_ALL = "all";
    public static final String OPTION_EPG_FAV = "favorite";

    public static final String OPTION_LIVE_FAV = "favorite";
    public static final String OPTION_LIVE_ALL = "all";


    public static final String OPTION_RECORDINGS_UNWATCHED = "unwatched";
    public static final String OPTION_RECORDINGS_PLANNED = "planned";
    public static final String OPTION_RECORDINGS_ALL = "all";


    public static final String OPTION_VOD_RECOMMENDATIONS = "recommendations";

    public static final String OPTION_SETTINGS_SELECT_DECODER = "selecttvdecoder";
    public static final String OPTION_SETTINGS_DISCONNECT = "disconnect";
    public static final String OPTION_SETTINGS_BOOKMARKS = "bookmarks";
    public static final String OPTION_SETTINGS_REMINDERS = "reminders";
    /**
     * These option values are sent as written: OPTION_SETTINGS_LOGIN sends "connect" and
     * OPTION_SETTINGS_TUTORIAL sends "manual".
     */
    public static final String OPTION_SETTINGS_LOGIN = "connect";
    public static final String OPTION_SETTINGS_TUTORIAL = "manual";
    public static final String OPTION_SETTINGS_FAQ = "faq";
    public static final String OPTION_SETTINGS_RENTALS = "rentals";
    public static final String OPTION_SETTINGS_PROXIMITY = "proximity";
    public static final String OPTION_SETTINGS_FAVORITE = "favorites";
    public static final String OPTION_SETTINGS_ABOUT = "about";


    public static final String APP_NAME_REMOTE = "remote";
    public static final String APP_NAME_SEARCH = "search";

    /**
     * Unlike the other app names, these three are capitalized; under equals, "Home" and "home" are
     * different names.
     */
    public static final String APP_NAME_HOME = "Home";
    public static final String APP_NAME_EPG = "Epg";
    public static final String APP_NAME_REPLAY = "Replay";
    public static final String APP_NAME_WATCHTV = "watch tv";
    public static final String APP_NAME_AVOD = "avod";
    public static final String APP_NAME_RECORDINGS = "recordings";
    /**
     * Sends "catchup", not a value that matches the constant's name.
     */
    public static final String APP_NAME_TV_ON_DEMAND = "catchup";
    public static final String APP_NAME_VOD = "vod";
    public static final String APP_NAME_SETTINGS = "settings";
    /**
     * Equals PVR_TYPE_MYMEDIA; APP_NAME_WATCHTV and APP_NAME_NEWS contain spaces.
     */
    public static final String APP_NAME_MYMEDIA = "mymedia";
    public static final String APP_NAME_NEWS = "telco news";
}
