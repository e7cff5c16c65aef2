/*
 * Describes a purchasable offer as read from JSON: an id and row number, a title and description,
 * a price with currency, start and end dates, a rent period, free months, and an add-on flag. It
 * is pure data with one getter and one setter per field. No price formatting, date parsing or
 * validation happens here.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

public class OfferInfo extends BaseInfo
{

    @SerializedName("Currency")
    private String currency;

    @SerializedName("EndDate")
    private String endDate;

    /**
     * The JSON key FreeMonths maps to a field and accessors named in the singular, freeMonth.
     */
    @SerializedName("FreeMonths")
    private int freeMonth;

    @SerializedName("IsAddon")
    private boolean isAddon;

    @SerializedName("Language")
    private String language;

    @SerializedName("Description")
    private String offerDescription;

    /**
     * The JSON key Id maps to offerId. An absent key leaves 0.
     */
    @SerializedName("Id")
    private int offerId;

    /**
     * Stored as a float, which keeps about seven significant decimal digits.
     */
    @SerializedName("Price")
    private float price;

    @SerializedName("RentPeriod")
    private int rentPeriod;

    /**
     * Taken from JSON as given. Nothing in this class sorts or checks by it.
     */
    @SerializedName("RowNumber")
    private int rowNumber;

    /**
     * Start and end dates stay as the strings the JSON sends, with no parsing here.
     */
    @SerializedName("StartDate")
    private String startDate;

    @SerializedName("Title")
    private String title;

    public OfferInfo()
    {
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public int getFreeMonth()
    {
        return freeMonth;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getOfferDescription()
    {
        return offerDescription;
    }

    public int getOfferId()
    {
        return offerId;
    }

    public float getPrice()
    {
        return price;
    }

    public int getRentPeriod()
    {
        return rentPeriod;
    }

    public int getRowNumber()
    {
        return rowNumber;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isAddon()
    {
        return isAddon;
    }

    public void setAddon(boolean addon)
    {
        isAddon = addon;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public void setFreeMonth(int freeMonth)
    {
        this.freeMonth = freeMonth;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setOfferDescription(String offerDescription)
    {
        this.offerDescription = offerDescription;
    }

    public void setOfferId(int offerId)
    {
        this.offerId = offerId;
    }

    public void setPrice(float price)
    {
        this.price = price;
    }

    public void setRentPeriod(int rentPeriod)
    {
        this.rentPeriod = rentPeriod;
    }

    public void setRowNumber(int rowNumber)
    {
        this.rowNumber = rowNumber;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
