/*
 * Base list adapter for a list of Channel objects that leaves row building to subclasses and holds
 * the state they share: a loading flag, a genre filter value, the selected position and time, and
 * a list of channel-and-time keys. Count and items are read straight from the list given to the
 * constructor, which is stored by reference, so changes made to that list by the caller show up on
 * the next refresh.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.network.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractChannelsAdapter extends BaseAdapter {
    protected List<Channel> mModel;
    protected Context mCtx;
    protected boolean mIsLoading = false;
    protected int mFilterGenre = -2;

    protected Integer mSelectedIndex;
    protected long mSelectedTime;
    protected List<String> mChannelsWithPrograms = new ArrayList<String>();

    protected ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();

    public AbstractChannelsAdapter(Context ctx, List<Channel> model) {
        this.mModel = model;
        this.mCtx = ctx;
    }

    public void setSelectedPosition(Integer position) {
        mSelectedIndex = position;
    }

    public Integer getSelectedPosition() {
        return mSelectedIndex;
    }

    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    public boolean getIsLoading() {
        return mIsLoading;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mModel.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Linear search for an exact name match that returns the first matching index, or -1 when no
     * channel has that name or the list is empty.
     */
    public int getPositionForChannel(String channel) {
        for (int i = 0; i < mModel.size(); i++) {
            if (mModel.get(i).getName().equals(channel)) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedTime(long time) {
        mSelectedTime = time;
    }

    /**
     * Each key is the name with the time appended, so "news" and 1000 give "news1000". Keys are
     * only ever added, so calling twice with the same input stores duplicates.
     */
    public void updateProgramsList(String[] programsList, long programsSelectedTime) {
        for (int i = 0; i < programsList.length; i++) {
            mChannelsWithPrograms.add(programsList[i] + programsSelectedTime);
        }

    }
}
