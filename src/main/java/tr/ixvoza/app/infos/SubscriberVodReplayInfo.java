/*
 * Holds one VOD item the subscriber has watched, read from JSON. It carries the titles, poster,
 * stream address, season and type, and the watch window, and Lombok adds the accessors.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubscriberVodReplayInfo extends BaseInfo {
    @SerializedName("IsSeries")
    private boolean isSeries;
    @SerializedName("Language")
    private String language;
    @SerializedName("MinOfferName")
    private String minOfferName;
    /**
     * Duration and pause time are primitive longs, so a response that lacks them leaves 0.
     */
    @SerializedName("MovieDuration")
    private long movieDuration;
    @SerializedName("OrginalTitle")
    private String orginalTitle;
    @SerializedName("PauseTime")
    private long pauseTime;
    @SerializedName("PosterImage")
    private String posterImageUrl;
    @SerializedName("SeasonNumber")
    private int seasonNumber;
    /**
     * The playback address is kept as the raw string from the response, with no parsing here.
     */
    @SerializedName("StreamUrl")
    private String streamUrl;
    @SerializedName("Description")
    private String vodDescription;
    @SerializedName("Id")
    private String vodId;
    @SerializedName("VodType")
    private int vodType;
    @SerializedName("WatchEndDate")
    private String watchEndDate;
    @SerializedName("WatchStartDate")
    private String watchStartDate;
}
