/*
 * Read-only Gson model of a VOD item's details: identifiers, title, description and poster,
 * playback data (stream, DRM, multi-audio flag, subtitle tracks), rental price and period, the
 * favourite flag and seven audience flags. vodId, seasonNumber and isFavorite are public and can
 * be changed directly by callers; the rest are private and reached through getters. Nothing here
 * parses, orders or checks the values.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A VOD item (film, series or episode) as the details response gives it under Content,
 * ParentEpisode and Episodes. vodId is the content id the requests send; vodVodId is the numeric
 * id that orders the episodes of a series.
 */
public class VodReplayInfo {
    @SerializedName("Id")
    public String vodId;
    /**
     * A long, 0 when the key is missing, which places such an entry before any positive id in an
     * ascending order.
     */
    @SerializedName("VodId")
    private long vodVodId;
    @SerializedName("IsSeries")
    private boolean isSeries;
    /**
     * Public and also exposed through a getter; 0 when the key is absent.
     */
    @SerializedName("SeasonNumber")
    public int seasonNumber;
    @SerializedName("OrginalTitle")
    private String orginalTitle;
    @SerializedName("Description")
    private String vodDescription;
    @SerializedName("PosterImage")
    private String posterImageUrl;
    @SerializedName("StreamUrl")
    private String streamUrl;
    /**
     * Null when the response carries no Drm object.
     */
    @SerializedName("Drm")
    private DRM drm;
    @SerializedName("IsMultiAudioEnabled")
    private boolean multiAudioEnabled;
    /**
     * Null when the key is missing, which differs from an empty list when the response sends
     * TextTracks as [].
     */
    @SerializedName("TextTracks")
    private List<TextTrack> textTracks;
    /**
     * Read as a double; 0.0 when the key is absent.
     */
    @SerializedName("Price")
    private double price;
    @SerializedName("RentPeriod")
    private int rentPeriod;
    /**
     * Public and without a getter, so callers read and write the field itself.
     */
    @SerializedName("IsFavorite")
    public boolean isFavorite;
    /**
     * Each audience flag defaults to false when its key is absent, and its getter uses the get
     * prefix rather than is.
     */
    @SerializedName("GeneralAudience")
    private boolean generalAudience;
    @SerializedName("Plus7Audience")
    private boolean plus7Audience;
    @SerializedName("Plus13Audience")
    private boolean plus13Audience;
    @SerializedName("Plus18Audience")
    private boolean plus18Audience;
    @SerializedName("ViolenceFearAudience")
    private boolean violenceFearAudience;
    @SerializedName("SexAudience")
    private boolean sexAudience;
    @SerializedName("NegativeAudience")
    private boolean negativeAudience;

    public String getVodId() {
        return vodId;
    }

    public long getVodVodId() {
        return vodVodId;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public String getOrginalTitle() {
        return orginalTitle;
    }

    public String getVodDescription() {
        return vodDescription;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public DRM getDrm() {
        return drm;
    }

    public boolean isMultiAudioEnabled() {
        return multiAudioEnabled;
    }

    public List<TextTrack> getTextTracks() {
        return textTracks;
    }

    public double getPrice() {
        return price;
    }

    public int getRentPeriod() {
        return rentPeriod;
    }

    public boolean getGeneralAudience() {
        return generalAudience;
    }

    public boolean getPlus7Audience() {
        return plus7Audience;
    }

    public boolean getPlus13Audience() {
        return plus13Audience;
    }

    public boolean getPlus18Audience() {
        return plus18Audience;
    }

    public boolean getViolenceFearAudience() {
        return violenceFearAudience;
    }

    public boolean getSexAudience() {
        return sexAudience;
    }

    public boolean getNegativeAudience() {
        return negativeAudience;
    }
}
