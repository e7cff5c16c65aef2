/*
 * Gson holder for an SSO result block: result, code and description, each kept as a raw string.
 */
package tr.ixvoza.app.infos.SSO;

import com.google.gson.annotations.SerializedName;

import tr.ixvoza.app.infos.BaseInfo;

public class SSOGenericResponseInfo extends BaseInfo {
    @SerializedName("result")
    public String result;

    @SerializedName("resultCode")
    public String resultCode;

    @SerializedName("resultDescription")
    public String resultDescription;
}
