package tr.ixvoza.app.infos;

import com.google.gson.s.a_2;
import com.google.gson.s.c_2;

/**
 * DRM settings attached to a channel. Only enabled is public; the parcel adapter names the private
 * fields as strings, so a rename here must be matched in DRM$$Parcelable.
 */
public class DRM {

    @a_2
    @c_2("AuthKey")
    private String authKey;
    /**
     * Three states: null, true or false. ChannelInfo.isRecordable() treats null and false alike,
     * and only true blocks recording. Unboxing a null here, as in if (getEnabled()), throws
     * NullPointerException.
     */
    @a_2
    @c_2("Enabled")
    public Boolean enabled;
    @a_2
    @c_2("HlsStreamType")
    private String hlsStreamType;
    @a_2
    @c_2("HlsStreamUrl")
    private String hlsStreamUrl;
    @a_2
    @c_2("MpegDashStreamType")
    private String mpegDashStreamType;
    @a_2
    @c_2("MpegDashStreamUrl")
    private String mpegDashStreamUrl;
    @a_2
    @c_2("PlayReadyServerUrl")
    private String playReadyServerUrl;
    @a_2
    @c_2("WidevineServerUrl")
    private String widevineServerUrl;

    public String getAuthKey() {
        return authKey;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getHlsStreamType() {
        return hlsStreamType;
    }

    public String getHlsStreamUrl() {
        return hlsStreamUrl;
    }

    public String getMpegDashStreamType() {
        return mpegDashStreamType;
    }

    public String getMpegDashStreamUrl() {
        return mpegDashStreamUrl;
    }

    public String getPlayReadyServerUrl() {
        return playReadyServerUrl;
    }

    public String getWidevineServerUrl() {
        return widevineServerUrl;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setHlsStreamType(String hlsStreamType) {
        this.hlsStreamType = hlsStreamType;
    }

    public void setHlsStreamUrl(String hlsStreamUrl) {
        this.hlsStreamUrl = hlsStreamUrl;
    }

    public void setMpegDashStreamType(String mpegDashStreamType) {
        this.mpegDashStreamType = mpegDashStreamType;
    }

    public void setMpegDashStreamUrl(String mpegDashStreamUrl) {
        this.mpegDashStreamUrl = mpegDashStreamUrl;
    }

    public void setPlayReadyServerUrl(String playReadyServerUrl) {
        this.playReadyServerUrl = playReadyServerUrl;
    }

    public void setWidevineServerUrl(String widevineServerUrl) {
        this.widevineServerUrl = widevineServerUrl;
    }
}
