/*
 * Holds one reminder for a scheduled program read from JSON, with the program's times and titles,
 * a thumbnail, the channel's id and title as flat strings, and a nested ChannelInfo.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubscriberReminderInfo extends BaseInfo {
    @SerializedName("ChannelId")
    private String channelId;
    /**
     * Gson builds this nested ChannelInfo from the "ChannelInfo" object in the same response, next
     * to the flat channel fields.
     */
    @SerializedName("ChannelInfo")
    private ChannelInfo channelInfo;
    @SerializedName("ChannelTitle")
    private String channelTitle;
    @SerializedName("EndDate")
    private String endDate;
    @SerializedName("ProgramId")
    private String programId;
    @SerializedName("ProgramTitle")
    private String programTitle;
    @SerializedName("StartDate")
    private String startDate;
    @SerializedName("Thumbnail")
    private String thumbnail;
}
