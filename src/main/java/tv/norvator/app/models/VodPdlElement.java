/*
 * Parcelable holder for a VOD item's id, title, URL, duration and file size; fields are set only
 * by the two constructors and have no setters.
 */
package tv.norvator.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VodPdlElement implements Parcelable {

    private String mId;
    private String mTitle;
    private String mUrl;
    private int mDuration;
    private int mFileSize;

    public VodPdlElement(String id, String title, String url, int duration, int fileSize) {
        super();
        this.mId = id;
        this.mTitle = title;
        this.mUrl = url;
        this.mDuration = duration;
        this.mFileSize = fileSize;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Reads three strings then two ints, which must stay in the order writeToParcel writes them.
     */
    public VodPdlElement(Parcel source) {
        this.mId = source.readString();
        this.mTitle = source.readString();
        this.mUrl = source.readString();
        this.mDuration = source.readInt();
        this.mFileSize = source.readInt();
    }

    public VodPdlElement createFromParcel(Parcel source) {
        return new VodPdlElement(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here needs a read at the same position in the Parcel constructor.
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mUrl);
        dest.writeInt(mDuration);
        dest.writeInt(mFileSize);
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getFileSize() {
        return mFileSize;
    }

    /**
     * Raw Creator that the platform calls to rebuild instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public VodPdlElement createFromParcel(Parcel in) {
            return new VodPdlElement(in);
        }

        public VodPdlElement[] newArray(int size) {
            return new VodPdlElement[size];
        }
    };
}
