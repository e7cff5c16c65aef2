/*
 * Gson holder for subscriber details: a boolean flag that is false when absent, plus name and
 * surname strings.
 */
package tr.ixvoza.app.infos.SSO;

import com.google.gson.annotations.SerializedName;

import tr.ixvoza.app.infos.BaseInfo;

public class SSOSubscriberInfo extends BaseInfo {

    @SerializedName("isVodafone")
    public boolean isVodafone;

    @SerializedName("name")
    public String name;

    @SerializedName("surname")
    public String surname;

}
