/*
 * Builds the rows of the account screen, one row per section that has items, for the section group
 * picked by the mode (TV programs or on-demand movies). The constructor and notifyDataSetChanged
 * rebuild mIndexesOfNotEmptySections, which maps each row position to a section index. getView
 * inflates a row with a title, a "see more" button and a GridView, and initSections fills the grid
 * with a per-section adapter. The click, favourite and reminder listeners are created once for the
 * mode in the constructor and handed to each section adapter. The favourite and reminder listeners
 * change stored state and refresh this adapter, and the favourite path also asks the fragment to
 * reload through UpdateData.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.smartphone.BookmarksForCatchupActivity;
import app.norvator.tv.online.activities.smartphone.FavChannelsActivity;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.activities.smartphone.RemindersActivity;
import app.norvator.tv.online.activities.smartphone.RentalsActivity;
import app.norvator.tv.online.activities.smartphone.StopMarkersActivity;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.ds.managers.FavouriteManager;
import app.norvator.tv.online.ds.managers.ReminderManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.fragments.MyAccountFragment;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyAccountAdapter extends BaseAdapter {

	private static final int MODE_TV = 0;
	private static final int MODE_TVOD = 1;
	/**
	 * Program sections indexed like mMode.sections(): initSections reads both with the same
	 * section index, so entry i must belong to section i.
	 */
	private final ArrayList<MyAccountFragment.TvSectionElements> mProgramsList;
	private final ArrayList<MyAccountFragment.OnDemandSectionElements> mMoviesList;
	private final MyAccountFragment.UpdateData mUpdateData;
	private final Context mCtx;
	/**
	 * Stays null unless the constructor gets a non-empty channel element list; lookUpForChannel
	 * then finds nothing and favourites fall back to the program's own flag.
	 */
	private ArrayList<Channel> mChannelList = null;
	/**
	 * Row position to section index map. For example, section sizes [3, 0, 5] give [0, 2], so
	 * getCount is 2 and row 1 shows section 2.
	 */
	private List<Integer> mIndexesOfNotEmptySections;
	private OnClickTvListener onClickTvListener;
	private OnClickVodListener onClickVodListener;
	private UpdateFavChannelListener updateFavChannelListener;
	private UpdateReminderListener updateRimnderListener;
	private MyAccountFragment.Mode mMode;

	public interface OnClickTvListener {
		 void onClickTv(Program program);
	}

	public interface OnClickVodListener {
		void onClickVod(VODMovie vodMovie);
	}

	public interface UpdateFavChannelListener {
	     void updateFav(Program program);
	}

	public interface UpdateReminderListener {
		void updateReminder(Program program);
	}

	public MyAccountAdapter(Context ctx, ArrayList<MyAccountFragment.TvSectionElements> listOfElements,
							ArrayList<MyAccountFragment.OnChannelListElements> mMainChannelList,
							ArrayList<MyAccountFragment.OnDemandSectionElements> listOfElementsOnDemand,
							MyAccountFragment.Mode mode, MyAccountFragment.UpdateData updateData) {
		mCtx = ctx;
		mProgramsList = listOfElements;
		mMoviesList = listOfElementsOnDemand;
		this.mMode = mode;
		this.mUpdateData = updateData;
		// Runs before mChannelList is set; the listeners only read it later, when they are
		// invoked.
		initListeners();
		// Only the first channel element's list is used, and its elemList is cast to
		// ArrayList<Channel>.
		if(mMainChannelList != null && mMainChannelList.size() > 0)
		mChannelList = (ArrayList<Channel>) mMainChannelList.get(0).elemList;
		calculateIndexesOfNotEmptySection();

	}

	private void calculateIndexesOfNotEmptySection() {
		mIndexesOfNotEmptySections = new ArrayList<>();
		List<? extends MyAccountFragment.Elements> list = getSectionList();
		if(list != null) {
			for (int i = 0; i < list.size(); i++) {
				List elemList = list.get(i).elemList;
				// Each section's elemList must be non-null here, or isEmpty throws.
				if (!elemList.isEmpty()) {
					mIndexesOfNotEmptySections.add(i);
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Recomputed before super so that getCount and getItem see the new section sizes when the
		// list view asks again.
		calculateIndexesOfNotEmptySection();
		super.notifyDataSetChanged();
	}

	private void initListeners() {
		// Only the current mode's listeners are created; in TVOD mode the TV click, favourite and
		// reminder listeners stay null, and in TV mode the VOD one does.
		switch (mMode) {
			case TV:
				initTvClickListener();
				break;
			case TVOD:
				initVodClickListener();
		}
	}

	private void initVodClickListener() {
		onClickVodListener = new OnClickVodListener() {
			@Override
			public void onClickVod(VODMovie vodMovie) {
				// Tablets open the landing page with id, owner id and a contentType extra; phones
				// open the details screen with id and owner id only.
				if (UIHelper.isTablet(mCtx)) {
					Intent intent = new Intent(mCtx, VodLandingPageActivity.class);
					intent.putExtra("vodId",vodMovie.getId());
					intent.putExtra("ownerId",vodMovie.getOwnerId());
					intent.putExtra("contentType",1l);
					mCtx.startActivity(intent);
				}else {
					Intent vodIntent = new Intent(mCtx, VodDetailsActivity2.class);
					vodIntent.putExtra(VodDetailsActivity2.VOD_ID, vodMovie.getId());
					vodIntent.putExtra(VodDetailsActivity2.OWNER_ID, vodMovie.getOwnerId());
					mCtx.startActivity(vodIntent);
				}
			}

		};
	}

	private void initTvClickListener() {
		onClickTvListener = new OnClickTvListener() {
			@Override
			public void onClickTv(Program program) {
				// Tablets go to the guide positioned by program location id, channel name and
				// start time; phones open the program details with the same three values.
				if(UIHelper.isTablet(mCtx)) {
					Intent intent = new Intent(mCtx, TvGuideActivity.class);
					intent.putExtra("programLocId", program.getLocId());
					intent.putExtra("channelName", program.getChannelName());
					intent.putExtra("startTime", program.getStartTime());
					mCtx.startActivity(intent);
				}else {
					Intent i = new Intent(mCtx, ProgramDetailsActivity.class);
					i.putExtra("locId", program.getLocId());
					i.putExtra("channelName", program.getChannelName());
					i.putExtra("startTime", program.getStartTime());
					mCtx.startActivity(i);
				}
			}
		};

		updateFavChannelListener = new UpdateFavChannelListener() {
			@Override
			public void updateFav(Program program) {
				// When the channel is known, its flag is toggled and saved; otherwise the
				// program's own channel flag is toggled. Either way the new value (the negation of
				// the old one) is written through FavouriteManager under the channel name.
				Channel ch = lookUpForChannel(program);
				if (ch != null) {
					boolean fav = ch.isFav();
					FavouriteManager.updateFavChannels(mCtx, !fav, ch.getName());
					ch.setFav(fav ? false : true);
					notifyDataSetChanged();
				}
				else {
					boolean fav = program.isChannelFav();
					FavouriteManager.updateFavChannels(mCtx, !fav, program.getChannelName());
					program.setIsChannelFav(fav ? false : true);
					notifyDataSetChanged();
				}
				// After the local toggle, the fragment is asked to reload TV data so other
				// sections reflect the change.
				updateData(MyAccountFragment.Mode.TV);
			}
		};

		updateRimnderListener = new UpdateReminderListener() {
			@Override
			public void updateReminder(Program program) {
				// The program must carry a reminder, or getReminder().getLookupId() throws.
				ReminderManager.deleteReminder(mCtx, program.getReminder().getLookupId());
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Clearing the index list first makes getCount return 0 until the next recalculation, so no
	 * row is bound against section indexes the fragment may be replacing.
	 */
	protected void updateData(MyAccountFragment.Mode mode) {
		mIndexesOfNotEmptySections.clear();
		mUpdateData.updateData(mode);

	}

	/**
	 * Returns the first channel whose station id equals the program's (compared with ==), or null
	 * when there is no channel list or no match.
	 */
	private Channel lookUpForChannel(Program program) {
	   if (mChannelList != null) {
		for (Channel channel : mChannelList) {
			if (channel.getStationId() == program.getStationId())
				return channel;
		}
	  } else return null;
		return null;
	}

	@Override
	public int getCount() {
		// Number of non-empty sections, not of items.
		return mIndexesOfNotEmptySections.size();
	}

	@Override
	public MyAccountFragment.Elements getItem(int position) {
		final List<? extends MyAccountFragment.Elements> sectionList = getSectionList();
		// The row position goes through the index map, so getItem never returns an empty section
		// unless the lists changed since the last recalculation.
		return sectionList == null ? null : sectionList.get(mIndexesOfNotEmptySections.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A holder is built only when a row is inflated; recycled rows keep theirs in the view
		// tag. Any mode other than TVOD gets a TV holder.
		if (v == null) {
			v = LayoutInflater.from(mCtx).inflate(R.layout.my_account_single_element, parent, false);
			AbstractViewHolder vh;
			switch (mMode) {
				case TV:
				default:
					vh = new ViewHolderTV();
					break;
				case TVOD:
					vh = new ViewHolderOnDemand();
					break;
			}
			vh.mSectionTitle = (TextView) v.findViewById(R.id.sectionTitle);
			vh.seeMore = (Button) v.findViewById(R.id.seeMore);
			vh.seeMore.setOnClickListener(new SeeMoreClickListener());
			vh.recyclerView = (GridView) v.findViewById(R.id.recommendationList);
			LinearLayoutManager layoutManager = new LinearLayoutManager(mCtx);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

			// Row height is fixed once, when the holder is created.
			adjustRecyclerView(vh);

			v.setTag(vh);
		}

		// Binding runs for both new and recycled rows, so every call refreshes the title, tag and
		// grid.
		initSections(v, position);


		return v;
	}

	private void initSections(View view, int position) {
		AbstractViewHolder vh = (AbstractViewHolder) view.getTag();

		final int sectionIndex = mIndexesOfNotEmptySections.get(position);
		MyAccountFragment.Mode.Section section =  mMode.sections()[sectionIndex];
		final String sectionTitle = mCtx.getResources().getString(section.titleResId());

		vh.mSectionTitle.setText(sectionTitle);
		// SeeMoreClickListener reads this tag to decide which screen to open.
		vh.seeMore.setTag(section);

		switch (mMode) {
			case TV:
				final ViewHolderTV vhTV = (ViewHolderTV) vh;
				final List<Program> elemProgramList = mProgramsList.get(mIndexesOfNotEmptySections.get(position)).elemList;

				// The index map only changes on recalculation, so a section can be empty by bind
				// time; the grid is then cleared instead of keeping the old items.
				if (elemProgramList.isEmpty()) {
					if (elemProgramList.isEmpty() && vh.recyclerView.getAdapter() != null) {
						vh.recyclerView.setAdapter(null);
					}
					break;
				}

				// Both branches build a fresh adapter, so each bind replaces the grid's adapter
				// with one over the current list.
				if (vhTV.mSectionAdapter == null || !sectionTitle.equals(vhTV.mSectionAdapter.getSectionTitle())) {
					vhTV.mSectionAdapter = new MyAccountTvSectionsAdapter(mCtx, elemProgramList,
							sectionTitle, onClickTvListener, updateFavChannelListener, updateRimnderListener);
					vh.recyclerView.setAdapter(vhTV.mSectionAdapter);
				} else if (vhTV.mSectionAdapter != null) {
					vhTV.mSectionAdapter = new MyAccountTvSectionsAdapter(mCtx, elemProgramList,
							sectionTitle, onClickTvListener, updateFavChannelListener, updateRimnderListener);
					vh.recyclerView.setAdapter(vhTV.mSectionAdapter);
				}
				break;
			case TVOD:
				final ViewHolderOnDemand vhOD = (ViewHolderOnDemand) vh;
				final List<VODMovie> elemMovieList = mMoviesList.get(mIndexesOfNotEmptySections.get(position)).elemList;

				if (elemMovieList.isEmpty()) {
					if (elemMovieList.isEmpty() && vh.recyclerView.getAdapter() != null) {
						vh.recyclerView.setAdapter(null);
					}
					break;
				}

				if (vhOD.mSectionAdapter == null || !sectionTitle.equals(vhOD.mSectionAdapter.getSectionTitle())) {
					// On-demand grids get their column count set before the new adapter is
					// attached.
					vh.recyclerView = setNumberColumns(vh.recyclerView);
					vhOD.mSectionAdapter = new MyAccountOnDemandSectionsAdapter(mCtx, elemMovieList,
							sectionTitle, onClickVodListener);
					vh.recyclerView.setAdapter(vhOD.mSectionAdapter);
				} else if (vhOD.mSectionAdapter != null) {
					vh.recyclerView = setNumberColumns(vh.recyclerView);
					vhOD.mSectionAdapter = new MyAccountOnDemandSectionsAdapter(mCtx, elemMovieList,
							sectionTitle, onClickVodListener);
					vh.recyclerView.setAdapter(vhOD.mSectionAdapter);
				}
		}
	}

	/**
	 * Uses the resource count plus one. For a resource value of 3 the grid gets 4 columns, and
	 * setNumColumns is skipped if it already has 4.
	 */
	private GridView setNumberColumns(GridView recyclerView) {
		int current = recyclerView.getNumColumns();
		int sysNumber = mCtx.getResources().getInteger(R.integer.watchtv_numcolumns);
		if (current != sysNumber +1)
			recyclerView.setNumColumns(sysNumber+1);
		return recyclerView;
	}

	private void adjustRecyclerView(AbstractViewHolder vh) {

		// Height in dp, converted with Utils.dip before it is stored as the grid's layout height:
		// 240 by default and 410 on tablets outside TV mode.
		int heightDp = 240;
		// Non-TV sections on tablets get taller rows
		if (UIHelper.isTablet(mCtx) && mMode != MyAccountFragment.Mode.TV) {
			heightDp = 410;
		}

		vh.recyclerView.getLayoutParams().height = Utils.dip(mCtx, heightDp);
	}

	/**
	 * Views shared by both row types; initSections fills them the same way before branching on the
	 * mode.
	 */
	public class AbstractViewHolder {
		public TextView mSectionTitle;
		public Button seeMore;
		public GridView recyclerView;
	}

	public class ViewHolderTV extends AbstractViewHolder {
		public MyAccountTvSectionsAdapter mSectionAdapter;
	}

	public class ViewHolderOnDemand extends AbstractViewHolder {
		public MyAccountOnDemandSectionsAdapter mSectionAdapter;
	}

	/**
	 * Returns the program or movie sections for the mode, or null for any other mode;
	 * calculateIndexesOfNotEmptySection and getItem both allow for null.
	 */
	public List<? extends MyAccountFragment.Elements> getSectionList() {
		final List<? extends MyAccountFragment.Elements> list;
		switch (mMode) {
			case TV:
				list = mProgramsList;
				break;
			case TVOD:
				list = mMoviesList;
				break;
			default:
				list = null;
		}
		return list;
	}

	/**
	 * Opens the full list for the section tagged on the button; a section not named in the switch
	 * does nothing.
	 */
	private class SeeMoreClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			MyAccountFragment.Mode.Section section = (MyAccountFragment.Mode.Section) v.getTag();
			switch (section) {
				case TV_REMINDERS:
					mCtx.startActivity(new Intent(mCtx, RemindersActivity.class));
					break;
				case TV_FAVES:
					mCtx.startActivity(new Intent(mCtx, FavChannelsActivity.class));
					break;
				case TVOD_CONTINUE:
					mCtx.startActivity(new Intent(mCtx, StopMarkersActivity.class));
					break;
				case TVOD_FAVES:
					mCtx.startActivity(new Intent(mCtx, BookmarksForCatchupActivity.class));
					break;
				case TVOD_RENTALS:
					mCtx.startActivity(new Intent(mCtx, RentalsActivity.class));
					break;
			}
		}
	}
}
