/*
 * Wraps a TextTrack so it can travel in a Parcel. writeToParcel and the CREATOR each start a fresh
 * IdentityCollection and call the static write and read, which put and take the same sequence: an
 * identity int, then the name, languageCode and fileUrl strings. The static methods take the
 * collection as a parameter, so an enclosing wrapper can share one map across nested objects and
 * write a repeated track only once.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

/**
 * TextTrack keeps its fields private, so this wrapper reads and sets them by name through
 * InjectionUtil reflection, like the other wrappers of this package.
 */
public class TextTrack$$Parcelable
    implements Parcelable, ParcelWrapper<tr.ixvoza.app.infos.TextTrack>
{

    /**
     * The wrapped track; getParcel returns this same instance, and the CREATOR builds a wrapper
     * around a freshly read one.
     */
    private tr.ixvoza.app.infos.TextTrack textTrack$$0;
    public static final Parcelable.Creator<TextTrack$$Parcelable> CREATOR = new Parcelable.Creator<TextTrack$$Parcelable>() {


        public TextTrack$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new TextTrack$$Parcelable(TextTrack$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public TextTrack$$Parcelable[] newArray(int size) {
            return new TextTrack$$Parcelable[size] ;
        }

    }
    ;

    public TextTrack$$Parcelable(tr.ixvoza.app.infos.TextTrack textTrack$$2) {
        this.textTrack$$0 = textTrack$$2;
    }

    /**
     * Zero because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(textTrack$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(tr.ixvoza.app.infos.TextTrack textTrack$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // -1 means this instance has not yet been written with this collection.
        int identity$$0 = identityMap$$0 .getKey(textTrack$$1);
        if (identity$$0 != -1) {
            // already written: only its identity is stored
            parcel$$1 .writeInt(identity$$0);
        } else {
            // put records the instance and returns its new identity, which read uses as the key of
            // the rebuilt object.
            parcel$$1 .writeInt(identityMap$$0 .put(textTrack$$1));
            // These three strings must stay in this order, matching the setField calls in read; a
            // null field is written as a null string and comes back as null.
            parcel$$1 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.TextTrack.class) , textTrack$$1, "name"));
            parcel$$1 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.TextTrack.class) , textTrack$$1, "languageCode"));
            parcel$$1 .writeString(InjectionUtil.getField(String.class, (tr.ixvoza.app.infos.TextTrack.class) , textTrack$$1, "fileUrl"));
        }
    }

    public static tr.ixvoza.app.infos.TextTrack read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int id$$0 = parcel$$3 .readInt();
        // A known identity means the same track appeared earlier in this parcel, so the existing
        // object is returned without reading any fields.
        if (identityMap$$1 .containsKey(id$$0)) {
            // A reserved slot belongs to an object whose read has not finished; reaching it means
            // a reference cycle, and reading stops with an exception.
            if (identityMap$$1 .isReserved(id$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((tr.ixvoza.app.infos.TextTrack) identityMap$$1 .get(id$$0));
        }
        // Reserving a slot and putting the new instance in it registers the object before its
        // fields are read.
        int key$$0 = identityMap$$1 .reserve();
        tr.ixvoza.app.infos.TextTrack textTrack$$3 = new tr.ixvoza.app.infos.TextTrack();
        identityMap$$1 .put(key$$0, textTrack$$3);
        InjectionUtil.setField((tr.ixvoza.app.infos.TextTrack.class) , textTrack$$3, "name", parcel$$3 .readString());
        InjectionUtil.setField((tr.ixvoza.app.infos.TextTrack.class) , textTrack$$3, "languageCode", parcel$$3 .readString());
        InjectionUtil.setField((tr.ixvoza.app.infos.TextTrack.class) , textTrack$$3, "fileUrl", parcel$$3 .readString());
        // Maps the identity read from the stream to the new object. Example: a list holding one
        // track twice writes identity n with three strings, then identity n alone; read builds one
        // TextTrack and returns it for both entries.
        identityMap$$1 .put(id$$0, textTrack$$3);
        return textTrack$$3;
    }

    public tr.ixvoza.app.infos.TextTrack getParcel() {
        return textTrack$$0;
    }

}
