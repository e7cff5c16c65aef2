/*
 * Gathers the app's shared constant values: string keys for stored settings, numeric status codes,
 * the rc_ input codes, time spans in milliseconds, request parameter fragments, and bit masks for
 * movie fields and owner flags. Every field is static final and set from a constant expression, so
 * the compiler copies the primitive and String values into the classes that use them, and changing
 * a value here needs those classes recompiled too.
 */
package app.norvator.tv.online.ds.misc;

/**
 * Holds all constants in the whole application
 */
public class Constants {
    /**
     * Most k-prefixed fields hold a string equal to their own name; kNoSuchData and kChangen are
     * the exceptions, with text that differs from the field name.
     */
    public static final String kDrmToken = "kDrmToken";
    public static final String kABoxResponse = "kABoxResponse";
    public static final String kABoxSerial = "kABoxSerial";
    public static final String kLogin = "kLogin";
    public static final String kSecret = "kSecret";
    public static final String kUnique = "kUnique";
    public static final String kPairingMode = "kPairingMode";
    public static final String kGoogleAccount = "kGoogleAccount";
    public static final String kLanguage = "kLanguage";
    public static final String kReplayPastHours = "kReplayPastHours";
    public static final String kDiUrl = "kDiUrl";
    public static final String kNoSuchData = "!No_such_data!";
    public static final String kChangen = "chanGen";

    /**
     * RequestsHelper.getCustomAndroidId uses kSharedPref as the preferences file name and
     * ANDROID_GENERATED_ID as the entry holding the generated id, so changing either string makes
     * the app create and store a new id.
     */
    public static final String kSharedPref = "kSharedPref";
    public static final String ANDROID_GENERATED_ID = "kGeneratedId";

    public static final String CALL_CENTER_NR = "+99 000000000";

    /**
     * The status codes run 1 to 6 and then jump to 12 for STB_OUT_OF_DATE; 7 to 11 are not
     * assigned here, and every value is distinct.
     */
    public static final int NOT_LOGGED_IN = 1;
    public static final int NETWORK_UNAVAILABLE = 2;
    public static final int NOT_PAIRED = 3;
    public static final int LOGIN_FAIL = 4;
    public static final int TOO_MANY_DEVICES = 5;
    public static final int BAD_CODE = 6;
    public static final int STB_OUT_OF_DATE = 12;

    public static final String DM_TOKEN = "dmToken";
    public static final String DM_TOKEN_EXPIRY = "dmTokenExpiryTimestamp";

    public static final int DEMO_NONE = 0;
    public static final int DEMO_ANONYMOUS = 1;

    /**
     * The rc_ values are plain ints; most are small decimal numbers, rc_vod and rc_dvr are written
     * in hex (61457 and 57399 in decimal), and rc_av is -1.
     */
    public static final int rc_ok = 13;
    public static final int rc_red = 141;
    public static final int rc_green = 142;
    public static final int rc_yellow = 143;
    public static final int rc_blue = 144;
    public static final int rc_media_stop = 145;
    public static final int rc_media_play = 146;
    public static final int rc_media_rew = 150;
    public static final int rc_media_ff = 151;
    public static final int rc_media_rec = 416;
    public static final int rc_media_prev = 424;
    public static final int rc_media_next = 425;
    public static final int rc_vod = 0xf011;
    public static final int rc_dvr = 0xe037;
    public static final int rc_back = 138;
    public static final int rc_list = 134;
    public static final int rc_info = 457;
    public static final int rc_epg = 458;
    public static final int rc_off = 135;
    /**
     * rc_0 to rc_9 equal the char codes of '0' to '9', so a digit maps by subtraction, for example
     * rc_7 - rc_0 == 7 and rc_7 == '7'.
     */
    public static final int rc_0 = 48;
    public static final int rc_1 = 49;
    public static final int rc_2 = 50;
    public static final int rc_3 = 51;
    public static final int rc_4 = 52;
    public static final int rc_5 = 53;
    public static final int rc_6 = 54;
    public static final int rc_7 = 55;
    public static final int rc_8 = 56;
    public static final int rc_9 = 57;
    public static final int rc_av = -1;
    public static final int rc_channel_up = 427;
    public static final int rc_channel_down = 428;
    public static final int rc_volume_up = 447;
    public static final int rc_volume_down = 448;
    public static final int rc_volume_mute = 449;
    public static final int rc_search = 444;
    public static final int rc_exit = 638;

    public static final int rc_right = 39;
    public static final int rc_left = 37;
    public static final int rc_up = 38;
    public static final int rc_down = 40;
    public static final int rc_menu = 642;
    public static final int rc_delete = 8;

    public static final int rc_top = 429;
    public static final int rc_bottom = 430;

    public static final int DEFAULT_SERVER_PORT = 54219;
    public static final String PREF_SERVER_PORT = "prefServerPort"; // preferences key of the server port used in the app

    /**
     * HOUR is 3,600,000 ms and fits in int arithmetic before widening; DAY_LENGTH multiplies by
     * the long HOUR to give 86,400,000, and CACHE_TIME is 600,000 ms, ten minutes.
     */
    public static final long HOUR = 60 * 60 * 1000;
    public static final long MINUTE = 60 * 1000;
    public static final long DAY_LENGTH = 24 * HOUR;
    public static final long CACHE_TIME = MINUTE * 10;

    public static final String MSG_INBOX = "imcMsgInbox";


    /**
     * Database constants
     */
    public static final String DATABASE_NAME = "norvatorDb";


    /**
     * Base program data Requests Params
     */
    public static final String START_TIME_OLD = "s=";
    /**
     * Each fragment ends with '=' and AND joins pairs, so they concatenate directly, for example
     * CHANNEL_ID + 5 + AND + MOVIE_ID + 7 gives "cid=5&movieid=7".
     */
    public static final String PROGRAM_DATA_LOC_ID = "locid=";
    public static final String PROGRAM_DATA_LOC_ID_OLD = "lid=";
    public static final String VOD_ID_OLD = "id=";
    public static final String CHANNEL_ID = "cid=";
    public static final String CHANNEL_ID_OLD = "ci=";
    public static final String MOVIE_ID = "movieid=";
    public static final String AND = "&";
    public static final String LANG_OLD = "lang=";
    /**
     * The share page names end with '?', so parameters can follow at once, for example SHARE_URL +
     * MOVIE_ID + 7 gives "shareurl.aspx?movieid=7".
     */
    public final static String SHARE_URL = "shareurl.aspx?";
    public final static String SHARE_URL_PROGRAM_OLD = "program.aspx?";
    public final static String SHARE_URL_MOVIE_OLD = "movie.aspx?";

    public static final String kRecommendationsTimeStamp = "timestamp";
    /**
     * Two minutes, that is 120,000 ms.
     */
    public static final long RECOMMENDATIONS_REFRESH = MINUTE * 2;


    /**
     * Read as hour and minute pairs, the start is 20:40 and the end 21:05, a 25-minute window;
     * TONIGHT_MIN_DURAION keeps its spelling as it stands.
     */
    public static final int TONIGHT_START_HOUR = 20;
    public static final int TONIGHT_START_MIN = 40;
    public static final int TONIGHT_END_HOUR = 21;
    public static final int TONIGHT_END_MIN = 5;
    public static final int TONIGHT_MIN_DURAION = 40;


    /**
     * Movie Masks
     */
    public static final long MOVIE_MASK_ID = 1;
    /**
     * Each mask is a single bit, so masks combine with |, for example ID | TITLE | POSTER gives
     * 0x0B, and one is tested with (value & MOVIE_MASK_TITLE) != 0.
     */
    public static final long MOVIE_MASK_TITLE = 2;
    public static final long MOVIE_MASK_DURATION = 0x10;
    public static final long MOVIE_MASK_POSTER = 0x08;
    public static final long MOVIE_MASK_CATEGORIES = 0x40;
    public static final long MOVIE_MASK_DESCRIPTION = 0x80;
    public static final long MOVIE_MASK_FLAG = 0x10000;
    public static final long MOVIE_MASK_SERIES_ID = 0x20000;
    public static final long MOVIE_MASK_SERIES_NAME = 0x40000;
    public static final long MOVIE_MASK_SEASON_ID = 0x80000;
    public static final long MOVIE_MASK_SEASON_NAME = 0x100000;
    public static final long MOVIE_MASK_EPISODE = 0x200000;
    public static final long MOVIE_MASK_AIRDATE = 0x1000000;
    public static final long MOVIE_MASK_OWNER = 0x8000000;
    /**
     * The L suffix is required: without it 0x80000000 is the int Integer.MIN_VALUE, which widens
     * to 0xFFFFFFFF80000000 and sets every high bit of the long.
     */
    public static final long MOVIE_MASK_DEALS = 0x80000000L;

    /**
     * RequestsHelper.getOwnersAq keeps an owner only when it has a requested flag bit and
     * OWNER_FLAG_ADULT is clear.
     */
    public static final long OWNER_FLAG_VOD = 0x1;
    public static final long OWNER_FLAG_CATCHUP = 0x2;
    public static final long OWNER_FLAG_ADULT = 0x4;
    public static final long OWNER_FLAG_HAS_SERIES = 0x10;
    public static final long OWNER_FLAG_HAS_GROUP = 0x20;

    public static final String PREFERRED_LANGS = "epgPrefferedLangs";
}
