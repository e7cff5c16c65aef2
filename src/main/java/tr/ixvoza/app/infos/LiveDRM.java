/*
 * Holds the DRM and stream settings of a live source, filled by Gson from the JSON keys named in
 * @SerializedName and read back through plain getters and setters. Eight fields are private
 * Strings, and drmEnabled is a public Boolean that stays null when its key is absent. All nine
 * fields carry @Expose, so they are kept even when Gson skips fields without that annotation. The
 * Parceler wrapper in this package reads and writes the private fields by their Java names through
 * reflection, so renaming one here must be matched there.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveDRM
{
    /**
     * The JSON key differs from the field name: "DrmAuthKey" fills authKey.
     */
    @SerializedName("DrmAuthKey")
    @Expose
    private String authKey;
    @SerializedName("PlayReadyServerUrl")
    @Expose
    private String playReadyServerUrl;
    @SerializedName("MpegDashStreamType")
    @Expose
    private String mpegDashStreamType;
    @SerializedName("WidevineServerUrl")
    @Expose
    private String widevineServerUrl;
    /**
     * Public, and the parcel wrapper reads and writes it directly instead of by reflection. As a
     * Boolean rather than a boolean, it keeps a missing JSON key distinct from false.
     */
    @SerializedName("DrmEnabled")
    @Expose
    public Boolean drmEnabled;
    @SerializedName("HlsStreamUrl")
    @Expose
    private String hlsStreamUrl;
    @SerializedName("DashDvrStreamUrl")
    @Expose
    private String dashDvrStreamUrl;
    @SerializedName("HlsStreamType")
    @Expose
    private String hlsStreamType;
    @SerializedName("DashEdgeStreamUrl")
    @Expose
    private String dashEdgeStreamUrl;

    /**
     * The no-argument constructor is what the parcel read uses to create an empty instance before
     * setting its fields; Gson can also build through it.
     */
    public LiveDRM() {
    }

    /**
     *
     * @return
     *     The authKey
     */
    public String getAuthKey() {
        return authKey;
    }

    /**
     *
     * @param authKey
     *     The DrmAuthKey
     */
    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    /**
     *
     * @return
     *     The playReadyServerUrl
     */
    public String getPlayReadyServerUrl() {
        return playReadyServerUrl;
    }

    /**
     *
     * @param playReadyServerUrl
     *     The PlayReadyServerUrl
     */
    public void setPlayReadyServerUrl(String playReadyServerUrl) {
        this.playReadyServerUrl = playReadyServerUrl;
    }

    /**
     *
     * @return
     *     The mpegDashStreamType
     */
    public String getMpegDashStreamType() {
        return mpegDashStreamType;
    }

    /**
     *
     * @param mpegDashStreamType
     *     The MpegDashStreamType
     */
    public void setMpegDashStreamType(String mpegDashStreamType) {
        this.mpegDashStreamType = mpegDashStreamType;
    }

    /**
     *
     * @return
     *     The widevineServerUrl
     */
    public String getWidevineServerUrl() {
        return widevineServerUrl;
    }

    /**
     *
     * @param widevineServerUrl
     *     The WidevineServerUrl
     */
    public void setWidevineServerUrl(String widevineServerUrl) {
        this.widevineServerUrl = widevineServerUrl;
    }

    /**
     *
     * @return
     *     The drmEnabled
     */
    public Boolean getDrmEnabled() {
        // May return null when the key was missing or the setter was given null, so unboxing it
        // without a check throws a NullPointerException.
        return drmEnabled;
    }

    /**
     *
     * @param drmEnabled
     *     The DrmEnabled
     */
    public void setDrmEnabled(Boolean drmEnabled) {
        // Passing null is allowed, and the parcel wrapper writes it as the -1 flag.
        this.drmEnabled = drmEnabled;
    }

    /**
     *
     * @return
     *     The hlsStreamUrl
     */
    public String getHlsStreamUrl() {
        return hlsStreamUrl;
    }

    /**
     *
     * @param hlsStreamUrl
     *     The HlsStreamUrl
     */
    public void setHlsStreamUrl(String hlsStreamUrl) {
        this.hlsStreamUrl = hlsStreamUrl;
    }

    /**
     *
     * @return
     *     The dashDvrStreamUrl
     */
    public String getDashDvrStreamUrl() {
        return dashDvrStreamUrl;
    }

    /**
     *
     * @param dashDvrStreamUrl
     *     The DashDvrStreamUrl
     */
    public void setDashDvrStreamUrl(String dashDvrStreamUrl) {
        this.dashDvrStreamUrl = dashDvrStreamUrl;
    }

    /**
     *
     * @return
     *     The hlsStreamType
     */
    public String getHlsStreamType() {
        return hlsStreamType;
    }

    /**
     *
     * @param hlsStreamType
     *     The HlsStreamType
     */
    public void setHlsStreamType(String hlsStreamType) {
        this.hlsStreamType = hlsStreamType;
    }

    /**
     *
     * @return
     *     The dashEdgeStreamUrl
     */
    public String getDashEdgeStreamUrl() {
        return dashEdgeStreamUrl;
    }

    /**
     *
     * @param dashEdgeStreamUrl
     *     The DashEdgeStreamUrl
     */
    public void setDashEdgeStreamUrl(String dashEdgeStreamUrl) {
        // Like the other setters, this assigns the value without any check, so null or an empty
        // string is stored as given.
        this.dashEdgeStreamUrl = dashEdgeStreamUrl;
    }

}
