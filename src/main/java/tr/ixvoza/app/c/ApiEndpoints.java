/*
 * Builds every API address by appending a controller/action path to one base address, and does it
 * once, when the class is initialised. The fields are public, static and not final, so any code
 * can reassign one of them. Each address is a separate string, so reassigning one never changes
 * another, even where two fields hold the same path.
 */
package tr.ixvoza.app.c;

/**
 * Addresses of the program's API. The base address is read from the system property
 * tr.ixvoza.app.api (runs and tests point it at the server stand-in); on a device the default stays.
 */
public class ApiEndpoints {

    /**
     * Every path below is appended with no separator of its own, so a property value must end with
     * "/"; without it, "Subscriber/Login" would be glued straight onto the last segment. The
     * property is read only once, at class initialisation, so setting it afterwards changes
     * nothing.
     */
    private static final String BASE_URL = System.getProperty("tr.ixvoza.app.api", "https://api.app.example/");

    /**
     * A copy of the base address; reassigning it does not move any of the addresses below, which
     * were concatenated from BASE_URL when the class loaded.
     */
    public static String channelBaseUrl = BASE_URL;
    /**
     * The same address as CHANNEL_STREAM and CHANNEL_BLACKOUTS; the three fields are independent,
     * so changing one leaves the others as they are.
     */
    public static String streamUrl = BASE_URL + "Channel/Stream";

    // session and subscriber
    public static String LOCALIZATIONS = BASE_URL + "Localization/List";
    /**
     * LOGIN, SSO_LOGIN and LOGIN_CONFIRMATION are three distinct actions of the Subscriber
     * controller.
     */
    public static String LOGIN = BASE_URL + "Subscriber/Login";
    public static String SSO_LOGIN = BASE_URL + "Subscriber/SsoLogin";
    public static String LOGIN_CONFIRMATION = BASE_URL + "Subscriber/LoginConfirmation";
    public static String USER_INFO_ENDPOINT = BASE_URL + "Subscriber/UserInfo";
    public static String DEVICE_INFO_ENDPOINT = BASE_URL + "Device/Info";
    public static String APP_PARAMETERS_ENDPOINT = BASE_URL + "Application/Parameters";
    public static String REGISTRATION = BASE_URL + "Subscriber/Register";
    public static String REQUEST_CALL_CONFIRMATION = BASE_URL + "Subscriber/RequestCallConfirmation";
    public static String CONFIRM_REGISTRATION = BASE_URL + "Subscriber/ConfirmRegistration";
    public static String PASSWORD_ACTIVATION = BASE_URL + "Subscriber/PasswordActivation";
    public static String PASSWORD_UPDATE = BASE_URL + "Subscriber/PasswordUpdate";
    public static String SUBSCRIPTIONS = BASE_URL + "Subscriber/Subscriptions";
    public static String SMS_PREFERENCE = BASE_URL + "Subscriber/SmsPreference";
    public static String EMAIL_UPDATE = BASE_URL + "Subscriber/EmailUpdate";
    public static String DATA_USAGE_APPROVAL = BASE_URL + "Subscriber/DataUsageApproval";
    public static String TERMS_DISAGREE = BASE_URL + "Subscriber/TermsDisagree";
    public static String CONTRACTS = BASE_URL + "Contract/List";
    public static String CONTRACT_ANSWERS = BASE_URL + "Contract/Answers";
    /**
     * USER_AGREEMENTS and CONTENT_TEXT hold the same path, Content/Text.
     */
    public static String USER_AGREEMENTS = BASE_URL + "Content/Text";
    public static String CONTENT_TEXT = BASE_URL + "Content/Text";
    public static String DEVICE_LIST = BASE_URL + "Device/List";
    public static String REMOVE_DEVICE = BASE_URL + "Device/Remove";

    // live TV
    public static String ALL_EPG = BASE_URL + "Epg/All";
    public static String CHANNEL_EPG = BASE_URL + "Epg/Channel";
    public static String GET_EPG_PROGRAM_LIST = BASE_URL + "Epg/ProgramList";
    public static String PROGRAM_DETAIL = BASE_URL + "Epg/ProgramDetail";
    public static String SUGGESTED_PROGRAMS_URL = BASE_URL + "Epg/Suggested";
    public static String SUGGESTED_PROGRAMS_WEEKLY_URL = BASE_URL + "Epg/SuggestedWeekly";
    public static String STREAM_INFO = BASE_URL + "Channel/StreamInfo";
    /**
     * STREAM_ACCESS and STREAM_CHECK hold the same path, Stream/Access.
     */
    public static String STREAM_ACCESS = BASE_URL + "Stream/Access";
    public static String STREAM_CHECK = BASE_URL + "Stream/Access";
    public static String CHANNEL_STREAM = BASE_URL + "Channel/Stream";
    public static String CHANNEL_BLACKOUTS = BASE_URL + "Channel/Stream";
    public static String CHANNEL_PLAY = BASE_URL + "Channel/Play";
    /**
     * FAVORITE and TOGGLE_FAVORITE hold the same path, Favorite/ToggleChannel.
     */
    public static String FAVORITE = BASE_URL + "Favorite/ToggleChannel";
    public static String TOGGLE_FAVORITE = BASE_URL + "Favorite/ToggleChannel";
    public static String FAVORITE_CHANNEL_LIST = BASE_URL + "Favorite/Channels";
    public static String REMOVE_FAVORITE_CHANNEL = BASE_URL + "Favorite/RemoveChannel";
    public static String ADD_REMINDER = BASE_URL + "Reminder/Add";
    /**
     * REMINDERS and SUBSCRIBER_REMINDERS hold the same path, Reminder/List.
     */
    public static String REMINDERS = BASE_URL + "Reminder/List";
    public static String SUBSCRIBER_REMINDERS = BASE_URL + "Reminder/List";
    public static String REMOVE_REMINDER = BASE_URL + "Reminder/Remove";
    public static String CHANNEL_DATA_USAGE = BASE_URL + "DataUsage/Channel";

    // VOD
    public static String FAVORITE_VOD_LIST = BASE_URL + "Favorite/Vods";
    public static String REMOVE_FAVORITE_VOD = BASE_URL + "Favorite/RemoveVod";
    public static String VOD_FAVORITE = BASE_URL + "Favorite/ToggleVod";
    /**
     * VOD_DETAIL and VOD_DETAILS hold the same path, Vod/Detail.
     */
    public static String VOD_DETAIL = BASE_URL + "Vod/Detail";
    public static String VOD_DETAILS = BASE_URL + "Vod/Detail";
    public static String VOD_RECOMMENDATIONS = BASE_URL + "Vod/Recommendations";
    public static String VOD_RECOMMENDATIONS_FOR_VOD = BASE_URL + "Vod/RecommendationsForVod";
    public static String VOD_PURCHASE = BASE_URL + "Vod/Purchase";
    public static String VOD_PLAY = BASE_URL + "Vod/Play";
    public static String RENT_CONTENTS = BASE_URL + "Vod/Rented";
    public static String VOD_DATA_USAGE = BASE_URL + "DataUsage/Vod";

    // other
    public static String LANDING_PAGE = BASE_URL + "Landing/Page";
    public static String SUBSCRIPTION_PACKAGES = BASE_URL + "Package/List";
    public static String PACKAGE_PURCHASE = BASE_URL + "Package/Purchase";
    public static String PACKAGE_CANCEL = BASE_URL + "Package/Cancel";
    public static String GET_NOTIFICATIONS = BASE_URL + "Notification/List";
    public static String FAQ_GROUPS = BASE_URL + "Faq/Groups";
    public static String SEARCH = BASE_URL + "Search/Query";
    public static String SOCIAL_SHARE = BASE_URL + "Social/Share";

    // usage reports: app events (exceptions, screen events) and playback events
    public static String MONITOR_EVENT = BASE_URL + "Monitor/Event";
    /**
     * Monitor/Event and Monitor/Playback are two separate actions of one controller.
     */
    public static String PLAYBACK_EVENT = BASE_URL + "Monitor/Playback";
}
