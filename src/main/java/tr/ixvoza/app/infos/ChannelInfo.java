/*
 * Holds one channel's data as Gson maps it from JSON keys, plus two EpgInfo fields, and is copied
 * through a Parcel by ChannelInfo$$Parcelable. Most getters and setters just read or assign one
 * field. Two getters differ: getLogoUrl replaces a null URL with an empty string, and isRecordable
 * also consults drm. The parcel code reads and writes the public fields directly, so those two
 * adjustments apply only to callers that go through the getters.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo extends BaseInfo {
    @SerializedName("ChIs3g")
    public boolean is3g;
    @SerializedName("ChdIsToken")
    public boolean isToken;
    @SerializedName("ChdStreamUrl")
    public String streamUrl;
    @SerializedName("ChlLogoUrl")
    public String logoUrl;
    @SerializedName("ChIsRadio")
    public boolean isRadio;
    @SerializedName("ChdLanguageCode")
    public String languageCode;
    @SerializedName("ChdIsLive")
    public boolean isLive;
    @SerializedName("ChdIsGeoBlock")
    public boolean isGeoBlock;
    @SerializedName("ChIsFavorite")
    public boolean isFavorite;
    @SerializedName("OrderNo")
    public int orderNo;
    @SerializedName("MinOfferName")
    public String minOfferName;
    @SerializedName("ChId")
    public int channelId;
    @SerializedName("ChName")
    public String channelName;
    @SerializedName("EpgStartDate")
    public String epgStartDate;
    @SerializedName("EpgEndDate")
    public String epgEndDate;
    @SerializedName("EpgTitle")
    public String epgTitle;
    @SerializedName("NextEpgTitle")
    public String nextEpgTitle;
    @SerializedName("NextEpgStartDate")
    public String nextEpgStartDate;
    @SerializedName("NextEpgEndDate")
    public String nextEpgEndDate;
    @SerializedName("ChdIsRestart")
    public boolean isRestart;
    @SerializedName("ChIsReplay")
    public boolean isReplay;
    @SerializedName("ChIsRecordable")
    public boolean isRecordable;
    /**
     * May be null; isRecordable treats a null drm the same as one whose enabled is not TRUE.
     */
    @SerializedName("Drm")
    public DRM drm;
    @SerializedName("ChlReverseLogoUrl")
    public String reverseLogoUrl;
    @SerializedName("ChShouldRecord")
    public boolean shouldRecord;
    @SerializedName("ChIsWifi")
    public boolean isWifi;
    @SerializedName("ChIsHd")
    public boolean isHd;
    @SerializedName("ChIsThumbnail")
    public boolean isThumbnail;
    @SerializedName("ChdPlayReady")
    public boolean playReady;
    @SerializedName("ChIsBlackList")
    public boolean isBlackList;
    @SerializedName("ChIsAdult")
    public boolean isAdult;

    public EpgInfo currentEpgInfo;
    public EpgInfo nextEpgInfo;

    /**
     * ChannelInfo$$Parcelable.read calls this public no-argument constructor before it assigns the
     * fields.
     */
    public ChannelInfo() {
        super();
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public EpgInfo getCurrentEpgInfo() {
        return currentEpgInfo;
    }

    public DRM getDrm() {
        return drm;
    }

    public String getEpgEndDate() {
        return epgEndDate;
    }

    public String getEpgStartDate() {
        return epgStartDate;
    }

    public String getEpgTitle() {
        return epgTitle;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Turns a null logoUrl into an empty string so callers can use the result without a null
     * check. The field itself can still hold null, which is what the parcel code writes.
     */
    public String getLogoUrl() {
        return logoUrl == null ? "" : logoUrl;
    }

    public String getMinOfferName() {
        return minOfferName;
    }

    public String getNextEpgEndDate() {
        return nextEpgEndDate;
    }

    public EpgInfo getNextEpgInfo() {
        return nextEpgInfo;
    }

    public String getNextEpgStartDate() {
        return nextEpgStartDate;
    }

    public String getNextEpgTitle() {
        return nextEpgTitle;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public String getReverseLogoUrl() {
        return reverseLogoUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public boolean is3g() {
        return is3g;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public boolean isBlackList() {
        return isBlackList;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isGeoBlock() {
        return isGeoBlock;
    }

    public boolean isHd() {
        return isHd;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * Returns the field playReady, whose name has no is prefix, unlike most boolean fields here.
     */
    public boolean isPlayReady() {
        return playReady;
    }

    public boolean isRadio() {
        return isRadio;
    }

    /**
     * Reading drm once into a local gives both checks the same object. Examples: flag true and drm
     * null gives true; flag true and enabled null or FALSE gives true; flag true and enabled TRUE
     * gives false; flag false always gives false.
     */
    public boolean isRecordable() {
        DRM drm = this.drm;
        return isRecordable && (drm == null || !Boolean.TRUE.equals(drm.enabled));
    }

    public boolean isReplay() {
        return isReplay;
    }

    public boolean isRestart() {
        return isRestart;
    }

    public boolean isShouldRecord() {
        return shouldRecord;
    }

    public boolean isThumbnail() {
        return isThumbnail;
    }

    public boolean isToken() {
        return isToken;
    }

    public boolean isWifi() {
        return isWifi;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public void setBlackList(boolean blackWithImage) {
        isBlackList = blackWithImage;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setCurrentEpgInfo(EpgInfo currentEpgInfo) {
        this.currentEpgInfo = currentEpgInfo;
    }

    /**
     * Replacing drm can change the result of isRecordable even though the recordable flag stays
     * the same.
     */
    public void setDrm(DRM drm) {
        this.drm = drm;
    }

    public void setEpgEndDate(String epgEndDate) {
        this.epgEndDate = epgEndDate;
    }

    public void setEpgStartDate(String epgStartDate) {
        this.epgStartDate = epgStartDate;
    }

    public void setEpgTitle(String epgTitle) {
        this.epgTitle = epgTitle;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setGeoBlock(boolean geoBlock) {
        isGeoBlock = geoBlock;
    }

    public void setHd(boolean HD) {
        isHd = HD;
    }

    public void setIs3g(boolean is3g) {
        this.is3g = is3g;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    /**
     * Stores null as given; only getLogoUrl maps it to an empty string.
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMinOfferName(String minOfferName) {
        this.minOfferName = minOfferName;
    }

    public void setNextEpgEndDate(String nextEpgEndDate) {
        this.nextEpgEndDate = nextEpgEndDate;
    }

    public void setNextEpgInfo(EpgInfo nextEpgInfo) {
        this.nextEpgInfo = nextEpgInfo;
    }

    public void setNextEpgStartDate(String nextEpgStartDate) {
        this.nextEpgStartDate = nextEpgStartDate;
    }

    public void setNextEpgTitle(String nextEpgTitle) {
        this.nextEpgTitle = nextEpgTitle;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setPlayReady(boolean playReady) {
        this.playReady = playReady;
    }

    public void setRadio(boolean radio) {
        isRadio = radio;
    }

    /**
     * Sets only the raw flag, so isRecordable can still return false afterwards when drm.enabled
     * is TRUE.
     */
    public void setRecordable(boolean recordable) {
        isRecordable = recordable;
    }

    public void setReplay(boolean replay) {
        isReplay = replay;
    }

    public void setRestart(boolean restart) {
        isRestart = restart;
    }

    public void setReverseLogoUrl(String reverseLogoUrl) {
        this.reverseLogoUrl = reverseLogoUrl;
    }

    public void setShouldRecord(boolean shouldRecord) {
        this.shouldRecord = shouldRecord;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setThumbnail(boolean thumbnail) {
        isThumbnail = thumbnail;
    }

    public void setToken(boolean token) {
        isToken = token;
    }

    public void setWifi(boolean wifi) {
        isWifi = wifi;
    }
}
