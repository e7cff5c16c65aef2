/*
 * Immutable description of a resolved stream: its URL, a compact internal flag word, and the
 * strings mLicenseUrl, mDrmCustomData and mCbUrl carried alongside. Channel and video flag words
 * use different bit layouts. The two convert methods reduce either layout to the internal one,
 * which keeps only the HTML bit that isHtml reads. Instances are Parcelable and are written and
 * read back in the same field order.
 */
package app.norvator.tv.online.playback;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaUrl implements Parcelable {

    /**
     * Bit masks of the channel flag layout; this class reads only CHANNEL_FLAG_HTML.
     */
    private static final int CHANNEL_FLAG_GEOBLOCK = 1;
    private static final int CHANNEL_FLAG_WOWZA = 2;
    private static final int CHANNEL_FLAG_PLAYREADY = 4;
    private static final int CHANNEL_FLAG_ADOBEACCESS = 8;
    private static final int CHANNEL_FLAG_IS_LIVE = 1 << 4;
    private static final int CHANNEL_FLAG_IS_RESTART = 1 << 5;
    private static final int CHANNEL_FLAG_AKAMAI = 1 << 6;
    private static final int CHANNEL_FLAG_CDNETWORKS = 1 << 7;
    private static final int CHANNEL_FLAG_TOKEN = 1 << 8;
    private static final int CHANNEL_FLAG_DM = 1 << 14;
    private static final int CHANNEL_FLAG_DMCLOUD = 1 << 15;
    private static final int CHANNEL_FLAG_HTML = 1 << 16;
    /**
     * The video layout places the same meanings on other bits: HTML is 1 << 16 for channels but 1
     * << 4 here.
     */
    private static final int VIDEO_FLAG_TRAILER = 1;
    private static final int VIDEO_FLAG_WOWZA = 1 << 1;
    private static final int VIDEO_FLAG_DM = 1 << 2;
    private static final int VIDEO_FLAG_DMCLOUD = 1 << 3;
    private static final int VIDEO_FLAG_PLAYREADY = 1 << 5;
    private static final int VIDEO_FLAG_ADOBEACCESS = 1 << 6;
    private static final int VIDEO_FLAG_TOKEN = 1 << 7;
    private static final int VIDEO_FLAG_HTML = 1 << 4;
    private static final int VIDEO_FLAG_HARMONIC = 1 << 8;
    public final String mUrl;

    /**
     * Bit of the internal layout stored in mFlags, as produced by the convert methods.
     */
    private static final int FLAG_HTML = 1;
    private final int mFlags;
    public final String mLicenseUrl;
    public final String mDrmCustomData;
    public final String mCbUrl;

    public MediaUrl(String url, int flags, String licenseUrl, String drmCustomData, String cbUrl) {
        this.mUrl = url;
        this.mFlags = flags;
        this.mLicenseUrl = licenseUrl;
        this.mDrmCustomData = drmCustomData;
        this.mCbUrl = cbUrl;
    }

    /**
     * Copy that keeps every field except the URL.
     */
    public MediaUrl withUrl(String url) {
        return new MediaUrl(url, mFlags, mLicenseUrl, mDrmCustomData, mCbUrl);
    }

    /**
     * Example: channel flags 65537 (HTML plus GEOBLOCK) give 1, and every other bit is dropped.
     */
    public static int convertChannelFlags(int flags) {
        int out = 0;
        if ((flags & CHANNEL_FLAG_HTML) != 0) {
            out |= FLAG_HTML;
        }
        return out;
    }

    /**
     * Example: video flags 17 (HTML plus TRAILER) give 1.
     */
    public static int convertVideoFlags(int flags) {
        int out = 0;
        if ((flags & VIDEO_FLAG_HTML) != 0) {
            out |= FLAG_HTML;
        }
        return out;
    }

    public boolean isHtml() {
        return (mFlags & FLAG_HTML) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the constructor argument order used in createFromParcel.
        dest.writeString(mUrl);
        dest.writeInt(mFlags);
        dest.writeString(mLicenseUrl);
        dest.writeString(mDrmCustomData);
        dest.writeString(mCbUrl);
    }

    public static final Parcelable.Creator<MediaUrl> CREATOR = new Parcelable.Creator<MediaUrl>() {
        @Override
        public MediaUrl createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads line up with the write order.
            return new MediaUrl(source.readString(), source.readInt(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public MediaUrl[] newArray(int size) {
            return new MediaUrl[size];
        }
    };
}
