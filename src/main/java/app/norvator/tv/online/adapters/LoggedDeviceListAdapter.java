/*
 * Adapter that lists LoggedDevice entries, showing each device's name and type. It reuses a
 * convertView when offered but finds both TextViews again on every bind, and its item id is the
 * row position.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.models.LoggedDevice;

import java.util.List;

public class LoggedDeviceListAdapter extends BaseAdapter {
    private Context mCtx;
    private List<LoggedDevice> mModel;

    public LoggedDeviceListAdapter(Context ctx, List<LoggedDevice> model) {
        mCtx = ctx;
        mModel = model;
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
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A layout is inflated only when no view is offered for reuse. Both text fields are
        // rewritten on every bind, so recycled rows never show stale data.
        if (view == null) {
            view = View.inflate(mCtx, R.layout.logged_device_list_single_element, null);
        }

        TextView mName = (TextView) view.findViewById(R.id.textName);
        TextView mType = (TextView) view.findViewById(R.id.textType);

        mType.setText(mModel.get(position).getType());
        mName.setText(mModel.get(position).getName());
        return view;
    }
}
