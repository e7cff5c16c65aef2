/*
 * Dialog listing set-top box names that are parsed from the box response stored in shared
 * preferences. The stored selection is passed to the adapter. Picking a row saves that name as the
 * selected box, then calls the registered ClickListener, or dismisses the dialog itself when no
 * listener is set. onResume rebuilds the list from the stored response each time, so setStbDevices
 * only supplies the list object that gets refilled.
 */
package app.norvator.tv.online.fragments;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.DevicesAdapter;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.listeners.ClickListener;
import app.norvator.tv.online.misc.DevicesManagement;

import java.util.LinkedList;
import java.util.List;

public class DevicesFragment extends DialogFragment {
	private ListView mDevicesList;
	private List<String> mModel;
	private DevicesAdapter mAdapter;
	private boolean mLoadDevices = true;
	private String mSelectedBox;
	private View mLoadingBar;
	private ClickListener mClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_NoBackground);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.devices_fragment_layout, container, false);
		mDevicesList = (ListView) view.findViewById(R.id.devicesList);
		mLoadingBar = view.findViewById(R.id.progressBar);

		// Keeps a list supplied earlier through setStbDevices, and otherwise starts empty.
		if (mModel == null) {
			mModel = new LinkedList<String>();
		}

		mSelectedBox = SharedPreferencesHelper.getSelectedAbox(getActivity());
		mAdapter = new DevicesAdapter(getActivity(), mModel, mSelectedBox);
		mDevicesList.setAdapter(mAdapter);
		mDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferencesHelper.setSelectedABox(getActivity(), mModel.get(position));
				// The selection is read back from preferences after the write, so the field holds
				// whatever was actually stored.
				mSelectedBox = SharedPreferencesHelper.getSelectedAbox(getActivity());
				// A registered listener takes over the decision to dismiss.
				if (mClickListener != null) {
					mClickListener.onClick();
				} else {
					dismiss();
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		List<String> devices = DevicesManagement.parseDevicesResponse(SharedPreferencesHelper.getABoxResponse(getActivity()));
		// The list is refilled in place, which also replaces any contents supplied through
		// setStbDevices.
		mModel.clear();
		for (String d : devices) {
			mModel.add(d);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only takes effect for the adapter if called before onCreateView, which is where mModel is
	 * handed over.
	 */
	public void setStbDevices(List<String> list) {
		mModel = list;
		mLoadDevices = false;
	}

	public void setCickListener(ClickListener clickListener) {
		mClickListener = clickListener;
	}

}
