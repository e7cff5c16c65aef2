/*
 * Gson data holder for a single landing item, which arrives inside the contents list of
 * LandingContentCategoryInfo. It carries identifiers, a title, link and image addresses, a
 * favorite flag, the release year, a pause position and an order number. The nested BannerType
 * enum maps the item's type code to a constant.
 */
package tr.ixvoza.app.infos.Landing;

import com.google.gson.annotations.SerializedName;

public class LandingContentInfo {
    @SerializedName("ContentId")
    private String contentId;

    @SerializedName("Title")
    private String title;

    @SerializedName("ContentUrl")
    private String contentUrl;

    @SerializedName("ImageUrl")
    private String imageUrl;

    /**
     * Only the codes 1 to 6 and 99 match a constant; any other code, such as "7", deserializes to
     * null.
     */
    @SerializedName("Type")
    private BannerType type;

    /**
     * Gson binds this field by its own name, not through isFavorite() or setFavorite(), so
     * renaming the accessors does not change parsing.
     */
    @SerializedName("IsFavorite")
    private boolean isFavorite;

    /**
     * Kept exactly as the string sent; nothing here parses it as a number.
     */
    @SerializedName("ReleaseYear")
    private String releaseYear;

    /**
     * Stays 0 when the JSON omits it, and nothing in this class converts its unit.
     */
    @SerializedName("PauseTime")
    private long pauseTime;

    /**
     * Stays 0 when absent; nothing in this class sorts by it.
     */
    @SerializedName("OrderNo")
    private int orderNo;

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setReleaseYear(String description) {
        this.releaseYear = description;
    }

    public String getTitle() {
        return title;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public BannerType getType() {
        return type;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(BannerType type) {
        this.type = type;
    }

    public enum BannerType {
        @SerializedName("1")
        LIVE_TV,
        @SerializedName("2")
        VOD_CONTENT,
        @SerializedName("3")
        VOD_PROVIDER,
        @SerializedName("4")
        VOD_CATEGORY,
        @SerializedName("5")
        VOD_PACKAGE,
        @SerializedName("6")
        VOD_SERIES,
        /**
         * The codes jump from 6 to 99, so values in between have no constant and read as null.
         */
        @SerializedName("99")
        NO_REDIRECTION
    }
}
