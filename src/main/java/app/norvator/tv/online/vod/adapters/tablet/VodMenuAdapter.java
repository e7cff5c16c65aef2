/*
 * Shows one text row per String[] entry, reading the display label from index 1, with one optional
 * checked row. When both account and demo flags are set, the first three rows are disabled. Rows
 * use a tablet or phone layout chosen when each is inflated, then get their label, checked state
 * and enabled state. Lists built from plain strings hold two-element pairs, and any list passed in
 * must have at least two elements per entry.
 */
package app.norvator.tv.online.vod.adapters.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for VOD (tv shows, movies).
 * Used to load main categories for tv shows, movies
 */
public class VodMenuAdapter extends BaseAdapter {

    private Context mCtx;
    private List<String[]> mModel;
    private Integer mSelectedIndex = null; // by default is NULL
    private boolean mIsAccount;
    private boolean mIsDemo;

    public VodMenuAdapter(Context ctx, List<String[]> model, boolean isDemo, boolean isAccount) {
        mCtx = ctx;
        mModel = model;
        mIsDemo = isDemo;
        mIsAccount = isAccount;
    }

    /**
     * Wraps each string as a pair of itself, so "Movies" becomes {"Movies","Movies"} and index 1
     * can serve as the label.
     */
    public VodMenuAdapter(Context ctx, String[] model, boolean isDemo, boolean isAccount) {
        List<String[]> newModel = new ArrayList<String[]>();
        for (String str : model) {
            newModel.add(new String[] { str, str });
        }
        mCtx = ctx;
        mModel = newModel;
        mIsDemo = isDemo;
        mIsAccount = isAccount;
    }

    @Override
    public int getCount() {
        return mModel.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !(mIsAccount && mIsDemo);
    }

    @Override
    public boolean isEnabled(int position) {
        // With both flags set, positions 0 to 2 are disabled and 3 onward enabled; otherwise every
        // row is enabled.
        return !(mIsAccount && mIsDemo) || position >= 3; // in the demo mode - the first three elements are disabled
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Tablet rows inflate without a parent, while phone rows inflate against the parent
            // with attachToRoot false so the parent's layout params apply.
            if (UIHelper.isTablet(mCtx)) {
                view = View.inflate(mCtx, R.layout.vod_category_single_element_t, null);
            } else {
                view = LayoutInflater.from(mCtx).inflate(R.layout.vod_category_single_element_s, parent, false);
            }
        }

        TextView title = (TextView) view.findViewById(R.id.text);
        // An entry shorter than two elements throws ArrayIndexOutOfBoundsException here.
        title.setText(mModel.get(position)[1]);

        // check if view is selected
        if (mSelectedIndex != null && mSelectedIndex == position) {
            ((Checkable) view).setChecked(true);
        } else {
            ((Checkable) view).setChecked(false);
        }

        view.setEnabled(isEnabled(position)); // handle enable/disable of the views

        return view;
    }

    public Integer getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(Integer selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    @Override
    public String[] getItem(int position) {
        return mModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setModel(List<String[]> model) {
        // Entries must have at least two elements, and the list redraws only after
        // notifyDataSetChanged.
        this.mModel = model;
    }

    public List<String[]> getModel() {
        return mModel;
    }

    public void setIsDemoMode(boolean demo) {
        mIsDemo = demo;
    }

    public void setIsAccount(boolean isAccount) {
        this.mIsAccount = isAccount;
    }
}
