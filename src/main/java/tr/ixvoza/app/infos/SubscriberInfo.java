package tr.ixvoza.app.infos;

import com.google.gson.s.c_2;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubscriberInfo extends BaseInfo {
    @c_2("Email")
    public String email;
    @c_2("IsActive")
    public boolean isActive;
    @c_2("IsAdult")
    public boolean isAdult;
    @c_2("IsContractsApproved")
    public boolean isContractsApproved;
    @c_2("IsEmailVerified")
    public boolean isEmailVerified;
    @c_2("IsSendNewsletter")
    public boolean isSendNewsletter;
    @c_2("IsSendSmsInformation")
    public boolean isSendSmsInformation;
    @c_2("IsSmsActivated")
    public boolean isSmsActivated;
    @c_2("IsSubscribed")
    public boolean isSubscribed;
    @c_2("IsSuspend")
    public boolean isSuspend;
    @c_2("IsTermsAccepted")
    public boolean isTermsAccepted;
    @c_2("Msisdn")
    public String msisdn;
    @c_2("Id")
    public int subscriberId;
    @c_2("SubscriberType")
    public int subscriberType;
}
