package tr.ixvoza.app.infos;

import com.google.gson.s.c_2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RentContentInfo extends BaseInfo {
    @c_2("IsSeries")
    private boolean isSeries;
    @c_2("Language")
    private String language;
    @c_2("OrginalTitle")
    private String orginalTitle;
    @c_2("PosterImage")
    private String posterImageUrl;
    /**
     * Price is a float, so amounts such as 9.99 are held approximately and should be rounded
     * before display.
     */
    @c_2("Price")
    private float price;
    @c_2("ReleaseYear")
    private String releaseYear;
    @c_2("RentEndDate")
    private String rentEndDate;
    @c_2("RentPeriod")
    private int rentPeriod;
    @c_2("RentStartDate")
    private String rentStartDate;
    @c_2("Id")
    private String vodId;
    @c_2("VodType")
    private int vodType;
}
