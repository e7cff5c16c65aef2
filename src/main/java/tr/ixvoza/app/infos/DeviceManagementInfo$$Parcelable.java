/*
 * Wraps a DeviceManagementInfo so it can travel through an Android Parcel, using the Parceler
 * runtime's IdentityCollection to track instances already written or read. writeToParcel and the
 * CREATOR each start a fresh IdentityCollection and hand off to the static write and read. Those
 * two methods are public, so a caller can pass one shared collection across several objects and
 * have a repeated instance sent only once. Both sides use the same fixed field order: model,
 * active flag, id, name, brand, creation date. Changing the order on one side only corrupts every
 * field after the change.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class DeviceManagementInfo$$Parcelable
    implements Parcelable, ParcelWrapper<tr.ixvoza.app.infos.DeviceManagementInfo>
{

    /**
     * The wrapped instance. getParcel returns it unchanged, and writeToParcel serializes it.
     */
    private tr.ixvoza.app.infos.DeviceManagementInfo deviceManagementInfo$$0;
    public static final Parcelable.Creator<DeviceManagementInfo$$Parcelable> CREATOR = new Parcelable.Creator<DeviceManagementInfo$$Parcelable>() {


        public DeviceManagementInfo$$Parcelable createFromParcel(Parcel parcel$$6) {
            // Each parcel gets a new IdentityCollection, so back-references resolve only within
            // this one read.
            return new DeviceManagementInfo$$Parcelable(DeviceManagementInfo$$Parcelable.read(parcel$$6, new IdentityCollection()));
        }

        public DeviceManagementInfo$$Parcelable[] newArray(int size) {
            return new DeviceManagementInfo$$Parcelable[size] ;
        }

    }
    ;

    public DeviceManagementInfo$$Parcelable(tr.ixvoza.app.infos.DeviceManagementInfo deviceManagementInfo$$2) {
        this.deviceManagementInfo$$0 = deviceManagementInfo$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$7, int flags) {
        write(deviceManagementInfo$$0, parcel$$7, flags, new IdentityCollection());
    }

    public static void write(tr.ixvoza.app.infos.DeviceManagementInfo deviceManagementInfo$$3, Parcel parcel$$8, int flags$$0, IdentityCollection identityMap$$0) {
        // getKey returns -1 for an instance not yet recorded in this collection. Any other value
        // is the id it got on its first write.
        int identity$$0 = identityMap$$0 .getKey(deviceManagementInfo$$3);
        if (identity$$0 != -1) {
            // already written: only its identity is stored
            parcel$$8 .writeInt(identity$$0);
        } else {
            // put records the instance and returns its new id. The reader later uses that id to
            // recognise back-references to the same object.
            parcel$$8 .writeInt(identityMap$$0 .put(deviceManagementInfo$$3));
            parcel$$8 .writeString(deviceManagementInfo$$3 .deviceModel);
            // The boolean goes as an int, 1 for true and 0 for false. read treats only 1 as true,
            // so any other stored int comes back false.
            parcel$$8 .writeInt(deviceManagementInfo$$3 .isActive ? 1 : 0);
            parcel$$8 .writeString(deviceManagementInfo$$3 .deviceId);
            parcel$$8 .writeString(deviceManagementInfo$$3 .deviceName);
            parcel$$8 .writeString(deviceManagementInfo$$3 .deviceBrand);
            parcel$$8 .writeString(deviceManagementInfo$$3 .createDate);
        }
    }

    public static tr.ixvoza.app.infos.DeviceManagementInfo read(Parcel parcel$$9, IdentityCollection identityMap$$1) {
        int id$$2 = parcel$$9 .readInt();
        if (identityMap$$1 .containsKey(id$$2)) {
            // A reserved id belongs to an object that is still being built. Reaching it again
            // would mean a reference loop, so reading stops with an exception rather than
            // returning a half-filled object.
            if (identityMap$$1 .isReserved(id$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((tr.ixvoza.app.infos.DeviceManagementInfo) identityMap$$1 .get(id$$2));
        }
        // A slot is reserved and the empty instance is stored in it before any field is read.
        // After all fields are read, the instance is also stored under the id taken from the
        // parcel, so a later back-reference with that id returns this same object.
        int key$$0 = identityMap$$1 .reserve();
        tr.ixvoza.app.infos.DeviceManagementInfo deviceManagementInfo$$5 = new tr.ixvoza.app.infos.DeviceManagementInfo();
        identityMap$$1 .put(key$$0, deviceManagementInfo$$5);
        deviceManagementInfo$$5 .deviceModel = parcel$$9 .readString();
        deviceManagementInfo$$5 .isActive = (boolean)(parcel$$9 .readInt() == 1);
        deviceManagementInfo$$5 .deviceId = parcel$$9 .readString();
        deviceManagementInfo$$5 .deviceName = parcel$$9 .readString();
        deviceManagementInfo$$5 .deviceBrand = parcel$$9 .readString();
        deviceManagementInfo$$5 .createDate = parcel$$9 .readString();
        identityMap$$1 .put(id$$2, deviceManagementInfo$$5);
        return deviceManagementInfo$$5;
    }

    public tr.ixvoza.app.infos.DeviceManagementInfo getParcel() {
        return deviceManagementInfo$$0;
    }

}
