/*
 * A base menu fragment that keeps an owner id and an owner flag bitmask in its arguments bundle.
 * Subclasses must implement the menu hooks the host calls.
 */
package app.norvator.tv.online.vod.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

public abstract class AbstractVodMenu extends Fragment {

    private static final String ARG_OWNER_ID = "ownerId";
    private static final String ARG_OWNER_FLAG = "ownerFlag";

    /**
     * Call this before the fragment reads its owner. getOwnerId and getOwnerFlag read this bundle
     * directly, so the values survive fragment re-creation.
     */
    protected void setVodMenuArguments(String ownerId, long ownerFlag) {
        Bundle args = new Bundle();
        args.putString(ARG_OWNER_ID, ownerId);
        args.putLong(ARG_OWNER_FLAG, ownerFlag);
        setArguments(args);
    }

    protected String getOwnerId() {
        return getArguments().getString(ARG_OWNER_ID);
    }

    protected long getOwnerFlag() {
        return getArguments().getLong(ARG_OWNER_FLAG);
    }

    public abstract void setLoadMovie(boolean state);

    public abstract void clearMenuSelection();

    public abstract void showMoviesSection(boolean state);

}
