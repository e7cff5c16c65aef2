/*
 * Moves a GoogleAds object through an Android Parcel. Because both of its fields are private, it
 * reaches them by reflection through Parceler's InjectionUtil. It uses the same identity scheme as
 * the other wrappers: a first occurrence gets a new id followed by its fields, and a repeat writes
 * only the id. After the id comes the URL string, then an int presence flag, then the Boolean
 * value when present.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class GoogleAds$$Parcelable
    implements Parcelable, ParcelWrapper<tr.ixvoza.app.infos.GoogleAds>
{

    /**
     * The wrapped instance, serialized by writeToParcel and returned by getParcel.
     */
    private tr.ixvoza.app.infos.GoogleAds googleAds$$0;
    public static final Parcelable.Creator<GoogleAds$$Parcelable> CREATOR = new Parcelable.Creator<GoogleAds$$Parcelable>() {


        public GoogleAds$$Parcelable createFromParcel(Parcel parcel$$6) {
            return new GoogleAds$$Parcelable(GoogleAds$$Parcelable.read(parcel$$6, new IdentityCollection()));
        }

        public GoogleAds$$Parcelable[] newArray(int size) {
            return new GoogleAds$$Parcelable[size] ;
        }

    }
    ;

    public GoogleAds$$Parcelable(tr.ixvoza.app.infos.GoogleAds googleAds$$2) {
        this.googleAds$$0 = googleAds$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$7, int flags) {
        write(googleAds$$0, parcel$$7, flags, new IdentityCollection());
    }

    public static void write(tr.ixvoza.app.infos.GoogleAds googleAds$$3, Parcel parcel$$8, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(googleAds$$3);
        if (identity$$0 != -1) {
            // already written: only its identity is stored
            parcel$$8 .writeInt(identity$$0);
        } else {
            parcel$$8 .writeInt(identityMap$$0 .put(googleAds$$3));
            // Reads the private adsUrl field by its name string. Renaming the field in GoogleAds
            // breaks this at run time, not at compile time.
            parcel$$8 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.GoogleAds.class) , googleAds$$3, "adsUrl"));
            // -1 marks a null Boolean, otherwise a 1 precedes the value
            if (InjectionUtil.getField(Boolean.class, (tr.ixvoza.app.infos.GoogleAds.class) , googleAds$$3, "enabled") == null) {
                parcel$$8 .writeInt(-1);
            } else {
                parcel$$8 .writeInt(1);
                // The cast unboxes the Boolean. The null check above guarantees a value is present
                // on this branch.
                parcel$$8 .writeInt((boolean) InjectionUtil.getField(Boolean.class, (tr.ixvoza.app.infos.GoogleAds.class) , googleAds$$3, "enabled") ? 1 : 0);
            }
        }
    }

    public static tr.ixvoza.app.infos.GoogleAds read(Parcel parcel$$9, IdentityCollection identityMap$$1) {
        int id$$2 = parcel$$9 .readInt();
        if (identityMap$$1 .containsKey(id$$2)) {
            if (identityMap$$1 .isReserved(id$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((tr.ixvoza.app.infos.GoogleAds) identityMap$$1 .get(id$$2));
        }
        // Reserving the slot first lets the isReserved check catch a loop back to this object.
        int key$$0 = identityMap$$1 .reserve();
        tr.ixvoza.app.infos.GoogleAds googleAds$$5 = new tr.ixvoza.app.infos.GoogleAds();
        identityMap$$1 .put(key$$0, googleAds$$5);
        // Sets the private field by name through reflection, in the same order the write used.
        InjectionUtil.setField((tr.ixvoza.app.infos.GoogleAds.class) , googleAds$$5, "adsUrl", parcel$$9 .readString());
        // The first readInt is the presence flag. Only when it is not negative is a second int
        // read as the value. For example, -1 gives null, 1 then 1 gives true, and 1 then 0 gives
        // false.
        InjectionUtil.setField((tr.ixvoza.app.infos.GoogleAds.class) , googleAds$$5, "enabled", (Boolean)(parcel$$9 .readInt() < 0? null: ((boolean)(parcel$$9 .readInt() == 1))));
        identityMap$$1 .put(id$$2, googleAds$$5);
        return googleAds$$5;
    }

    public tr.ixvoza.app.infos.GoogleAds getParcel() {
        return googleAds$$0;
    }

}
