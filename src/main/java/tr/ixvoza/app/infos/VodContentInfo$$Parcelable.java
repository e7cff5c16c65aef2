/*
 * Carries a VodContentInfo through a Parcel. The instance wrapper and the CREATOR each open a new
 * IdentityCollection, while the static write and read accept one from outside, so
 * VodContentParentInfo$$Parcelable can serialize a list of these items under its own map. Each
 * record is an identity int followed by eight fields, with the two booleans travelling as ints.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel adapter for VodContentInfo, in the form Parceler generates: the private fields are read and
 * set by name through InjectionUtil, so read must take them in the order write puts them.
 */
public class VodContentInfo$$Parcelable implements Parcelable, ParcelWrapper<VodContentInfo> {
    private VodContentInfo vodContentInfo$$0;

    public static final Parcelable.Creator<VodContentInfo$$Parcelable> CREATOR = new Parcelable.Creator<VodContentInfo$$Parcelable>() {
        @Override
        public VodContentInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new VodContentInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public VodContentInfo$$Parcelable[] newArray(int size) {
            return new VodContentInfo$$Parcelable[size];
        }
    };

    public VodContentInfo$$Parcelable(VodContentInfo vodContentInfo$$1) {
        vodContentInfo$$0 = vodContentInfo$$1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(vodContentInfo$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Writing an instance already seen costs a single int, so an item repeated within one parcel
     * is stored in full only once.
     */
    public static void write(VodContentInfo info, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(info);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(info));
            // These strings are the private field names of VodContentInfo, including the spelling
            // orginalTitle; renaming a field there requires changing the string here and in read.
            parcel.writeString(InjectionUtil.getField(String.class, VodContentInfo.class, info, "vodId"));
            parcel.writeString(InjectionUtil.getField(String.class, VodContentInfo.class, info, "orginalTitle"));
            parcel.writeString(InjectionUtil.getField(String.class, VodContentInfo.class, info, "posterImageUrl"));
            parcel.writeString(InjectionUtil.getField(String.class, VodContentInfo.class, info, "releaseYear"));
            // Booleans go out as 1 or 0; read turns them back with == 1, so only 1 means true.
            parcel.writeInt(InjectionUtil.getField(boolean.class, VodContentInfo.class, info, "isDetail") ? 1 : 0);
            parcel.writeInt(InjectionUtil.getField(boolean.class, VodContentInfo.class, info, "isSeries") ? 1 : 0);
            parcel.writeString(InjectionUtil.getField(String.class, VodContentInfo.class, info, "streamUrl"));
            // orderNo is the last field; a new field has to be added at the same position in both
            // write and read.
            parcel.writeInt(InjectionUtil.getField(int.class, VodContentInfo.class, info, "orderNo"));
        }
    }

    public static VodContentInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An identity already in the map comes from an earlier record in this parcel, so that
        // object is reused and no fields are read.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                // A reserved identity belongs to an object whose read has not finished, which
                // points to a reference cycle.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap.get(identity);
        }
        // The slot is reserved and then filled before any field is read, so the new object is
        // registered while it is being populated.
        int key = identityMap.reserve();
        VodContentInfo info = new VodContentInfo();
        identityMap.put(key, info);
        InjectionUtil.setField(VodContentInfo.class, info, "vodId", parcel.readString());
        InjectionUtil.setField(VodContentInfo.class, info, "orginalTitle", parcel.readString());
        InjectionUtil.setField(VodContentInfo.class, info, "posterImageUrl", parcel.readString());
        InjectionUtil.setField(VodContentInfo.class, info, "releaseYear", parcel.readString());
        InjectionUtil.setField(VodContentInfo.class, info, "isDetail", parcel.readInt() == 1);
        InjectionUtil.setField(VodContentInfo.class, info, "isSeries", parcel.readInt() == 1);
        InjectionUtil.setField(VodContentInfo.class, info, "streamUrl", parcel.readString());
        // Example: an item with isDetail true, isSeries false and orderNo 3 yields the ints 1, 0
        // and later 3 in these positions.
        InjectionUtil.setField(VodContentInfo.class, info, "orderNo", parcel.readInt());
        // Registers the object under the identity taken from the stream, which is what a later
        // identity-only record for the same item looks up.
        identityMap.put(identity, info);
        return info;
    }

    @Override
    public VodContentInfo getParcel() {
        return vodContentInfo$$0;
    }
}
