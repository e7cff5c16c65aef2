/*
 * Lists the user's reminders and keeps the list current while the fragment is resumed. onResume
 * registers for the reminder-change broadcast and fetches the list, and every broadcast fetches it
 * again. Results replace the contents of mModel in onCompleted; then a second request loads
 * program data for those reminders and refreshes the adapter. A tap opens the reminder's program,
 * in the TV guide on tablets or in the details screen on phones. A long tap stores the reminder
 * and opens a contextual action bar that acts on it.
 */
package app.norvator.tv.online.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.adapters.RemindersAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.ReminderManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;

import java.util.ArrayList;
import java.util.List;

public class RemindersFragment extends Fragment implements AQueryOnCompleteListener<Reminder> {

	private View mRoot;
	private ListView mListView;
	/**
	 * mModel is handed to the adapter once and afterwards only cleared and refilled, never
	 * reassigned.
	 */
	private ArrayList<Reminder> mModel;
	private RemindersAdapter mAdapter;
	private ActionMode mActionMode;

	// Keep track of the selected reminder.
	private Reminder mReminder;

	/**
	 * Any broadcast matching the reminder filter triggers a full reload of the list.
	 */
	private BroadcastReceiver mRemindersChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getReminders();
		}
	};

	private void getReminders() {
		// Results arrive through this fragment's onCompleted(List) overload.
		EpgAqDataAccess.getReminders(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.list_view_fragment, container, false);
		mListView = (ListView) mRoot.findViewById(R.id.listView);

		mModel = new ArrayList<>();
		mAdapter = new RemindersAdapter(getActivity(), mModel);
		mListView.setAdapter(mAdapter);

		TextView empty = (TextView) mRoot.findViewById(android.R.id.empty);
		empty.setText(R.string.empty_notifications);
		mListView.setEmptyView(empty);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Called when the user long-clicks on some item
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
				// Start the CAB using the ActionMode.Callback defined below
				if (mActionMode != null) {
					// Only one contextual mode is kept. The old one is ended before the new
					// selection is stored and a new mode is started.
					mActionMode.finish();
				}
				mReminder = mModel.get(position);
				// The cast requires the host activity to be an AppCompatActivity.
				mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Reminder r = mModel.get(position);
				// Program data is filled in by getPrograms, so a tap before it has loaded does
				// nothing.
				if (r != null && r.getProgram() != null) {
					if (UIHelper.isTablet(getActivity())) {
						Intent intent = new Intent(getActivity(), TvGuideActivity.class);
						// The tablet path passes the id as "programLocId" and closes this screen;
						// the phone path below uses "locId" and keeps this screen on the stack.
						intent.putExtra("programLocId", r.getProgramLocId());
						intent.putExtra("channelName", r.getChannelName());
						intent.putExtra("startTime", r.getProgram().getStartTime());
						startActivity(intent);
						getActivity().finish();
					} else {
						Intent i = new Intent(getActivity(), ProgramDetailsActivity.class);
						i.putExtra("locId", r.getProgramLocId());
						i.putExtra("channelName", r.getChannelName());
						i.putExtra("startTime", r.getProgram().getStartTime());
						getActivity().startActivity(i);
					}
				}
			}
		});

		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Subscribe to changes in the reminders list
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(mRemindersChangedReceiver, EpgAqDataAccess.getReminderFilter());
		// A fresh fetch is needed here because the receiver is unregistered while paused and
		// misses any changes made in that time.
		getReminders();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the registration in onResume, so the receiver is never registered twice.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRemindersChangedReceiver);
	}

	@Override
	public void onCompleted(List<Reminder> results) {
		mModel.clear();
		mModel.addAll(results);
		// getPrograms reads the list just filled. The notify below shows the reminders at once,
		// and getPrograms notifies again when program data arrives.
		getPrograms();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCompleted(Object results) {

	}

	private void getPrograms() {
		EpgAqDataAccess.getProgram(getActivity(), mModel, new AQueryOnCompleteListener<Reminder>() {
			@Override
			public void onCompleted(List<Reminder> results) {
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCompleted(Object results) {

			}
		});
	}

	/**
	 * We implement the ActionMode to make contextual editing possible
	 */
	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.reminder_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_reminder:
					// mReminder may already be cleared by onDestroyActionMode, hence the null
					// check.
					if (mReminder != null) {
						ReminderManager.setReminder(getActivity(), mReminder);
					}
					mode.finish(); // Action picked, so close the CAB
					break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode actionMode) {
			// Clearing both fields stops a later long tap from finishing a dead mode and stops a
			// stale reminder from being acted on.
			mActionMode = null;
			mReminder = null;
		}

	};

}
