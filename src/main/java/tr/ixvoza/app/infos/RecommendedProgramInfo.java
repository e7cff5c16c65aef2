package tr.ixvoza.app.infos;

import com.google.gson.s.c_2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RecommendedProgramInfo extends BaseInfo {
    @c_2("ChannelTitle")
    private String channelTitle;
    @c_2("EndDate")
    private String endDate;
    @c_2("Description")
    private String programDescription;
    @c_2("ProgramId")
    private String programId;
    @c_2("Title")
    private String programTitle;
    @c_2("StartDate")
    private String startDate;
    @c_2("Thumbnail")
    private String thumbnail;
}
