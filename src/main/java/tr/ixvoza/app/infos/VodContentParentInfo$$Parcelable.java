package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

/**
 * VodContentParentInfo and the VodContentInfo items of its list keep their fields private, so this
 * wrapper reads and sets them by name through InjectionUtil reflection, like TextTrack$$Parcelable.
 * The list is written as its size (-1 for null) followed by the items.
 */
public class VodContentParentInfo$$Parcelable
    implements Parcelable, ParcelWrapper<tr.ixvoza.app.infos.VodContentParentInfo>
{

    private tr.ixvoza.app.infos.VodContentParentInfo vodContentParentInfo$$0;
    public static final Parcelable.Creator<VodContentParentInfo$$Parcelable> CREATOR = new Parcelable.Creator<VodContentParentInfo$$Parcelable>() {


        public VodContentParentInfo$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new VodContentParentInfo$$Parcelable(VodContentParentInfo$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public VodContentParentInfo$$Parcelable[] newArray(int size) {
            return new VodContentParentInfo$$Parcelable[size] ;
        }

    }
    ;

    public VodContentParentInfo$$Parcelable(tr.ixvoza.app.infos.VodContentParentInfo vodContentParentInfo$$2) {
        this.vodContentParentInfo$$0 = vodContentParentInfo$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(vodContentParentInfo$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(tr.ixvoza.app.infos.VodContentParentInfo vodContentParentInfo$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(vodContentParentInfo$$1);
        if (identity$$0 != -1) {
            // already written: only its identity is stored
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(vodContentParentInfo$$1));
            parcel$$1 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.VodContentParentInfo.class) , vodContentParentInfo$$1, "title"));
            parcel$$1 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.VodContentParentInfo.class) , vodContentParentInfo$$1, "requestUri"));
            List<tr.ixvoza.app.infos.VodContentInfo> list$$0 = InjectionUtil.getField(new InjectionUtil.GenericType<List<tr.ixvoza.app.infos.VodContentInfo>>(), (tr.ixvoza.app.infos.VodContentParentInfo.class) , vodContentParentInfo$$1, "vodContentInfoList");
            if (list$$0 == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(list$$0 .size());
                for (tr.ixvoza.app.infos.VodContentInfo vodContentInfo$$0 : list$$0) {
                    writeContent(vodContentInfo$$0, parcel$$1);
                }
            }
        }
    }

    private static void writeContent(tr.ixvoza.app.infos.VodContentInfo vodContentInfo$$1, Parcel parcel$$4) {
        parcel$$4 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$1, "vodId"));
        parcel$$4 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$1, "orginalTitle"));
        parcel$$4 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$1, "posterImageUrl"));
        parcel$$4 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$1, "releaseYear"));
        parcel$$4 .writeInt((InjectionUtil.getField(boolean.class, (tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$1, "isDetail")? 1 : 0));
        parcel$$4 .writeInt((InjectionUtil.getField(boolean.class, (tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$1, "isSeries")? 1 : 0));
        parcel$$4 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$1, "streamUrl"));
        parcel$$4 .writeInt(InjectionUtil.getField(int.class, (tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$1, "orderNo"));
    }

    public static tr.ixvoza.app.infos.VodContentParentInfo read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int id$$0 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(id$$0)) {
            if (identityMap$$1 .isReserved(id$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((tr.ixvoza.app.infos.VodContentParentInfo) identityMap$$1 .get(id$$0));
        }
        int key$$0 = identityMap$$1 .reserve();
        tr.ixvoza.app.infos.VodContentParentInfo vodContentParentInfo$$3 = new tr.ixvoza.app.infos.VodContentParentInfo();
        identityMap$$1 .put(key$$0, vodContentParentInfo$$3);
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentParentInfo.class) , vodContentParentInfo$$3, "title", parcel$$3 .readString());
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentParentInfo.class) , vodContentParentInfo$$3, "requestUri", parcel$$3 .readString());
        int size$$0 = parcel$$3 .readInt();
        List<tr.ixvoza.app.infos.VodContentInfo> list$$1 = null;
        if (size$$0 >= 0) {
            list$$1 = new ArrayList<tr.ixvoza.app.infos.VodContentInfo>();
            for (int i$$0 = 0; i$$0 < size$$0; i$$0++) {
                list$$1 .add(readContent(parcel$$3));
            }
        }
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentParentInfo.class) , vodContentParentInfo$$3, "vodContentInfoList", list$$1);
        identityMap$$1 .put(id$$0, vodContentParentInfo$$3);
        return vodContentParentInfo$$3;
    }

    private static tr.ixvoza.app.infos.VodContentInfo readContent(Parcel parcel$$5) {
        tr.ixvoza.app.infos.VodContentInfo vodContentInfo$$2 = new tr.ixvoza.app.infos.VodContentInfo();
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$2, "vodId", parcel$$5 .readString());
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$2, "orginalTitle", parcel$$5 .readString());
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$2, "posterImageUrl", parcel$$5 .readString());
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$2, "releaseYear", parcel$$5 .readString());
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$2, "isDetail", (parcel$$5 .readInt() == 1));
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$2, "isSeries", (parcel$$5 .readInt() == 1));
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$2, "streamUrl", parcel$$5 .readString());
        InjectionUtil.setField((tr.ixvoza.app.infos.VodContentInfo.class) , vodContentInfo$$2, "orderNo", parcel$$5 .readInt());
        return vodContentInfo$$2;
    }

    public tr.ixvoza.app.infos.VodContentParentInfo getParcel() {
        return vodContentParentInfo$$0;
    }

}
