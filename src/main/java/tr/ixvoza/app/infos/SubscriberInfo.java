/*
 * Holds a subscriber's account state as Gson reads it from JSON: contact details, a numeric id and
 * type, and ten flags covering activation, consent, verification, subscription and suspension. The
 * fields are public so that SubscriberInfo$$Parcelable can copy them directly.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubscriberInfo extends BaseInfo {
    @SerializedName("Email")
    public String email;
    /**
     * The boolean and int fields are primitives, so a key missing from the JSON leaves them false
     * or 0 instead of null.
     */
    @SerializedName("IsActive")
    public boolean isActive;
    @SerializedName("IsAdult")
    public boolean isAdult;
    @SerializedName("IsContractsApproved")
    public boolean isContractsApproved;
    @SerializedName("IsEmailVerified")
    public boolean isEmailVerified;
    @SerializedName("IsSendNewsletter")
    public boolean isSendNewsletter;
    @SerializedName("IsSendSmsInformation")
    public boolean isSendSmsInformation;
    @SerializedName("IsSmsActivated")
    public boolean isSmsActivated;
    @SerializedName("IsSubscribed")
    public boolean isSubscribed;
    @SerializedName("IsSuspend")
    public boolean isSuspend;
    @SerializedName("IsTermsAccepted")
    public boolean isTermsAccepted;
    @SerializedName("Msisdn")
    public String msisdn;
    /**
     * The JSON key "Id" maps to an int here, while the other info types in this package keep their
     * ids as strings.
     */
    @SerializedName("Id")
    public int subscriberId;
    @SerializedName("SubscriberType")
    public int subscriberType;
}
