/*
 * Describes one rented content item read from JSON through the @SerializedName keys, with Lombok
 * accessors. It carries the rental window, the rental period, the price and the content's type and
 * language.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RentContentInfo extends BaseInfo {
    @SerializedName("IsSeries")
    private boolean isSeries;
    @SerializedName("Language")
    private String language;
    @SerializedName("OrginalTitle")
    private String orginalTitle;
    @SerializedName("PosterImage")
    private String posterImageUrl;
    /**
     * Price is a primitive float, so a response without this key leaves it at 0 rather than null.
     */
    @SerializedName("Price")
    private float price;
    @SerializedName("ReleaseYear")
    private String releaseYear;
    @SerializedName("RentEndDate")
    private String rentEndDate;
    @SerializedName("RentPeriod")
    private int rentPeriod;
    @SerializedName("RentStartDate")
    private String rentStartDate;
    /**
     * The JSON key "Id" fills vodId, so the key and the field name differ here.
     */
    @SerializedName("Id")
    private String vodId;
    @SerializedName("VodType")
    private int vodType;
}
