/*
 * Holds one device entry as a plain data object. Gson fills its public fields from the JSON keys
 * named in the SerializedName annotations, the getters expose them, and
 * DeviceManagementInfo$$Parcelable copies the same six fields through a Parcel.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

public class DeviceManagementInfo extends BaseInfo
{

    @SerializedName("CreateDate")
    public String createDate;
    @SerializedName("DeviceBrand")
    public String deviceBrand;
    @SerializedName("DeviceId")
    public String deviceId;
    @SerializedName("DeviceModel")
    public String deviceModel;
    @SerializedName("DeviceName")
    public String deviceName;
    /**
     * A primitive, so an absent IsActive key leaves it false.
     */
    @SerializedName("IsActive")
    public boolean isActive;

    public String getCreateDate()
    {
        return createDate;
    }

    public String getDeviceBrand()
    {
        return deviceBrand;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getDeviceModel()
    {
        return deviceModel;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public boolean isActive()
    {
        return isActive;
    }
}
