/*
 * Top-level Gson holder for an SSO reply that nests the result, one-time password, subscriber and
 * token blocks; any block absent from the JSON stays null.
 */
package tr.ixvoza.app.infos.SSO;

import com.google.gson.annotations.SerializedName;

import tr.ixvoza.app.infos.BaseInfo;

public class SSOResponseInfo extends BaseInfo {

    @SerializedName("result")
    public SSOGenericResponseInfo result;

    @SerializedName("otpParameters")
    public SSOOTPParametersInfo otpParameters;

    @SerializedName("subscriberInfo")
    public SSOSubscriberInfo subscriberInfo;

    @SerializedName("token")
    public SSOTokenInfo token;
}
