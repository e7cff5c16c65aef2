/*
 * Carries a VodContentParentInfo through a Parcel together with its VOD list. write emits an
 * identity int, title, requestUri and then the list; read rebuilds them in the same order. The
 * IdentityCollection is passed down to VodContentInfo$$Parcelable, so an item repeated in the list
 * is written once and shared again on read.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel adapter for VodContentParentInfo (a category handed to VodContentFragment), in the form
 * Parceler generates. The VOD list is written as its size (-1 for null) followed by each item
 * through VodContentInfo$$Parcelable.
 */
public class VodContentParentInfo$$Parcelable implements Parcelable, ParcelWrapper<VodContentParentInfo> {
    private VodContentParentInfo vodContentParentInfo$$0;

    public static final Parcelable.Creator<VodContentParentInfo$$Parcelable> CREATOR = new Parcelable.Creator<VodContentParentInfo$$Parcelable>() {
        @Override
        public VodContentParentInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new VodContentParentInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public VodContentParentInfo$$Parcelable[] newArray(int size) {
            return new VodContentParentInfo$$Parcelable[size];
        }
    };

    public VodContentParentInfo$$Parcelable(VodContentParentInfo vodContentParentInfo$$1) {
        vodContentParentInfo$$0 = vodContentParentInfo$$1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(vodContentParentInfo$$0, parcel, flags, new IdentityCollection());
    }

    @SuppressWarnings("unchecked")
    public static void write(VodContentParentInfo info, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(info);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(info));
            parcel.writeString(InjectionUtil.getField(String.class, VodContentParentInfo.class, info, "title"));
            parcel.writeString(InjectionUtil.getField(String.class, VodContentParentInfo.class, info, "requestUri"));
            // The list is fetched as a raw List, which is why the method carries
            // @SuppressWarnings("unchecked").
            List<VodContentInfo> contents = InjectionUtil.getField(List.class, VodContentParentInfo.class, info, "vodContentInfoList");
            // A null list and an empty one stay distinct: null writes -1, while an empty list
            // writes 0 and comes back as an empty ArrayList.
            if (contents == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(contents.size());
                // Example: a list holding the same item twice writes 2, then the item's full
                // record, then only its identity; read returns a two-element list holding one
                // object twice.
                for (VodContentInfo content : contents) {
                    VodContentInfo$$Parcelable.write(content, parcel, flags, identityMap);
                }
            }
        }
    }

    public static VodContentParentInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap.get(identity);
        }
        int key = identityMap.reserve();
        VodContentParentInfo info = new VodContentParentInfo();
        identityMap.put(key, info);
        InjectionUtil.setField(VodContentParentInfo.class, info, "title", parcel.readString());
        InjectionUtil.setField(VodContentParentInfo.class, info, "requestUri", parcel.readString());
        // The size is read after title and requestUri because write puts it after them.
        int size = parcel.readInt();
        List<VodContentInfo> contents = null;
        // Any negative size, not only -1, leaves the list null.
        if (size >= 0) {
            // The rebuilt list is always an ArrayList, whatever List type was written.
            contents = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                contents.add(VodContentInfo$$Parcelable.read(parcel, identityMap));
            }
        }
        InjectionUtil.setField(VodContentParentInfo.class, info, "vodContentInfoList", contents);
        // Registers the category under its stream identity so a later identity-only record
        // resolves to this object.
        identityMap.put(identity, info);
        return info;
    }

    @Override
    public VodContentParentInfo getParcel() {
        return vodContentParentInfo$$0;
    }
}
