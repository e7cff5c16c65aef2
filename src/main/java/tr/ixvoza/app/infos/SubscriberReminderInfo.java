package tr.ixvoza.app.infos;

import com.google.gson.s.c_2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubscriberReminderInfo extends BaseInfo {
    @c_2("ChannelId")
    private String channelId;
    /**
     * channelInfo is a nested object, unlike channelId and channelTitle beside it, and it stays
     * null unless set.
     */
    @c_2("ChannelInfo")
    private ChannelInfo channelInfo;
    @c_2("ChannelTitle")
    private String channelTitle;
    @c_2("EndDate")
    private String endDate;
    @c_2("ProgramId")
    private String programId;
    @c_2("ProgramTitle")
    private String programTitle;
    @c_2("StartDate")
    private String startDate;
    @c_2("Thumbnail")
    private String thumbnail;
}
