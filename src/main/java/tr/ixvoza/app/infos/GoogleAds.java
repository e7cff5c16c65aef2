/*
 * Holds an ad setting, a URL string plus an enabled flag, read from JSON by Gson.
 * GoogleAds$$Parcelable reaches these private fields by name.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GoogleAds {

    @SerializedName("AdsUrl")
    @Expose
    private String adsUrl;
    @SerializedName("Enabled")
    @Expose
    private Boolean enabled;

    public String getAdsUrl() {
        return adsUrl;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

}
