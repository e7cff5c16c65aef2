/*
 * Lets a SearchInfo travel through an Android Parcel. The static write and read methods do the
 * work, and writeToParcel and CREATOR call them with a fresh IdentityCollection. Each instance is
 * written as an identity number followed by its fields, and the identity map lets one object that
 * appears several times be sent once and restored as a single shared instance.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class SearchInfo$$Parcelable implements Parcelable, ParcelWrapper<SearchInfo> {
    /**
     * Each top-level unparcel starts a new IdentityCollection, so shared instances are recognised
     * only within one parcel.
     */
    public static final Parcelable.Creator<SearchInfo$$Parcelable> CREATOR = new Parcelable.Creator<SearchInfo$$Parcelable>() {
        public SearchInfo$$Parcelable createFromParcel(Parcel in) {
            return new SearchInfo$$Parcelable(SearchInfo$$Parcelable.read(in, new IdentityCollection()));
        }

        public SearchInfo$$Parcelable[] newArray(int size) {
            return new SearchInfo$$Parcelable[size];
        }
    };
    /**
     * The wrapped object that writeToParcel sends and getParcel returns.
     */
    private SearchInfo searchInfo$$0;

    public SearchInfo$$Parcelable(SearchInfo searchInfo$$2) {
        this.searchInfo$$0 = searchInfo$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.searchInfo$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes an identity number and then ten values: seven strings and three booleans. If the
     * object is already in the map (getKey is not -1), only its identity is written. For example,
     * the same SearchInfo written twice in one pass produces its identity and ten values the first
     * time and just the identity the second time.
     */
    public static void write(SearchInfo searchInfo$$2, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(searchInfo$$2);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put registers the object and returns the identity that read later uses to find it.
        parcel.writeInt(identityMap.put(searchInfo$$2));
        parcel.writeString(searchInfo$$2.searchId);
        parcel.writeString(searchInfo$$2.endDate);
        // Booleans travel as ints 1 or 0, and read treats only 1 as true.
        parcel.writeInt(searchInfo$$2.isChannel ? 1 : 0);
        parcel.writeString(searchInfo$$2.posterImageUrl);
        parcel.writeString(searchInfo$$2.contentTitle);
        parcel.writeInt(searchInfo$$2.isVod ? 1 : 0);
        parcel.writeString(searchInfo$$2.channelLogo);
        parcel.writeString(searchInfo$$2.startDate);
        parcel.writeString(searchInfo$$2.channelTitle);
        parcel.writeInt(searchInfo$$2.isSeries ? 1 : 0);
    }

    /**
     * The fields must be read in exactly the order write used, or every later value shifts into
     * the wrong field.
     */
    public static SearchInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An already known instance is reused, unless it is still being built
        if (identityMap.containsKey(identity)) {
            if (!identityMap.isReserved(identity)) {
                return (SearchInfo) identityMap.get(identity);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        SearchInfo searchInfo$$1 = new SearchInfo();
        // The new object is stored under a reserved key before its fields are read, so a reference
        // back to it while it is still being built is detected as reserved.
        int key = identityMap.reserve();
        identityMap.put(key, searchInfo$$1);
        searchInfo$$1.searchId = parcel.readString();
        searchInfo$$1.endDate = parcel.readString();
        searchInfo$$1.isChannel = parcel.readInt() == 1;
        searchInfo$$1.posterImageUrl = parcel.readString();
        searchInfo$$1.contentTitle = parcel.readString();
        searchInfo$$1.isVod = parcel.readInt() == 1;
        searchInfo$$1.channelLogo = parcel.readString();
        searchInfo$$1.startDate = parcel.readString();
        searchInfo$$1.channelTitle = parcel.readString();
        searchInfo$$1.isSeries = parcel.readInt() == 1;
        // Once complete, the object is filed under the stream's identity, so any later occurrence
        // of that number returns this same instance.
        identityMap.put(identity, searchInfo$$1);
        return searchInfo$$1;
    }

    public SearchInfo getParcel() {
        return this.searchInfo$$0;
    }
}
