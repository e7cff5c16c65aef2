/*
 * Tab listener that navigates by activity rather than by fragment. Selecting a tab records a
 * statistics event, starts that tab's activity without animation and finishes the current one. One
 * listener is made per tab with its target class. Selection stays off until the caller turns it on
 * once the bar is built.
 */
package tv.norvator.app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

import tv.norvator.app.statistics.AppDictionary;
import tv.norvator.app.statistics.StatisticsManager;

/**
 * Switches tabs by starting the target activity in place of the current one; the
 * FragmentTransaction is never used. The statistics name is published as an app event.
 */
public class TabListener implements ActionBar.TabListener {

	private final Activity mActivity;

	/**
	 * A null class makes the tab do nothing when selected.
	 */
	private final Class<?> mClass;

	private final String mStatName;

	/**
	 * Starts false, so tab events fired while the bar is built do nothing until
	 * setCanSelect(true).
	 */
	private boolean mCanSelect = false;

	public TabListener(Activity activity, Class<?> theClass, String statName) {
		mActivity = activity;
		mClass = theClass;
		mStatName = statName;
	}

	public void setCanSelect(boolean selectable) {
		mCanSelect = selectable;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab of the current activity never relaunches itself.
		if (mClass != null && mActivity.getClass() != mClass && mCanSelect) {
			StatisticsManager.getInstance(mActivity).publishEvent(new AppDictionary(mStatName));
			mActivity.startActivity(new Intent(mActivity, mClass));
			// Zero animations make the activity swap look like an in-place tab change.
			mActivity.overridePendingTransition(0, 0);
			// Finishing the current activity keeps the previous tab's screen off the back stack.
			mActivity.finish();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
