package tr.ixvoza.app.infos;

import com.google.gson.s.c_2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SearchInfo extends BaseInfo {
    @c_2("ChannelLogo")
    public String channelLogo;
    @c_2("ChannelTitle")
    public String channelTitle;
    @c_2("ContentTitle")
    public String contentTitle;
    @c_2("EndDate")
    public String endDate;
    @c_2("IsChannel")
    public boolean isChannel;
    @c_2("IsSeries")
    public boolean isSeries;
    @c_2("IsVod")
    public boolean isVod;
    @c_2("PosterImage")
    public String posterImageUrl;
    @c_2("Id")
    public String searchId;
    @c_2("StartDate")
    public String startDate;
}
