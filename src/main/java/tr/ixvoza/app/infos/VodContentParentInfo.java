/*
 * Gson model of a VOD category; parsing fills all three fields, while the two-argument constructor
 * builds one by hand without a VOD list. The setters change only title and requestUri, and the
 * parcel adapter sets the list by field name.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A VOD category: its title, the first page of its VODs and the address that pages through it
 * (with &startIndex= and &count=).
 */
public class VodContentParentInfo extends BaseInfo {

    @SerializedName("Title")
    private String title;

    @SerializedName("Contents")
    private List<VodContentInfo> vodContentInfoList;

    @SerializedName("RequestUri")
    private String requestUri;

    /**
     * Used by the parcel adapter, and by Gson, to create an empty instance before the fields are
     * set.
     */
    public VodContentParentInfo() {
    }

    /**
     * A category the landing page links to: its title and the address of its pages.
     */
    public VodContentParentInfo(String title, String requestUri) {
        this.title = title;
        this.requestUri = requestUri;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null for instances built with the two-argument constructor, since nothing in this class sets
     * the list.
     */
    public List<VodContentInfo> getVodContentInfoList() {
        return vodContentInfoList;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }
}
