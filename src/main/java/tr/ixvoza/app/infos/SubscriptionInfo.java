package tr.ixvoza.app.infos;

import com.google.gson.s.c_2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubscriptionInfo extends BaseInfo {
    @c_2("EndDate")
    private String endDate;
    @c_2("OfferId")
    private String offerId;
    @c_2("OfferTitle")
    private String offerTitle;
    @c_2("StartDate")
    private String startDate;
    @c_2("Id")
    private String subscriptionId;
}
