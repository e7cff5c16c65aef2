/*
 * Groups frequently asked questions under a title, with a display order, as read from JSON. Each
 * field is marked with Expose for Gson, and contents holds the FAQInfo entries of the group.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FAQGroup extends BaseInfo {

    @SerializedName("DisplayOrder")
    @Expose
    private Integer displayOrder;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("Contents")
    @Expose
    private List<FAQInfo> contents = null;

    public List<FAQInfo> getContents() {
        return contents;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setContents(List<FAQInfo> contents) {
        this.contents = contents;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
