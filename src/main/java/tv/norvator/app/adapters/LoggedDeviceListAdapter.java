/*
 * Shows a list of LoggedDevice entries, one row each with the device's name and type, and reuses
 * recycled rows when they are given.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.models.LoggedDevice;

public class LoggedDeviceListAdapter extends BaseAdapter{
	private Context mCtx;
	private List<LoggedDevice> mModel;
	
	public LoggedDeviceListAdapter(Context ctx, List<LoggedDevice> model){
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
	public long getItemId(int id) {
		// The position doubles as the id, so an id does not stay with its device if the list
		// changes.
		return id;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Inflates only when nothing is recycled; both text fields are rewritten on every call, so
		// a reused row keeps no old values.
		if(v == null){
			v = View.inflate(mCtx, R.layout.logged_device_list_single_element, null);
		}

		TextView name = (TextView) v.findViewById(R.id.textName);
		TextView type = (TextView) v.findViewById(R.id.textType);
		
		name.setText(mModel.get(position).getName());
		type.setText(mModel.get(position).getType());
		
		return v;
	}

}
