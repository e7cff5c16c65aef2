/*
 * One question-and-answer entry read from JSON. Besides the three mapped fields it carries two
 * public fields, sectionTitle and hasSectionHeader, which have neither SerializedName nor Expose.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQInfo extends BaseInfo {

    @SerializedName("Body")
    @Expose
    private String body;
    @SerializedName("DisplayOrder")
    @Expose
    private Integer displayOrder;
    @SerializedName("Title")
    @Expose
    private String title;

    public String sectionTitle;
    /**
     * Starts false and stays false until something assigns it, so an entry has no header by
     * default.
     */
    public boolean hasSectionHeader = false;

    public String getBody() {
        return body;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
