/*
 * Gson holder for an SSO token whose identifier, timeout and username are all raw strings, with no
 * parsing done here.
 */
package tr.ixvoza.app.infos.SSO;

import com.google.gson.annotations.SerializedName;

import tr.ixvoza.app.infos.BaseInfo;

public class SSOTokenInfo extends BaseInfo {
    @SerializedName("tokenId")
    public String tokenId;

    @SerializedName("tokenTimeout")
    public String tokenTimeout;

    @SerializedName("username")
    public String username;
}
