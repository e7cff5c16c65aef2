/*
 * Holds a short schedule entry. Gson fills the annotated string fields from JSON, and
 * EpgInfo$$Parcelable copies them together with channelInfo across a Parcel. The getters and
 * setters cover only the six string fields; channelInfo has no accessor and is reached directly as
 * a public field.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

public class EpgInfo extends BaseInfo
{

    /**
     * Kept apart from channelInfo. Nothing here checks that the two refer to the same channel.
     */
    @SerializedName("ChannelId")
    public String channelId;

    /**
     * Unlike its neighbours it has no SerializedName annotation and no accessor, but the parcel
     * wrapper still writes and reads it.
     */
    public ChannelInfo channelInfo;

    @SerializedName("EndDate")
    public String endDate;

    @SerializedName("ProgramId")
    public String programId;

    @SerializedName("StartDate")
    public String startDate;

    @SerializedName("Thumbnail")
    public String thumbnail;

    @SerializedName("Title")
    public String title;

    public EpgInfo()
    {
    }

    public String getChannelId()
    {
        return channelId;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public String getProgramId()
    {
        return programId;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getTitle()
    {
        return title;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public void setProgramId(String programId)
    {
        this.programId = programId;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
