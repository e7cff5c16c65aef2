/*
 * Holds server-configured settings as plain public fields that screens read directly, plus one
 * nested object of audience-logo URLs reached through a getter. Gson fills the fields from the
 * parameters response. Only the two purchase fields and the logo object have no initializer, so on
 * the default instance they read as 0, 0 and null.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

/**
 * Application parameters from the server. AppSession holds a default instance until they are
 * fetched, so the fields start at the values the screens are written for; a key missing from the
 * response keeps its default.
 */
public class ApplicationParametersInfo {
    /**
     * No initializer, so the OTP code length is 0 until the server sends a value.
     */
    @SerializedName("PurchaseOTPCodeLength")
    public int purchaseOTPCodeLength;
    /** Seconds a purchase OTP stays valid. */
    @SerializedName("PurchaseExpireDuration")
    public long purchaseExpireDuration;
    /**
     * Defaults to 5 and is replaced only when the response carries BannerChangeSecond.
     */
    @SerializedName("BannerChangeSecond")
    public int bannerChangeSecond = 5;
    /**
     * Defaults to 4; an int, so the server can only send whole hours.
     */
    @SerializedName("MaxContinuousWatchHour")
    public int maxContinuousWatchHour = 4;
    /**
     * One value serves both the back and the forward step, 15 by default.
     */
    @SerializedName("PlayerBackAndForwardSecond")
    public int playerBackAndForwardSecond = 15;
    /** Seconds before the end of an episode at which the next-episode countdown starts. */
    @SerializedName("NextEpisodeDuration")
    public int nextEpisodeDuration = 30;
    /**
     * Stays null until a response containing VodDetailAudienceLogos is parsed, so callers of the
     * getter on the default instance receive null.
     */
    @SerializedName("VodDetailAudienceLogos")
    private AudienceLogos vodDetailAudienceLogos;

    public AudienceLogos getVodDetailAudienceLogos() {
        return vodDetailAudienceLogos;
    }

    /**
     * Image URLs of the audience-rating logos shown on the VOD detail screen.
     */
    public static class AudienceLogos {
        /**
         * The seven keys mirror the boolean audience flags of VodReplayInfo, so a screen can pair
         * each true flag with the URL of the same name; any key missing from the response leaves
         * its URL null.
         */
        @SerializedName("GeneralAudience")
        private String generalAudience;
        @SerializedName("Plus7Audience")
        private String plus7Audience;
        @SerializedName("Plus13Audience")
        private String plus13Audience;
        @SerializedName("Plus18Audience")
        private String plus18Audience;
        @SerializedName("ViolenceFearAudience")
        private String violenceFearAudience;
        @SerializedName("SexAudience")
        private String sexAudience;
        @SerializedName("NegativeAudience")
        private String negativeAudience;

        public String getGeneralAudience() {
            return generalAudience;
        }

        public String getPlus7Audience() {
            return plus7Audience;
        }

        public String getPlus13Audience() {
            return plus13Audience;
        }

        public String getPlus18Audience() {
            return plus18Audience;
        }

        public String getViolenceFearAudience() {
            return violenceFearAudience;
        }

        public String getSexAudience() {
            return sexAudience;
        }

        public String getNegativeAudience() {
            return negativeAudience;
        }
    }
}
