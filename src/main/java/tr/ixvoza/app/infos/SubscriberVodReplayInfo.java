package tr.ixvoza.app.infos;

import com.google.gson.s.c_2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubscriberVodReplayInfo extends BaseInfo {
    @c_2("IsSeries")
    private boolean isSeries;
    @c_2("Language")
    private String language;
    @c_2("MinOfferName")
    private String minOfferName;
    @c_2("MovieDuration")
    private long movieDuration;
    @c_2("OrginalTitle")
    private String orginalTitle;
    /**
     * pauseTime, movieDuration, seasonNumber and vodType are primitives, so if they are never set
     * they read as 0, which cannot be told apart from a real zero.
     */
    @c_2("PauseTime")
    private long pauseTime;
    @c_2("PosterImage")
    private String posterImageUrl;
    @c_2("SeasonNumber")
    private int seasonNumber;
    @c_2("StreamUrl")
    private String streamUrl;
    @c_2("Description")
    private String vodDescription;
    @c_2("Id")
    private String vodId;
    @c_2("VodType")
    private int vodType;
    @c_2("WatchEndDate")
    private String watchEndDate;
    @c_2("WatchStartDate")
    private String watchStartDate;
}
