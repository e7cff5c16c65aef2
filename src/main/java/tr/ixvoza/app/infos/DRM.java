/*
 * Holds a channel's DRM settings: an auth key, HLS and MPEG-DASH stream URLs and types, and
 * PlayReady and Widevine server URLs, all mapped by Gson from the keys named in @SerializedName.
 * Only enabled is public, and it is a boxed Boolean, so it can be null when the JSON omits it.
 * ChannelInfo.isRecordable reads enabled directly. DRM$$Parcelable reaches the private fields by
 * their names, so renaming a field here means changing the matching string there.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DRM {

    @Expose
    @SerializedName("AuthKey")
    private String authKey;
    /**
     * Public so ChannelInfo and DRM$$Parcelable can read it without the getter. Null and FALSE are
     * told apart only by code that checks for null, as the parcel writer does.
     */
    @Expose
    @SerializedName("Enabled")
    public Boolean enabled;
    @Expose
    @SerializedName("HlsStreamType")
    private String hlsStreamType;
    @Expose
    @SerializedName("HlsStreamUrl")
    private String hlsStreamUrl;
    @Expose
    @SerializedName("MpegDashStreamType")
    private String mpegDashStreamType;
    @Expose
    @SerializedName("MpegDashStreamUrl")
    private String mpegDashStreamUrl;
    @Expose
    @SerializedName("PlayReadyServerUrl")
    private String playReadyServerUrl;
    @Expose
    @SerializedName("WidevineServerUrl")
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
