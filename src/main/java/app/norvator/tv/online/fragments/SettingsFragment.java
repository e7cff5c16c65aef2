/*
 * Shows the dashboard menu as a single-choice list and, when the permission check passes, forwards
 * the tapped entry's action to the host activity. Each resume rebuilds the menu and starts a ping
 * transaction. The ping's completion rebuilds the menu again so that its entries reflect the
 * updated login data.
 */
package app.norvator.tv.online.fragments;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.DashboardListAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.DashboardCallback;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.transactions.PingTransaction;

import java.util.List;

public class SettingsFragment extends Fragment {

	private ListView			mSettingsList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);
		
		mSettingsList = (ListView) view.findViewById(R.id.listSettings);
		mSettingsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Taps are ignored unless the host implements DashboardCallback; the action comes
				// from the row's DashboardListAdapter.ViewHolder tag.
				if(getActivity() instanceof DashboardCallback){
					
					DashboardCallback.DashboardAction action = ((DashboardListAdapter.ViewHolder)view.getTag()).action;
					if(PermissionManager.isAllowed(getActivity(), action)){
						((DashboardCallback)getActivity()).onAction(action);
						
						// The row is marked checked only on SDK versions above 10, and only after
						// the action was allowed and dispatched.
						if(Build.VERSION.SDK_INT > 10) {
							mSettingsList.setItemChecked(position, true);
						}
					}
					
				}
				
			}
		});
		
		return view;
	}


    @Override
    public void onResume() {
        super.onResume();
        
        initMenu();
        updateLoginData();
    }
    
    
	/**
	 * Init list adapter with menu items
	 */
	public void initMenu(){
		mSettingsList.setAdapter( new DashboardListAdapter(getActivity()) );
	}

    
    /**
     * Ping again to update login data, then rebuild the menu
     */
    protected void updateLoginData(){
    	PingTransaction.ping(getActivity(), new AQueryOnCompleteListener<String>(){

			@Override
			public void onCompleted(List<String> results) {
			}

			// Only this overload rebuilds the menu; the list overload above does nothing.
			@Override
			public void onCompleted(Object results) {
				initMenu();
			}
    		
    	});
    }

}
