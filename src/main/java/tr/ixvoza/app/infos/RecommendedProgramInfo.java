/*
 * Holds one recommended program that Gson fills from a JSON object, binding each field to the key
 * in its @SerializedName. Lombok generates the accessors, and the start and end dates stay
 * unparsed strings.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RecommendedProgramInfo extends BaseInfo {
    @SerializedName("ChannelTitle")
    private String channelTitle;
    @SerializedName("EndDate")
    private String endDate;
    @SerializedName("Description")
    private String programDescription;
    @SerializedName("ProgramId")
    private String programId;
    @SerializedName("Title")
    private String programTitle;
    @SerializedName("StartDate")
    private String startDate;
    @SerializedName("Thumbnail")
    private String thumbnail;
}
