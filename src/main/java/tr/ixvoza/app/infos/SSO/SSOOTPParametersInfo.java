/*
 * Gson holder for one-time password settings; both integers stay 0 when the JSON omits them.
 */
package tr.ixvoza.app.infos.SSO;

import com.google.gson.annotations.SerializedName;

import tr.ixvoza.app.infos.BaseInfo;

public class SSOOTPParametersInfo extends BaseInfo {
    @SerializedName("otpDigitNumber")
    public int otpDigitNumber;

    @SerializedName("otpExpiryPeriod")
    public int otpExpiryPeriod;
}
