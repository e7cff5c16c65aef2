/*
 * Wraps a LiveDRM so it can pass through an Android Parcel, writing and reading its nine fields in
 * one fixed order. write and read share an IdentityCollection. The first time an instance appears,
 * it gets a new identity int followed by its fields; later appearances write only that int. read
 * mirrors write field for field, so the two must change together. Private fields are reached by
 * name through InjectionUtil, while the public drmEnabled is used directly.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;

import org.parceler.ParcelerRuntimeException;

public class LiveDRM$$Parcelable implements Parcelable, ParcelWrapper<LiveDRM> {
    /**
     * Instance being wrapped, handed back unchanged by getParcel.
     */
    private LiveDRM liveDRM$$0;

    public static final Creator<LiveDRM$$Parcelable> CREATOR = new Creator<LiveDRM$$Parcelable>() {

        @Override
        public LiveDRM$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts with a fresh IdentityCollection, so identity ints mean something
            // only within one parcel.
            return new LiveDRM$$Parcelable(LiveDRM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public LiveDRM$$Parcelable[] newArray(int size) {
            return new LiveDRM$$Parcelable[size];
        }

    };

    public LiveDRM$$Parcelable(LiveDRM liveDRM$$2) {
        liveDRM$$0 = liveDRM$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write starts a fresh IdentityCollection, matching the fresh one that
        // createFromParcel uses on the reading side.
        write(liveDRM$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(LiveDRM liveDRM$$1, Parcel parcel, int flags, IdentityCollection identityCollection$$1) {
        int identity$$2 = identityCollection$$1.getKey(liveDRM$$1);
        // This instance was already written into this parcel, so only its identity goes out, and
        // read will return the same object rather than a copy.
        if (identity$$2 != -1) {
            parcel.writeInt(identity$$2);
        } else {
            identity$$2 = identityCollection$$1.put(liveDRM$$1);
            parcel.writeInt(identity$$2);
            // The order of these writes must match the order of the reads in read; adding,
            // removing or reordering a field on one side only shifts every later value.
            parcel.writeString(InjectionUtil.getField(String.class, LiveDRM.class, liveDRM$$1, "authKey"));
            parcel.writeString(InjectionUtil.getField(String.class, LiveDRM.class, liveDRM$$1, "playReadyServerUrl"));
            parcel.writeString(InjectionUtil.getField(String.class, LiveDRM.class, liveDRM$$1, "mpegDashStreamType"));
            parcel.writeString(InjectionUtil.getField(String.class, LiveDRM.class, liveDRM$$1, "widevineServerUrl"));
            // A nullable Boolean becomes a flag int: null writes just -1, while Boolean.FALSE
            // writes 1 then 0 and Boolean.TRUE writes 1 then 1.
            if (liveDRM$$1.drmEnabled == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(liveDRM$$1.drmEnabled.booleanValue() ? 1 : 0);
            }
            parcel.writeString(InjectionUtil.getField(String.class, LiveDRM.class, liveDRM$$1, "hlsStreamUrl"));
            parcel.writeString(InjectionUtil.getField(String.class, LiveDRM.class, liveDRM$$1, "dashDvrStreamUrl"));
            parcel.writeString(InjectionUtil.getField(String.class, LiveDRM.class, liveDRM$$1, "hlsStreamType"));
            parcel.writeString(InjectionUtil.getField(String.class, LiveDRM.class, liveDRM$$1, "dashEdgeStreamUrl"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LiveDRM getParcel() {
        return liveDRM$$0;
    }

    /**
     * Reads the identity int first: a known identity returns the stored instance, and an unknown
     * one builds a new LiveDRM from the fields that follow.
     */
    public static LiveDRM read(Parcel parcel, IdentityCollection identityCollection$$0) {
        int identity$$0 = parcel.readInt();
        LiveDRM liveDRM$$3;
        if (identityCollection$$0.containsKey(identity$$0)) {
            if (identityCollection$$0.isReserved(identity$$0)) {
                // A key that is still only reserved belongs to an instance whose build has not
                // finished, so returning it would close a loop.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (LiveDRM)identityCollection$$0.get(identity$$0);
        }
        // The empty object is reserved and registered before its fields are read, so a nested
        // reference to it could already resolve.
        int identity$$1 = identityCollection$$0.reserve();
        liveDRM$$3 = new LiveDRM();
        identityCollection$$0.put(identity$$1, liveDRM$$3);
        InjectionUtil.setField(LiveDRM.class, liveDRM$$3, "authKey", parcel.readString());
        InjectionUtil.setField(LiveDRM.class, liveDRM$$3, "playReadyServerUrl", parcel.readString());
        InjectionUtil.setField(LiveDRM.class, liveDRM$$3, "mpegDashStreamType", parcel.readString());
        InjectionUtil.setField(LiveDRM.class, liveDRM$$3, "widevineServerUrl", parcel.readString());
        int int$$1 = parcel.readInt();
        // Any negative flag means null; otherwise the next int is read, and 1 gives TRUE while any
        // other value gives FALSE.
        liveDRM$$3.drmEnabled = int$$1 < 0 ? null : Boolean.valueOf(parcel.readInt() == 1);
        InjectionUtil.setField(LiveDRM.class, liveDRM$$3, "hlsStreamUrl", parcel.readString());
        InjectionUtil.setField(LiveDRM.class, liveDRM$$3, "dashDvrStreamUrl", parcel.readString());
        InjectionUtil.setField(LiveDRM.class, liveDRM$$3, "hlsStreamType", parcel.readString());
        InjectionUtil.setField(LiveDRM.class, liveDRM$$3, "dashEdgeStreamUrl", parcel.readString());
        LiveDRM liveDRM$$2 = liveDRM$$3;
        // Also stored under the identity read from the parcel, which is the number that later
        // back-references from write carry.
        identityCollection$$0.put(identity$$0, liveDRM$$2);
        return liveDRM$$2;
    }
}
