/*
 * Wraps a ChannelInfo so Android can move it through a Parcel, turning every field into a fixed
 * sequence of strings and ints and back. writeToParcel and CREATOR each start a new
 * IdentityCollection and hand it to the static write or read. Those methods pass the same
 * collection down to EpgInfo$$Parcelable and DRM$$Parcelable for the nested fields. As a result,
 * one object reached twice within one parcel is written in full once and rebuilt as a single
 * instance. Parcel stores no field names, so read must consume values in exactly the order write
 * produces them.
 */
package tr.ixvoza.app.infos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class ChannelInfo$$Parcelable implements Parcelable, ParcelWrapper<ChannelInfo> {
    /**
     * The wrapped instance, which writeToParcel serializes and getParcel returns as held.
     */
    private ChannelInfo channelInfo$$0;

    /**
     * Android calls createFromParcel to rebuild the wrapper. Because each call gets its own
     * IdentityCollection, identity numbers only resolve against objects read from this same
     * parcel.
     */
    public static final Parcelable.Creator<ChannelInfo$$Parcelable> CREATOR = new Parcelable.Creator<ChannelInfo$$Parcelable>() {
        @Override
        public ChannelInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new ChannelInfo$$Parcelable(ChannelInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public ChannelInfo$$Parcelable[] newArray(int size) {
            return new ChannelInfo$$Parcelable[size];
        }
    };

    public ChannelInfo$$Parcelable(ChannelInfo channelInfo$$2) {
        channelInfo$$0 = channelInfo$$2;
    }

    @Override
    public ChannelInfo getParcel() {
        return channelInfo$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection for each top-level write numbers objects from scratch, matching
        // the new collection CREATOR uses when reading.
        write(channelInfo$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * If getKey returns anything other than -1, only that int is written and no fields follow.
     * Otherwise the int from put is written, followed by every field in the order below.
     */
    public static void write(ChannelInfo channelInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey tells whether this exact instance was already written in the current pass, for
        // example when the same object is reached again through a nested field.
        int identity = identityMap.getKey(channelInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(channelInfo));
            parcel.writeString(channelInfo.minOfferName);
            parcel.writeString(channelInfo.epgStartDate);
            // Booleans are written as the int 1 or 0. read turns them back with == 1, so any other
            // int reads as false.
            parcel.writeInt(channelInfo.isReplay ? 1 : 0);
            parcel.writeInt(channelInfo.shouldRecord ? 1 : 0);
            parcel.writeString(channelInfo.epgEndDate);
            parcel.writeInt(channelInfo.isRecordable ? 1 : 0);
            parcel.writeInt(channelInfo.is3g ? 1 : 0);
            // Nested writers share identityMap. If currentEpgInfo and nextEpgInfo are the same
            // object, the first write emits it in full and the second emits only its identity int.
            EpgInfo$$Parcelable.write(channelInfo.currentEpgInfo, parcel, flags, identityMap);
            parcel.writeInt(channelInfo.isToken ? 1 : 0);
            parcel.writeInt(channelInfo.isBlackList ? 1 : 0);
            parcel.writeString(channelInfo.nextEpgTitle);
            parcel.writeInt(channelInfo.isLive ? 1 : 0);
            parcel.writeInt(channelInfo.playReady ? 1 : 0);
            parcel.writeString(channelInfo.nextEpgStartDate);
            // channelId and orderNo are plain ints and are written as they are, unlike the boolean
            // flags converted above.
            parcel.writeInt(channelInfo.channelId);
            parcel.writeInt(channelInfo.isAdult ? 1 : 0);
            parcel.writeInt(channelInfo.isRestart ? 1 : 0);
            parcel.writeString(channelInfo.nextEpgEndDate);
            DRM$$Parcelable.write(channelInfo.drm, parcel, flags, identityMap);
            parcel.writeString(channelInfo.streamUrl);
            parcel.writeInt(channelInfo.isGeoBlock ? 1 : 0);
            EpgInfo$$Parcelable.write(channelInfo.nextEpgInfo, parcel, flags, identityMap);
            parcel.writeInt(channelInfo.orderNo);
            parcel.writeInt(channelInfo.isThumbnail ? 1 : 0);
            parcel.writeString(channelInfo.languageCode);
            parcel.writeInt(channelInfo.isRadio ? 1 : 0);
            parcel.writeString(channelInfo.logoUrl);
            parcel.writeInt(channelInfo.isWifi ? 1 : 0);
            parcel.writeInt(channelInfo.isHd ? 1 : 0);
            parcel.writeString(channelInfo.epgTitle);
            parcel.writeString(channelInfo.channelName);
            parcel.writeInt(channelInfo.isFavorite ? 1 : 0);
            parcel.writeString(channelInfo.reverseLogoUrl);
        }
    }

    /**
     * Reads the leading identity int first. A known identity returns the instance already built
     * from this parcel. Otherwise a new ChannelInfo is filled field by field in the same order
     * write uses, so moving one step in either method shifts every later value.
     */
    public static ChannelInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // The identity is known but still marked reserved, so no finished instance is
            // registered for it, and reading stops with a ParcelerRuntimeException instead of
            // returning it.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ChannelInfo) identityMap.get(identity);
        } else {
            int identity1 = identityMap.reserve();
            // Relies on ChannelInfo's public no-argument constructor; the fields are then assigned
            // directly, bypassing the setters.
            ChannelInfo channelInfo = new ChannelInfo();
            // The new instance goes to put before any field is read, and again at the end with the
            // identity read from the parcel. Keep that order around the nested reads, which share
            // identityMap.
            identityMap.put(identity1, channelInfo);
            channelInfo.minOfferName = parcel.readString();
            channelInfo.epgStartDate = parcel.readString();
            channelInfo.isReplay = parcel.readInt() == 1;
            channelInfo.shouldRecord = parcel.readInt() == 1;
            channelInfo.epgEndDate = parcel.readString();
            channelInfo.isRecordable = parcel.readInt() == 1;
            channelInfo.is3g = parcel.readInt() == 1;
            // The nested read consumes the EpgInfo's own values from the parcel before the next
            // ChannelInfo field, mirroring the nested write.
            channelInfo.currentEpgInfo = EpgInfo$$Parcelable.read(parcel, identityMap);
            channelInfo.isToken = parcel.readInt() == 1;
            channelInfo.isBlackList = parcel.readInt() == 1;
            channelInfo.nextEpgTitle = parcel.readString();
            channelInfo.isLive = parcel.readInt() == 1;
            channelInfo.playReady = parcel.readInt() == 1;
            channelInfo.nextEpgStartDate = parcel.readString();
            channelInfo.channelId = parcel.readInt();
            channelInfo.isAdult = parcel.readInt() == 1;
            channelInfo.isRestart = parcel.readInt() == 1;
            channelInfo.nextEpgEndDate = parcel.readString();
            channelInfo.drm = DRM$$Parcelable.read(parcel, identityMap);
            channelInfo.streamUrl = parcel.readString();
            channelInfo.isGeoBlock = parcel.readInt() == 1;
            channelInfo.nextEpgInfo = EpgInfo$$Parcelable.read(parcel, identityMap);
            channelInfo.orderNo = parcel.readInt();
            channelInfo.isThumbnail = parcel.readInt() == 1;
            channelInfo.languageCode = parcel.readString();
            channelInfo.isRadio = parcel.readInt() == 1;
            channelInfo.logoUrl = parcel.readString();
            channelInfo.isWifi = parcel.readInt() == 1;
            channelInfo.isHd = parcel.readInt() == 1;
            channelInfo.epgTitle = parcel.readString();
            channelInfo.channelName = parcel.readString();
            channelInfo.isFavorite = parcel.readInt() == 1;
            channelInfo.reverseLogoUrl = parcel.readString();
            // Registering under the identity read from the parcel lets a later occurrence of that
            // number in the same parcel return this instance.
            identityMap.put(identity, channelInfo);
            return channelInfo;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
