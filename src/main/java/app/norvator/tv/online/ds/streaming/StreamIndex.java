package app.norvator.tv.online.ds.streaming;

import android.content.Context;

import app.norvator.tv.online.ds.misc.ResourcesHelper;

import com.microsoft.playready.MediaStream;

/**
 * Mutable holder for one PlayReady media stream track (name, language, type, subtype, selected
 * state). No field is validated, so any of them may be null.
 */
public class StreamIndex {

    public static final String SUBTYPE = "Subtype";
    public static final String SUBTYPE_CAPT = "CAPT";
    /**
     * Joined with the language code to form a drawable name, e.g. language "nl" gives
     * "ic_flag_nl".
     */
    public static final String PREFIX_FLAG_NAME = "ic_flag_";

    private String mName;
    private String mLanguage;
    private MediaStream.StreamType mType;
    private String mSubType;
    private boolean mIsSelected = false;

    /**
     * Constructor
     *
     * @param name       name for index property
     * @param language   language for index property
     * @param streamType type for index property
     * @param subType    subType for index property
     * @param selected   isSelected for index property
     */
    public StreamIndex(String name, String language, MediaStream.StreamType streamType, String subType, boolean selected) {
        this.mName = name;
        this.mLanguage = language;
        this.mType = streamType;
        this.mSubType = subType;
        this.mIsSelected = selected;
    }

    /**
     * Get Name
     *
     * @return mName
     */
    public String getName() {
        return this.mName;
    }

    /**
     * Set Name
     *
     * @param name set this to mName
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Get Language
     *
     * @return mLanguage
     */
    public String getLanguage() {
        return this.mLanguage;
    }

    /**
     * Set Language
     *
     * @param language set this to mLanguage
     */
    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    /**
     * Get StreamType
     *
     * @return mType
     */
    public MediaStream.StreamType getType() {
        return this.mType;
    }

    /**
     * Set StreamType
     *
     * @param type set this to mType
     */
    public void setType(MediaStream.StreamType type) {
        this.mType = type;
    }

    /**
     * Get subType
     *
     * @return mSubType
     */
    public String getSubType() {
        return this.mSubType;
    }

    /**
     * Set subType
     *
     * @param subtype set this to mSubType
     */
    public void setSubType(String subtype) {
        this.mSubType = subtype;
    }

    /**
     * Get isSelected
     *
     * @return mIsSelected
     */
    public boolean isIsSelected() {
        return this.mIsSelected;
    }

    /**
     * Set isSelected
     *
     * @param mIsSeleceted set this to mIsSelected
     */
    public void setIsSelected(boolean mIsSeleceted) {
        this.mIsSelected = mIsSeleceted;
    }

    @Override
    public String toString() {
        return "StreamIndex [mName=" + mName + ", mLanguage="
                + mLanguage + ", mType=" + mType + ", mSubType="
                + mSubType + ", mIsSelected=" + mIsSelected + "]";
    }

    /**
     * Resolves the flag drawable by name at call time. A null language yields "ic_flag_null",
     * because Java string concatenation turns null into "null". What comes back for a missing
     * drawable is decided by ResourcesHelper.
     */
    public int getFlag(Context ctx) {
        return ResourcesHelper.getIdDrawableByName(ctx, PREFIX_FLAG_NAME + getLanguage());
    }
}
