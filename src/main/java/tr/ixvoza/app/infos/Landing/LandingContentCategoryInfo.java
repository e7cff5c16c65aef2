/*
 * Gson data holder for one landing-page row: an identifier, a title, the row kind, the items it
 * lists and a total count. Gson binds the private fields by their serialized names, so the
 * accessors serve only app code.
 */
package tr.ixvoza.app.infos.Landing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LandingContentCategoryInfo {

    @SerializedName("ContentId")
    private String contentId;

    @SerializedName("Title")
    private String title;

    /**
     * Gson reads the code as a string, so "3" yields VOD_CATEGORY, and a code with no matching
     * constant leaves this null.
     */
    @SerializedName("ContentType")
    private ContentType type;

    @SerializedName("Contents")
    private ArrayList<LandingContentInfo> contents;

    /**
     * Read as sent rather than counted from contents, so it can differ from the list's size; stays
     * 0 when absent.
     */
    @SerializedName("TotalCount")
    private int totalCount;

    public String getContentId() {
        return contentId;
    }

    public ArrayList<LandingContentInfo> getContents() {
        return contents;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ContentType getType() {
        return type;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContents(ArrayList<LandingContentInfo> contents) {
        this.contents = contents;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public enum ContentType {
        @SerializedName("1")
        BANNER,
        @SerializedName("2")
        LIVE_TV,
        @SerializedName("3")
        VOD_CATEGORY,
        @SerializedName("4")
        VOD,
        @SerializedName("5")
        CONTINUE_WATCH,
        @SerializedName("6")
        BANNER_LANDSCAPE
    }
}
