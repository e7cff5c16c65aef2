/*
 * Read-only Gson model of a grid item, with a getter for each field and no setters. Only parsing
 * and the parcel adapter's reflection set its fields, so the private field names also act as part
 * of the parcel format.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

/**
 * One VOD in a grid (category pages, recommendations). isDetail tells whether a tap opens the
 * detail page or plays the stream at once.
 */
public class VodContentInfo extends BaseInfo {

    @SerializedName("Id")
    private String vodId;

    @SerializedName("OrginalTitle")
    private String orginalTitle;

    @SerializedName("PosterImage")
    private String posterImageUrl;

    @SerializedName("ReleaseYear")
    private String releaseYear;

    /**
     * Missing keys leave both isDetail and isSeries false.
     */
    @SerializedName("IsDetail")
    private boolean isDetail;

    @SerializedName("IsSeries")
    private boolean isSeries;

    /**
     * Null when the item carries no stream address.
     */
    @SerializedName("StreamUrl")
    private String streamUrl;

    /**
     * An int from the server, 0 when the key is absent.
     */
    @SerializedName("OrderNo")
    private int orderNo;

    public String getVodId() {
        return vodId;
    }

    public String getOrginalTitle() {
        return orginalTitle;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public boolean isDetail() {
        return isDetail;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getOrderNo() {
        return orderNo;
    }
}
