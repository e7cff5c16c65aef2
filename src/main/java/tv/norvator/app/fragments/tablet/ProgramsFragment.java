/*
 * Shows the tablet TV guide's program list without the date scroller, and opens details for a
 * tapped program in the hosting TvGuideActivity.
 */
package tv.norvator.app.fragments.tablet;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.fragments.AbstractProgramsListFragment;

public class ProgramsFragment extends AbstractProgramsListFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRootView.findViewById(R.id.dateScrollView).setVisibility(View.GONE);
		mProgramsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// In any other host activity a tap does nothing, not even a highlight; otherwise the
			// row is highlighted and its locId is passed, with null and -1 as the other two
			// arguments.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(getSherlockActivity() instanceof TvGuideActivity){
					mProgramsAdapter.setSelectedIndex(position);
					mProgramsAdapter.notifyDataSetChanged();
					
					TvGuideActivity h = (TvGuideActivity) getSherlockActivity();
					
					Cursor c = mProgramsAdapter.getCursor();
					c.moveToPosition(position);
					
					String locId = c.getString(c.getColumnIndex("locId"));

					h.showProgramDetail(locId, null, -1L);
				}
			}
		});
		return mRootView;
	}
	
}
