/*
 * Holds one search result as Gson reads it from JSON: a channel or VOD entry with titles, images,
 * a series flag and start and end dates. The fields are public because SearchInfo$$Parcelable
 * reads and writes them directly, in addition to the Lombok accessors.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SearchInfo extends BaseInfo {
    @SerializedName("ChannelLogo")
    public String channelLogo;
    @SerializedName("ChannelTitle")
    public String channelTitle;
    @SerializedName("ContentTitle")
    public String contentTitle;
    @SerializedName("EndDate")
    public String endDate;
    @SerializedName("IsChannel")
    public boolean isChannel;
    @SerializedName("IsSeries")
    public boolean isSeries;
    @SerializedName("IsVod")
    public boolean isVod;
    @SerializedName("PosterImage")
    public String posterImageUrl;
    /**
     * The JSON key "Id" fills searchId, which is the first value the parcel wrapper writes after
     * the identity.
     */
    @SerializedName("Id")
    public String searchId;
    @SerializedName("StartDate")
    public String startDate;
}
