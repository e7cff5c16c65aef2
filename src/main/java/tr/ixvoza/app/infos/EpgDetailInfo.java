/*
 * Models the detailed schedule entry for one programme as Gson reads it from JSON. It has scalar
 * fields for titles, dates, description and thumbnail, plus lists of credits, genres, tags and
 * websites, each typed by an inner class. The websites entry nests one level further and holds a
 * main address plus a list of additional typed URLs. Dates stay as the strings the JSON supplies;
 * nothing here parses or checks them. Getters return the stored list references themselves, so a
 * caller that edits a returned list edits this object.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpgDetailInfo extends BaseInfo
{

    @SerializedName("ChannelTitle")
    private String channelTitle;

    @SerializedName("EndDate")
    private String endDate;

    /**
     * Filled from the JSON Credits array. It stays null, not empty, when the key is absent, so
     * callers must check before iterating; the same holds for the other three lists.
     */
    @SerializedName("Credits")
    private List<EpgCreditInfo> epgCreditInfoList;

    @SerializedName("Genres")
    private List<EpgGenreInfo> epgGenreInfoList;

    @SerializedName("TwitterTags")
    private List<EpgTwitterTagInfo> epgTwitterTagInfoList;

    @SerializedName("WebSiteList")
    private List<EpgWebSiteInfo> epgWebSiteInfoList;

    /**
     * Read through getIsRecordable rather than an is-prefixed getter. An absent key leaves it
     * false.
     */
    @SerializedName("IsRecordable")
    private boolean isRecordable;

    /**
     * The Java name differs from its JSON key, Description, and the accessors use the Java name.
     */
    @SerializedName("Description")
    private String programDescription;

    @SerializedName("ProgramId")
    private String programId;

    @SerializedName("StartDate")
    private String startDate;

    @SerializedName("Thumbnail")
    private String thumbnail;

    @SerializedName("Title")
    private String title;

    /**
     * The explicit no-argument constructor lets the object be created empty before its fields are
     * set one by one.
     */
    public EpgDetailInfo()
    {

    }

    public String getChannelTitle()
    {
        return channelTitle;
    }

    public String getEndDate()
    {
        return endDate;
    }

    /**
     * Returns the field itself, not a copy. Adding or removing items through the result changes
     * this object's credits.
     */
    public List<EpgCreditInfo> getEpgCreditInfoList()
    {
        return epgCreditInfoList;
    }

    public List<EpgGenreInfo> getEpgGenreInfoList()
    {
        return epgGenreInfoList;
    }

    public List<EpgTwitterTagInfo> getEpgTwitterTagInfoList()
    {
        return epgTwitterTagInfoList;
    }

    public List<EpgWebSiteInfo> getEpgWebSiteInfoList()
    {
        return epgWebSiteInfoList;
    }

    public boolean getIsRecordable()
    {
        return isRecordable;
    }

    public String getProgramDescription()
    {
        return programDescription;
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

    public void setChannelTitle(String channelTitle)
    {
        this.channelTitle = channelTitle;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public void setEpgCreditInfoList(List<EpgCreditInfo> epgCreditInfoList)
    {
        this.epgCreditInfoList = epgCreditInfoList;
    }

    public void setEpgGenreInfoList(List<EpgGenreInfo> epgGenreInfoList)
    {
        this.epgGenreInfoList = epgGenreInfoList;
    }

    public void setEpgTwitterTagInfoList(List<EpgTwitterTagInfo> epgTwitterTagInfoList)
    {
        this.epgTwitterTagInfoList = epgTwitterTagInfoList;
    }

    public void setEpgWebSiteInfoList(List<EpgWebSiteInfo> epgWebSiteInfoList)
    {
        this.epgWebSiteInfoList = epgWebSiteInfoList;
    }

    public void setIsRecordable(boolean isRecordable)
    {
        this.isRecordable = isRecordable;
    }

    public void setProgramDescription(String programDescription)
    {
        this.programDescription = programDescription;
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

    /**
     * One credited person, with family and given name held separately as the JSON sends them.
     * Joining them for display is left to the caller.
     */
    public class EpgCreditInfo extends BaseInfo
    {

        @SerializedName("FamilyName")
        private String familyName;

        @SerializedName("GivenName")
        private String givenName;

        public EpgCreditInfo()
        {
        }

        public String getFamilyName()
        {
            return familyName;
        }

        public String getGivenName()
        {
            return givenName;
        }

        public void setFamilyName(String familyName)
        {
            this.familyName = familyName;
        }

        public void setGivenName(String givenName)
        {
            this.givenName = givenName;
        }
    }

    /**
     * One genre, carried only by its name string.
     */
    public class EpgGenreInfo extends BaseInfo
    {

        @SerializedName("Name")
        private String name;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public EpgGenreInfo()
        {
        }

    }

    /**
     * Holds a single tag string taken from one element of the TwitterTags array.
     */
    public class EpgTwitterTagInfo extends BaseInfo
    {

        @SerializedName("MainTwitterTag")
        private String mainTwitterTag;

        public String getMainTwitterTag()
        {
            return mainTwitterTag;
        }

        public void setMainTwitterTag(String mainTwitterTag)
        {
            this.mainTwitterTag = mainTwitterTag;
        }

        public EpgTwitterTagInfo()
        {
        }

    }

    /**
     * Pairs a main website string with a list of additional entries. Both come straight from JSON,
     * and either may be null when its key is missing.
     */
    public class EpgWebSiteInfo extends BaseInfo
    {

        @SerializedName("AdditionalWebsite")
        private List<EpgAdditionalWebSiteInfo> epgAdditionalWebSiteInfoList;

        @SerializedName("MainWebSite")
        private String mainWebSite;

        public EpgWebSiteInfo()
        {
        }

        public List<EpgAdditionalWebSiteInfo> getEpgAdditionalWebSiteInfoList()
        {
            return epgAdditionalWebSiteInfoList;
        }

        public String getMainWebSite()
        {
            return mainWebSite;
        }

        public void setEpgAdditionalWebSiteInfoList(List<EpgAdditionalWebSiteInfo> epgAdditionalWebSiteInfoList)
        {
            this.epgAdditionalWebSiteInfoList = epgAdditionalWebSiteInfoList;
        }

        public void setMainWebSite(String mainWebSite)
        {
            this.mainWebSite = mainWebSite;
        }

        /**
         * Nested two levels deep and not static, so in Java each instance is tied to an enclosing
         * EpgWebSiteInfo instance, which is in turn tied to an EpgDetailInfo. Each entry carries a
         * type label and a URL string, and neither is validated here.
         */
        public class EpgAdditionalWebSiteInfo extends BaseInfo
        {
            @SerializedName("Type")
            private String type;

            @SerializedName("Url")
            private String url;

            public EpgAdditionalWebSiteInfo()
            {
            }

            public String getType()
            {
                return type;
            }

            public String getUrl()
            {
                return url;
            }

            public void setType(String type)
            {
                this.type = type;
            }

            public void setUrl(String url)
            {
                this.url = url;
            }
        }
    }
}
