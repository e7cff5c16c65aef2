/*
 * Plain mutable holder of a paired device's id, name and type; the fields start null and are
 * filled only through the setters, with no parsing or checks.
 */
package app.norvator.tv.online.ds.models;

/**
 * A device paired with the account, as listed when too many devices are paired.
 */
public class LoggedDevice {
    private String mDeviceId;
    private String mName;
    private String mType;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}
