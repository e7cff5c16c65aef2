/*
 * Carries an EpgInfo through an Android Parcel with the Parceler identity scheme, and nests its
 * channel by handing the same IdentityCollection to ChannelInfo$$Parcelable. Because the
 * collection is shared, a channel already written earlier in the same parcel is sent as its id
 * only, and on reading that id yields the same ChannelInfo instance. The field order is thumbnail,
 * channel, end date, title, program id, start date, channel id, and read must follow it exactly.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class EpgInfo$$Parcelable
    implements Parcelable, ParcelWrapper<tr.ixvoza.app.infos.EpgInfo>
{

    /**
     * The wrapped instance. writeToParcel serializes it, and getParcel hands it back.
     */
    private tr.ixvoza.app.infos.EpgInfo epgInfo$$0;
    public static final Parcelable.Creator<EpgInfo$$Parcelable> CREATOR = new Parcelable.Creator<EpgInfo$$Parcelable>() {


        public EpgInfo$$Parcelable createFromParcel(Parcel parcel$$6) {
            // A fresh IdentityCollection per parcel keeps ids from one parcel from matching
            // objects from another.
            return new EpgInfo$$Parcelable(EpgInfo$$Parcelable.read(parcel$$6, new IdentityCollection()));
        }

        public EpgInfo$$Parcelable[] newArray(int size) {
            return new EpgInfo$$Parcelable[size] ;
        }

    }
    ;

    public EpgInfo$$Parcelable(tr.ixvoza.app.infos.EpgInfo epgInfo$$2) {
        this.epgInfo$$0 = epgInfo$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$7, int flags) {
        write(epgInfo$$0, parcel$$7, flags, new IdentityCollection());
    }

    public static void write(tr.ixvoza.app.infos.EpgInfo epgInfo$$3, Parcel parcel$$8, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(epgInfo$$3);
        if (identity$$0 != -1) {
            // already written: only its identity is stored
            parcel$$8 .writeInt(identity$$0);
        } else {
            parcel$$8 .writeInt(identityMap$$0 .put(epgInfo$$3));
            parcel$$8 .writeString(epgInfo$$3 .thumbnail);
            // The channel's data sits between thumbnail and endDate. ChannelInfo$$Parcelable must
            // read back exactly what its write produced, or every later string is misread.
            tr.ixvoza.app.infos.ChannelInfo$$Parcelable.write(epgInfo$$3 .channelInfo, parcel$$8, flags$$0, identityMap$$0);
            parcel$$8 .writeString(epgInfo$$3 .endDate);
            parcel$$8 .writeString(epgInfo$$3 .title);
            parcel$$8 .writeString(epgInfo$$3 .programId);
            parcel$$8 .writeString(epgInfo$$3 .startDate);
            parcel$$8 .writeString(epgInfo$$3 .channelId);
        }
    }

    public static tr.ixvoza.app.infos.EpgInfo read(Parcel parcel$$9, IdentityCollection identityMap$$1) {
        int id$$2 = parcel$$9 .readInt();
        if (identityMap$$1 .containsKey(id$$2)) {
            // The id is still reserved, so this object is under construction further up the call
            // chain. Returning it would hand back a partly filled instance, so deserialization is
            // aborted.
            if (identityMap$$1 .isReserved(id$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((tr.ixvoza.app.infos.EpgInfo) identityMap$$1 .get(id$$2));
        }
        // The slot is reserved before the nested channel read, so a loop back to this EpgInfo
        // during that read is caught by the isReserved check.
        int key$$0 = identityMap$$1 .reserve();
        tr.ixvoza.app.infos.EpgInfo epgInfo$$5 = new tr.ixvoza.app.infos.EpgInfo();
        identityMap$$1 .put(key$$0, epgInfo$$5);
        epgInfo$$5 .thumbnail = parcel$$9 .readString();
        // Because the same collection is passed on, a channel met earlier in this parcel comes
        // back as the identical object rather than a copy.
        epgInfo$$5 .channelInfo = tr.ixvoza.app.infos.ChannelInfo$$Parcelable.read(parcel$$9, identityMap$$1);
        epgInfo$$5 .endDate = parcel$$9 .readString();
        epgInfo$$5 .title = parcel$$9 .readString();
        epgInfo$$5 .programId = parcel$$9 .readString();
        epgInfo$$5 .startDate = parcel$$9 .readString();
        epgInfo$$5 .channelId = parcel$$9 .readString();
        // Stored under the id from the parcel, so a later reference carrying that id resolves to
        // this instance.
        identityMap$$1 .put(id$$2, epgInfo$$5);
        return epgInfo$$5;
    }

    public tr.ixvoza.app.infos.EpgInfo getParcel() {
        return epgInfo$$0;
    }

}
