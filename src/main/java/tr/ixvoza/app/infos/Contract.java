/*
 * Holds one agreement as Gson maps it from JSON: approval type, body, display order, id and title,
 * all behind plain getters and setters. The approved flag has no @Expose, so a Gson built to
 * require @Expose neither reads nor writes it, and it keeps whatever the app assigns.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contract {
    public boolean approved;
    /**
     * The three approval types are the values 2, 1 and 3, to compare with getApprovalType. The
     * constants are not final, so they can be reassigned. Comparing a null Integer from
     * getApprovalType with == unboxes it and throws NullPointerException.
     */
    public static int ApprovalType_EkOnayli = 2;
    public static int ApprovalType_Zorunlu = 1;
    public static int ApprovalType_Opsiyonel = 3;
    @Expose
    @SerializedName("ApprovalType")
    private Integer approvalType;
    @Expose
    @SerializedName("Body")
    private String body;
    @Expose
    @SerializedName("DisplayOrder")
    private Integer displayOrder;
    @Expose
    @SerializedName("Id")
    private Integer id;
    @Expose
    @SerializedName("Title")
    private String title;

    public Integer getApprovalType() {
        return approvalType;
    }

    public String getBody() {
        return body;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setApprovalType(Integer approvalType) {
        this.approvalType = approvalType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
