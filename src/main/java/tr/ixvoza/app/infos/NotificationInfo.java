/*
 * Read-only Gson model of one notification: title, body, date string, read flag and target
 * address, each exposed through a getter with no setters, so parsing is the only way these values
 * are set.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the GET_NOTIFICATIONS list. A targetUrl with the vftv scheme is a deep link.
 */
public class NotificationInfo extends BaseInfo {

    @SerializedName("Title")
    private String title;

    @SerializedName("Body")
    private String body;

    /**
     * Shown as it comes from the server.
     */
    @SerializedName("Date")
    private String date;

    /**
     * A missing IsRead key leaves this false, so such an entry counts as unread.
     */
    @SerializedName("IsRead")
    private boolean isRead;

    /**
     * Null when the key is absent.
     */
    @SerializedName("TargetUrl")
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
