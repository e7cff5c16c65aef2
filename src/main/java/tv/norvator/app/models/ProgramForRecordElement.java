/*
 * Carries one program's start and end times, channel name, title, an id string and an int value,
 * and lets Android move it between components as a Parcel. writeToParcel flattens the six fields
 * and the Parcel constructor reads them back in the same order; CREATOR is the entry point the
 * platform uses to rebuild instances and arrays.
 */
package tv.norvator.app.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramForRecordElement implements Parcelable {    

    private long mStartTime;
    private long mEndTime;
    private String mChannelName;    
    private String mProgramTitle;
    private String mProgramLocId;
    private int mOverr;

	public ProgramForRecordElement(long mStartTime, long mEndTime,
			String mChannelName, String mProgramTitle, String mProgramLozId, int mOverlap) {
		super();
		this.mStartTime = mStartTime;
		this.mEndTime = mEndTime;
		this.mChannelName = mChannelName;
		this.mProgramTitle = mProgramTitle;
		this.mProgramLocId = mProgramLozId;
		this.mOverr = mOverlap;
	}
	
	@Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Reads two longs, three strings and one int; the sequence must match writeToParcel exactly,
     * or values land in the wrong fields.
     */
    public ProgramForRecordElement(Parcel source) {
    	mStartTime = source.readLong();
    	mEndTime = source.readLong();
    	mChannelName = source.readString();
    	mProgramTitle = source.readString();
    	mProgramLocId = source.readString();
    	mOverr = source.readInt();
    }

    public ProgramForRecordElement createFromParcel(Parcel source) {
        return new ProgramForRecordElement(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Any field added here needs a matching read at the same position in the Parcel
    	// constructor.
    	dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeString(mChannelName);
        dest.writeString(mProgramTitle);
        dest.writeString(mProgramLocId);
        dest.writeInt(mOverr);
    }
    
    public long getStartTime() {
		return mStartTime;
	}

	public long getEndTime() {
		return mEndTime;
	}
	
	public String getChannelName() {
		return mChannelName;
	}

	public String getProgramTitle() {
		return mProgramTitle;
	}
    
    public String getProgramLodId() {
		return mProgramLocId;
	}
    
    public int getOverr() {
		return mOverr;
	}
    
    /**
     * The only setter, so mOverr is the one value that can change after construction.
     */
    public void setOverr(int overlap) {
		this.mOverr = overlap;
	}

    /**
     * Raw Creator that the platform calls to rebuild instances and allocate arrays; it goes
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ProgramForRecordElement createFromParcel(Parcel in) {
            return new ProgramForRecordElement(in);
        }

        public ProgramForRecordElement[] newArray(int size) {
            return new ProgramForRecordElement[size];
        }
    };
}
