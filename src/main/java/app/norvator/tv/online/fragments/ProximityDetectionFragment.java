/*
 * Shows one of three home-location panels, chosen from a status that ProximityDetection reports.
 * onCreateView asks for the current status, and each status that comes back goes to
 * handleProximityStatus, which picks the panel. The three "in home" buttons call setInHomeAddress,
 * whose result goes through the same handler. The two "no home" buttons close the host activity.
 * All panels start hidden, so nothing shows until the first status arrives.
 */
package app.norvator.tv.online.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.transactions.ProximityDetection;
import app.norvator.tv.online.misc.ServerParams;

public class ProximityDetectionFragment extends Fragment {
	private View mSetInHome, mStoredInHome, mErrorInHome;
	private Button mBtnInHome, mBtnNoHome, mBtnResetHome, mBtnInHomeError, mBtnNoHomeError;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.proximity_fragment_layout, container, false);
		TextView setDescription = (TextView) root.findViewById(R.id.location_set_description);
		ServerParams.checkCallCenterParameter(getActivity());
		TextView storedDescription = (TextView) root.findViewById(R.id.location_stored_description);
		TextView errorDescription = (TextView) root.findViewById(R.id.location_error_description);
		setDescription.setText(getString(R.string.location_set_description));
		storedDescription.setText(getString(R.string.location_stored_description));
		errorDescription.setText(getString(R.string.location_set_description));

		mSetInHome = root.findViewById(R.id.setHome);
		mStoredInHome = root.findViewById(R.id.storedHome);
		mErrorInHome = root.findViewById(R.id.errorHome);
		// The three panel fields are assigned just above, so this call must stay after them or
		// mSetInHome would still be null.
		hideAll();
		mBtnInHome = (Button) root.findViewById(R.id.button_in_home);
		mBtnNoHome = (Button) root.findViewById(R.id.button_no_home);
		mBtnResetHome = (Button) root.findViewById(R.id.button_reset_home);
		mBtnInHomeError = (Button) root.findViewById(R.id.button_in_home_error);
		mBtnNoHomeError = (Button) root.findViewById(R.id.button_no_home_error);
		// ORing the underline flag into the current flags keeps any paint flags the button already
		// has.
		mBtnNoHome.setPaintFlags(mBtnNoHome.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// The reset and error-panel buttons below do the same thing, so all three paths lead to
		// one request and one status handler.
		mBtnInHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setInHomeAddress();
			}
		});
		mBtnResetHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setInHomeAddress();
			}
		});
		mBtnInHomeError.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setInHomeAddress();
			}
		});
		mBtnNoHomeError.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mBtnNoHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// The status comes back through the callback, possibly after root has been returned. Every
		// field handleProximityStatus touches is assigned above, so this request must stay at the
		// end.
		ProximityDetection.getStatus(getActivity(), new OnCompleteListener<ProximityDetection.ProximityStatus>() {
			@Override
			public void onCompleted(ProximityDetection.ProximityStatus status) {
				handleProximityStatus(status);
			}

		});
		return root;
	}

	/**
	 * Update the view depending on the proximity status
	 */
	protected void handleProximityStatus(ProximityDetection.ProximityStatus status) {
		// UNKNOWN_ERROR, NOT_ALLOWED and MISMATCH all fall through to the same error panel. A
		// status matching none of these cases leaves the panels as they were.
		switch (status) {
			case SUCCESS:
				showSetInHomeStored();
				break;
			case UNSET:
				showSetInHome();
				break;
			case UNKNOWN_ERROR:
			case NOT_ALLOWED:
			case MISMATCH:
				showMisMatch();
				break;
		}
	}

	protected void setInHomeAddress() {
		// The new status replaces the panel choice in the same way as the initial status request
		// does.
		ProximityDetection.setInHomeAddress(getActivity(), new OnCompleteListener<ProximityDetection.ProximityStatus>() {
			@Override
			public void onCompleted(ProximityDetection.ProximityStatus status) {
				handleProximityStatus(status);
			}
		});
	}

	/**
	 * Location not in home, please set in home address
	 */
	protected void showSetInHome() {
		mSetInHome.setVisibility(View.VISIBLE);
		mErrorInHome.setVisibility(View.GONE);
		mStoredInHome.setVisibility(View.GONE);
	}

	/**
	 * Location in home, up to date
	 */
	protected void showSetInHomeStored() {
		mSetInHome.setVisibility(View.GONE);
		mErrorInHome.setVisibility(View.GONE);
		mStoredInHome.setVisibility(View.VISIBLE);
		// The reset button lets the user store the current location again while the stored panel
		// is showing.
		mBtnResetHome.setVisibility(View.VISIBLE);
	}

	/**
	 * Location not in home, already set in home
	 */
	protected void showMisMatch() {
		mSetInHome.setVisibility(View.GONE);
		mErrorInHome.setVisibility(View.VISIBLE);
		mStoredInHome.setVisibility(View.GONE);
		mBtnResetHome.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide all views
	 */
	protected void hideAll() {
		// Only the three panels change here; the buttons keep whatever visibility they had.
		mSetInHome.setVisibility(View.GONE);
		mErrorInHome.setVisibility(View.GONE);
		mStoredInHome.setVisibility(View.GONE);
	}

}
