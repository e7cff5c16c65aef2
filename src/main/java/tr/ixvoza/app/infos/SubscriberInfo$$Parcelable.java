/*
 * Moves a SubscriberInfo through an Android Parcel using the same identity scheme as the other
 * wrappers. write registers the object in the IdentityCollection and then emits its fields, and
 * read rebuilds them in the same sequence. An object met a second time in one pass costs only its
 * identity int, and reading that identity returns the instance already built.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class SubscriberInfo$$Parcelable implements Parcelable, ParcelWrapper<SubscriberInfo> {
    /**
     * CREATOR is the entry point Android uses to rebuild the wrapper. It gives every parcel its
     * own identity map.
     */
    public static final Parcelable.Creator<SubscriberInfo$$Parcelable> CREATOR = new Parcelable.Creator<SubscriberInfo$$Parcelable>() {
        public SubscriberInfo$$Parcelable createFromParcel(Parcel in) {
            return new SubscriberInfo$$Parcelable(SubscriberInfo$$Parcelable.read(in, new IdentityCollection()));
        }

        public SubscriberInfo$$Parcelable[] newArray(int size) {
            return new SubscriberInfo$$Parcelable[size];
        }
    };
    private SubscriberInfo subscriberInfo$$0;

    public SubscriberInfo$$Parcelable(SubscriberInfo subscriberInfo$$2) {
        this.subscriberInfo$$0 = subscriberInfo$$2;
    }

    /**
     * Zero means no special content such as file descriptors is included.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.subscriberInfo$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * The record after the identity is fourteen values: two ints (type, then id), ten booleans
     * written as 1 or 0, and two strings, msisdn and email, placed between the booleans. Adding or
     * moving a field means changing both write and read at the same position.
     */
    public static void write(SubscriberInfo subscriberInfo$$2, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(subscriberInfo$$2);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // An object not yet in the map gets a new identity, and that identity is written before
        // the fields.
        parcel.writeInt(identityMap.put(subscriberInfo$$2));
        parcel.writeInt(subscriberInfo$$2.subscriberType);
        parcel.writeInt(subscriberInfo$$2.subscriberId);
        parcel.writeInt(subscriberInfo$$2.isSmsActivated ? 1 : 0);
        parcel.writeInt(subscriberInfo$$2.isContractsApproved ? 1 : 0);
        parcel.writeInt(subscriberInfo$$2.isActive ? 1 : 0);
        parcel.writeInt(subscriberInfo$$2.isEmailVerified ? 1 : 0);
        parcel.writeInt(subscriberInfo$$2.isSubscribed ? 1 : 0);
        parcel.writeInt(subscriberInfo$$2.isSendNewsletter ? 1 : 0);
        parcel.writeInt(subscriberInfo$$2.isSendSmsInformation ? 1 : 0);
        parcel.writeString(subscriberInfo$$2.msisdn);
        parcel.writeInt(subscriberInfo$$2.isTermsAccepted ? 1 : 0);
        parcel.writeString(subscriberInfo$$2.email);
        parcel.writeInt(subscriberInfo$$2.isAdult ? 1 : 0);
        parcel.writeInt(subscriberInfo$$2.isSuspend ? 1 : 0);
    }

    public static SubscriberInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An already known instance is reused, unless it is still being built
        if (identityMap.containsKey(identity)) {
            if (!identityMap.isReserved(identity)) {
                return (SubscriberInfo) identityMap.get(identity);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        SubscriberInfo subscriberInfo$$1 = new SubscriberInfo();
        // Reserving a key and storing the half-built object there lets a nested reference to it be
        // recognised as a loop instead of being rebuilt.
        int key = identityMap.reserve();
        identityMap.put(key, subscriberInfo$$1);
        subscriberInfo$$1.subscriberType = parcel.readInt();
        subscriberInfo$$1.subscriberId = parcel.readInt();
        // Only a stored 1 becomes true, so any other int reads back as false.
        subscriberInfo$$1.isSmsActivated = parcel.readInt() == 1;
        subscriberInfo$$1.isContractsApproved = parcel.readInt() == 1;
        subscriberInfo$$1.isActive = parcel.readInt() == 1;
        subscriberInfo$$1.isEmailVerified = parcel.readInt() == 1;
        subscriberInfo$$1.isSubscribed = parcel.readInt() == 1;
        subscriberInfo$$1.isSendNewsletter = parcel.readInt() == 1;
        subscriberInfo$$1.isSendSmsInformation = parcel.readInt() == 1;
        subscriberInfo$$1.msisdn = parcel.readString();
        subscriberInfo$$1.isTermsAccepted = parcel.readInt() == 1;
        subscriberInfo$$1.email = parcel.readString();
        subscriberInfo$$1.isAdult = parcel.readInt() == 1;
        subscriberInfo$$1.isSuspend = parcel.readInt() == 1;
        // Filing the finished object under the identity read from the parcel makes repeated
        // references resolve to it.
        identityMap.put(identity, subscriberInfo$$1);
        return subscriberInfo$$1;
    }

    /**
     * Returns the object given to the constructor or produced by CREATOR.
     */
    public SubscriberInfo getParcel() {
        return this.subscriberInfo$$0;
    }
}
