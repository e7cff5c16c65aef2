/*
 * Holds one subscription read from JSON: its id, the offer's id and title, and start and end dates
 * kept as strings, with Lombok accessors.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubscriptionInfo extends BaseInfo {
    @SerializedName("EndDate")
    private String endDate;
    @SerializedName("OfferId")
    private String offerId;
    @SerializedName("OfferTitle")
    private String offerTitle;
    @SerializedName("StartDate")
    private String startDate;
    @SerializedName("Id")
    private String subscriptionId;
}
