/*
 * Read-only Gson model of a subscription offer; every field is set only by parsing and read back
 * through getters. The first fields describe the offer itself, while the three booleans at the end
 * describe the subscriber's current relation to it.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription package as offered to the subscriber: price per period, free months of a
 * campaign, and whether he holds it (and has asked to cancel it).
 */
public class SubscriptionPackagesInfo extends BaseInfo {

    @SerializedName("Id")
    private String id;

    @SerializedName("Title")
    private String title;

    @SerializedName("Description")
    private String offerDescription;

    @SerializedName("Price")
    private double price;

    /**
     * Whole number of the period the price covers, as sent by the server; 0 when the key is
     * absent.
     */
    @SerializedName("RentPeriod")
    private int rentPeriod;

    /**
     * 0 when the package has no free months or the key is missing.
     */
    @SerializedName("FreeMonths")
    private int freeMonths;

    @SerializedName("IsCampaign")
    private boolean isCampaign;

    /**
     * Start and end dates stay as the server's strings; nothing in this class parses or compares
     * them.
     */
    @SerializedName("StartDate")
    private String startDate;

    @SerializedName("EndDate")
    private String endDate;

    /**
     * Missing boolean keys read as false, so a package parsed without them appears unsubscribed
     * and not cancelled.
     */
    @SerializedName("IsSubscribed")
    private boolean isSubscribed;

    /**
     * Kept apart from isCancelRequested: one flag records a cancellation by the application, the
     * other that a cancellation was asked for.
     */
    @SerializedName("IsCancelledByApplication")
    private boolean isCancelledByApplication;

    @SerializedName("IsCancelRequested")
    private boolean isCancelRequested;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public double getPrice() {
        return price;
    }

    public int getRentPeriod() {
        return rentPeriod;
    }

    public int getFreeMonths() {
        return freeMonths;
    }

    public boolean isCampaign() {
        return isCampaign;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public boolean isCancelledByApplication() {
        return isCancelledByApplication;
    }

    public boolean isCancelRequested() {
        return isCancelRequested;
    }
}
