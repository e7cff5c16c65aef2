/*
 * Reads one owner's id, name and flag bits from JSON; the static canNotBeCasted tests any flag
 * word for the no-cast bit.
 */
package app.norvator.tv.online.ds.models;

import org.json.JSONObject;

/**
 * A VOD / catch-up content owner (capi owners). Flag bits: Constants.OWNER_FLAG_*.
 */
public class Owner {
    /** Owner flag: its content is PlayReady protected and can't be cast or mirrored. */
    public static final int FLAG_NO_CAST = 0x8;

    private String mId;
    private String mName;
    private long mFlag;

    /**
     * Keys: "id", "name", "flag".
     */
    public Owner(JSONObject json) {
        mId = json.optString("id", null);
        mName = json.optString("name", null);
        // A missing flag reads as 0, so no bits are set.
        mFlag = json.optLong("flag");
    }

    /**
     * Takes an int while getFlag returns a long, so a getFlag value must be cast to int before it
     * is passed; for example 0xC gives true and 0x4 gives false.
     */
    public static boolean canNotBeCasted(int flags) {
        return (flags & FLAG_NO_CAST) != 0;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public long getFlag() {
        return mFlag;
    }

    public void setFlag(long flag) {
        mFlag = flag;
    }
}
