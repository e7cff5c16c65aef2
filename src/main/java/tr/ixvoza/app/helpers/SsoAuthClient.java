/*
 * Requests a token from the auth service with form parameters, parses the JSON reply into typed
 * info objects keyed by section name, and reports the outcome to a caller callback and to the
 * request monitor. On success, requestToken feeds the raw reply to parseSsoResponses and decides
 * success from its response entry. The class also reads telephony data to tell whether the device
 * is on one particular operator network.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tr.ixvoza.app.VodafoneTVApplication;
import tr.ixvoza.app.infos.SSO.SSOGenericResponseInfo;
import tr.ixvoza.app.infos.SSO.SSOOTPParametersInfo;
import tr.ixvoza.app.infos.SSO.SSOSubscriberInfo;
import tr.ixvoza.app.infos.SSO.SSOTokenInfo;

public class SsoAuthClient {

    public enum SsoFlowType {
        LOGIN,
        LOGIN_OTP,
        GENERATE_PASSWORD,
        GENERATE_PASSWORD_OTP,
        STANDARD
    }

    /**
     * Each of the four known keys present in the object is read as a string, parsed by Gson into
     * its info type and stored under the same key; absent keys are simply missing from the map. If
     * the input is not a JSONObject or any section fails to parse, parsing stops and the map holds
     * only the sections parsed before the failure.
     */
    public static Map<String, Object> parseSsoResponses(Object json, SsoFlowType flowType) {

        Map<String, Object> ssoResponseMap = new HashMap<String, Object>();

        try {

            JSONObject jsonObject = (JSONObject) json;

            final Gson gson = new Gson();

            if (jsonObject.has("response")) {
                SSOGenericResponseInfo ssoResponse = gson.fromJson(jsonObject.getString("response"), new TypeToken<SSOGenericResponseInfo>() {
                }.getType());
                ssoResponseMap.put("response", ssoResponse);
            }

            if (jsonObject.has("token"))
            {
                /* TOKEN RESPONSE */
                SSOTokenInfo ssoToken = gson.fromJson(jsonObject.getString("token"), new TypeToken<SSOTokenInfo>() {
                }.getType());
                ssoResponseMap.put("token", ssoToken);
            }

            if (jsonObject.has("otpParameters")) {

                /* OTP RESPONSE */
                SSOOTPParametersInfo otpParameters = gson.fromJson(jsonObject.getString("otpParameters"), new TypeToken<SSOOTPParametersInfo>() {
                }.getType());
                ssoResponseMap.put("otpParameters", otpParameters);

            }

            if (jsonObject.has("subscriberInfo")) {

                /* SUBSCRIBER RESPONSE */
                SSOSubscriberInfo subscriberInfo = gson.fromJson(jsonObject.getString("subscriberInfo"), new TypeToken<SSOSubscriberInfo>() {
                }.getType());
                ssoResponseMap.put("subscriberInfo", subscriberInfo);
            }

        } catch (Exception e) {
        }

        return ssoResponseMap;
    }

    /**
     * onSuccess2 gets the parsed map. onError gets the HTTP error code, the parsed result code, or
     * -1 when no response section came back.
     */
    public interface SsoCallback {
        void onSuccess2(Map<String, Object> response);
        void onError(int httpStatusCode, String errorMessage);
    }

    /**
     * Returns true at once if the SIM and network country ISO strings equal the two literals.
     * Otherwise it splits the network operator string into its first three characters and the
     * rest, and returns true only when they parse to 286 and 2. A non-numeric or too-short
     * operator string is reported to the crash handler and gives false.
     */
    public boolean isVodafoneNetwork() {

        TelephonyManager tm = (TelephonyManager) VodafoneTVApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if(tm.getSimCountryIso().equals("2") && tm.getNetworkCountryIso().equals("286"))
            return true;

        boolean isIranCellular = false;
        String networkOperator = tm.getNetworkOperator();
        try {
            if (!TextUtils.isEmpty(networkOperator)) {
                int mcc = Integer.parseInt(networkOperator.substring(0, 3));
                int mnc = Integer.parseInt(networkOperator.substring(3));
                if (mcc == 286 && mnc == 2) {
                    isIranCellular = true;
                }
            }
        }
        catch (Exception e)
        {
            CrashHandler.reportException(e);
        }

        return isIranCellular;
    }

    public void requestToken(String username, String password, String otp, final SsoCallback callback) {
        Map<String, String> params = new HashMap<>();

        boolean isSecure;

        params.put("appId", "APP_ID_PLACEHOLDER");

        if (username != null) {
            params.put("username", username);
            if(password != null)
            {
                params.put("pwd", password);
            }
        }

        if(otp != null) {
            params.put("otp", otp);
        }

        // The request counts as secure when a username or password is passed, or when both are
        // null and an otp is; with all three null it is not secure. A password passed without a
        // username is not sent.
        if(username == null && password == null) {

            isSecure = otp != null;
        }
        else {
            isSecure = true;
        }

        // Captured before the request is sent and passed to the monitor along with the result on
        // both paths.
        long callTs = System.currentTimeMillis();

        String requestUrl = System.getProperty("tr.ixvoza.app.sso", isSecure ? "https://auth.example/" : "http://auth.example/") + "getToken";

        ApiRequester.getInstance(VodafoneTVApplication.getAppContext()).postFormChecked(requestUrl, params, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int httpErrorCode, String errorMessage) {
                callback.onError(httpErrorCode, errorMessage);
                VucosMonitor.getInstance(VodafoneTVApplication.getAppContext()).reportRequestResult(requestUrl, callTs, httpErrorCode);
            }

            @Override
            public void onSuccess(final Object object) {

                Map<String, Object> ssoResponses = parseSsoResponses(object, SsoFlowType.LOGIN);

                SSOGenericResponseInfo ssoGenericResponseInfo = (SSOGenericResponseInfo)ssoResponses.get("response");

                // A reply without a response section fails with -1 and, because it returns early,
                // is not reported to the monitor.
                if(ssoGenericResponseInfo == null) {
                    callback.onError(-1, "Invalid response");
                    return;
                }

                // Either a resultCode of 100 or a result of SUCCESS counts as success; otherwise
                // the numeric resultCode becomes the error code.
                if(ssoGenericResponseInfo.resultCode.equals("100") || ssoGenericResponseInfo.result.equals("SUCCESS"))
                    callback.onSuccess2(ssoResponses);
                else {
                    callback.onError(Integer.parseInt(ssoGenericResponseInfo.resultCode), ssoGenericResponseInfo.resultDescription);
                }

                VucosMonitor.getInstance(VodafoneTVApplication.getAppContext()).reportRequestResult(requestUrl, callTs, Integer.valueOf(ssoGenericResponseInfo.resultCode));
            }
        });
    }

}
