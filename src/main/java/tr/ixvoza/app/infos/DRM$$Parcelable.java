/*
 * Wraps a DRM so it can travel through a Parcel, using the same identity scheme as the other
 * wrappers. Only enabled is public. The seven private strings are read and assigned through
 * InjectionUtil by field name, so read and write must keep the same name order. The nullable
 * enabled flag is written as a marker int, followed by a value int only when it is present.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;

public class DRM$$Parcelable implements Parcelable, ParcelWrapper<DRM> {
    private DRM drm$$0;

    public static final Parcelable.Creator<DRM$$Parcelable> CREATOR = new Parcelable.Creator<DRM$$Parcelable>() {
        @Override
        public DRM$$Parcelable createFromParcel(Parcel parcel) {
            return new DRM$$Parcelable(DRM$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public DRM$$Parcelable[] newArray(int size) {
            return new DRM$$Parcelable[size];
        }
    };

    public DRM$$Parcelable(DRM drm$$2) {
        drm$$0 = drm$$2;
    }

    @Override
    public DRM getParcel() {
        return drm$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(drm$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Called directly by ChannelInfo$$Parcelable.write with its shared identityMap, so a DRM
     * already written in that pass is emitted as its identity int alone.
     */
    public static void write(DRM drm, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(drm);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(drm));
            // These strings match the private field names of DRM and are passed to InjectionUtil.getField instead of
            // going through getters; keep them in step with any rename.
            parcel.writeString(InjectionUtil.getField(String.class, DRM.class, drm, "authKey"));
            parcel.writeString(InjectionUtil.getField(String.class, DRM.class, drm, "playReadyServerUrl"));
            parcel.writeString(InjectionUtil.getField(String.class, DRM.class, drm, "mpegDashStreamType"));
            parcel.writeString(InjectionUtil.getField(String.class, DRM.class, drm, "widevineServerUrl"));
            parcel.writeString(InjectionUtil.getField(String.class, DRM.class, drm, "hlsStreamUrl"));
            parcel.writeString(InjectionUtil.getField(String.class, DRM.class, drm, "mpegDashStreamUrl"));
            parcel.writeString(InjectionUtil.getField(String.class, DRM.class, drm, "hlsStreamType"));
            // A boxed Boolean needs a marker: null writes [-1], TRUE writes [1, 1], FALSE writes
            // [1, 0].
            if (drm.enabled == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(drm.enabled ? 1 : 0);
            }
        }
    }

    public static DRM read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (DRM) identityMap.get(identity);
        } else {
            int identity1 = identityMap.reserve();
            DRM drm = new DRM();
            // The new instance is registered under the reserved identity before any field is read,
            // the same ordering ChannelInfo$$Parcelable.read keeps.
            identityMap.put(identity1, drm);
            // The names and their order here must match the getField calls in write exactly, or
            // the strings land in the wrong fields.
            InjectionUtil.setField(DRM.class, drm, "authKey", parcel.readString());
            InjectionUtil.setField(DRM.class, drm, "playReadyServerUrl", parcel.readString());
            InjectionUtil.setField(DRM.class, drm, "mpegDashStreamType", parcel.readString());
            InjectionUtil.setField(DRM.class, drm, "widevineServerUrl", parcel.readString());
            InjectionUtil.setField(DRM.class, drm, "hlsStreamUrl", parcel.readString());
            InjectionUtil.setField(DRM.class, drm, "mpegDashStreamUrl", parcel.readString());
            InjectionUtil.setField(DRM.class, drm, "hlsStreamType", parcel.readString());
            // The marker is read first. A negative marker yields null and no second int is read;
            // otherwise the second int becomes the value, so [1, 0] reads as FALSE.
            drm.enabled = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
            identityMap.put(identity, drm);
            return drm;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
