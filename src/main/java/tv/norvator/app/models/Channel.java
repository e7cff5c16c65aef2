/*
 * Models a channel and the bit flags the server sends for it, and decides whether the channel can
 * play on the current network. The Context form of shouldEnableChannel refreshes the cached 3G and
 * Wi-Fi state at most once per 2000 ms of uptime, using statics shared by all callers. It then
 * calls the three-argument form, which only tests the two no-allow flags.
 */
package tv.norvator.app.models;

import android.content.Context;
import android.os.SystemClock;

import app.norvator.tv.online.ds.network.NetworkHelper;

public class Channel {

    /**
     * Each flag is a single bit of the int from getFlags, so several can be combined with |; for
     * example, FLAG_IS_HD is 1024.
     */
    public static final int FLAG_IS_RECORDABLE = 1 << 1;
    public static final int FLAG_IS_RADIO = 1 << 4;
    public static final int FLAG_NO_ALLOW_WIFI = 1 << 5;
    public static final int FLAG_NO_ALLOW_3G = 1 << 6;
    public static final int FLAG_IS_WEBCAM = 1 << 7;
    public static final int FLAG_IS_PIN_PROTECTED = 1 << 8;
    public static final int FLAG_IS_HD = 1 << 10;
    public static final int FLAG_HAS_DELAY_TV = 1 << 11;
    public static final int FLAG_IS_NOT_SCHEDULED = 1 << 12;
    public static final int FLAG_HAS_BLACKLIST = 1 << 13;
    public static final String ERROR_BLACKOUT = "tv-norvator-app-BLACKOUT";
    public static final String ERROR_NOT_SUBSCRIBED = "tv-norvator-app-NOT_SUBSCRIBED";

    private static long lastNetworkCheckCache;

    private static boolean sIs3gOn = false;
    private static boolean sIsWifiOn = false;

    private int mChannelNumber;
    private int mStationId;
    private String mChannelName;
    private String mIconUrl;
    private int mFlags;
    private String mChannelIdForStreamUrl;

    public static boolean shouldEnableChannel(final Context context, int flags) {
        final long end = SystemClock.uptimeMillis();
        // Within 2000 ms of the last refresh the previous sIs3gOn and sIsWifiOn are reused, so a
        // network change can take up to two seconds to show.
        if (end - lastNetworkCheckCache > 2000) {

            sIs3gOn = NetworkHelper.is3GConnected(context);
            sIsWifiOn = NetworkHelper.isWifiAvailable(context);
            lastNetworkCheckCache = SystemClock.uptimeMillis();
        }

        return shouldEnableChannel(flags, sIs3gOn, sIsWifiOn);
    }

    public static boolean shouldEnableChannel(int flags, boolean is3gOn, boolean isWifiOn) {
        // && binds before ||, so the channel is enabled if either connected network allows it.
        // With FLAG_NO_ALLOW_3G (64) set, 3G alone gives false, but 3G plus Wi-Fi gives true
        // unless FLAG_NO_ALLOW_WIFI is also set.
        return is3gOn && canWatchOn3G(flags) || isWifiOn && canWatchOnWifi(flags);
    }

    public static boolean canWatchOnWifi(int flags) {
        return (flags & Channel.FLAG_NO_ALLOW_WIFI) == 0;
    }

    public static boolean canWatchOn3G(int flags) {
        return (flags & Channel.FLAG_NO_ALLOW_3G) == 0;
    }

    public static boolean hasBlacklist(int flags) {
        return (flags & Channel.FLAG_HAS_BLACKLIST) != 0;
    }

    public int getChannelNumber() {
        return mChannelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.mChannelNumber = channelNumber;
    }

    public int getStationId() {
        return mStationId;
    }

    public void setStationId(int stationId) {
        this.mStationId = stationId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        this.mFlags = flags;
    }

    public String getChannelIdForStreamUrl() {
        return mChannelIdForStreamUrl;
    }

    public void setChannelIdForStreamUrl(String channelIdForStreamUrl) {
        this.mChannelIdForStreamUrl = channelIdForStreamUrl;
    }
}
