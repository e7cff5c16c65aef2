/*
 * Binds a list of programs to grid rows for one titled section, loading the channel icon and cover
 * art into each row. Taps and overflow-menu choices are passed to listeners the caller supplies.
 * getView builds or reuses a row's ViewHolder and installs the menu button listener through
 * initOverflofMenu. Only when that button is tapped does the popup get built; setVisibility then
 * chooses which items show and rebuilds the shared shareIntent, which the share item reads
 * afterwards.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.misc.DevicesManagement;
import app.norvator.tv.online.views.ProgramView;

import java.util.List;

public class MyAccountTvSectionsAdapter extends BaseAdapter {
	private final Context mCtx;
	private ImageLoadHelper mImageLoadHelper;

	private final String mSectionTitle;
	private final List<Program> elementsPrograms;

	private final MyAccountAdapter.OnClickTvListener mCallback;
	private final MyAccountAdapter.UpdateFavChannelListener mUpdateFavChannelListener;

	private final MyAccountAdapter.UpdateReminderListener mUpdateRemniderListener;

	/**
	 * Rebuilt by setVisibility each time an overflow menu opens and read by that menu's share
	 * item, so it holds the program of the row whose menu opened most recently.
	 */
	private Intent shareIntent;

	/**
	 * The program list is kept by reference, not copied, so changes to it appear once the rows are
	 * bound again.
	 */
	public MyAccountTvSectionsAdapter(Context context,
			List<Program> elemProgramList, String sectionTitle,
			MyAccountAdapter.OnClickTvListener callback,
			MyAccountAdapter.UpdateFavChannelListener updateFavChannelListener,
			MyAccountAdapter.UpdateReminderListener updateRimnderListener) {
		mCtx = context;
		this.elementsPrograms = elemProgramList;
		mImageLoadHelper = new ImageLoadHelper();

		mSectionTitle = sectionTitle;
		this.mCallback = callback;
		mUpdateFavChannelListener = updateFavChannelListener;
		mUpdateRemniderListener = updateRimnderListener;
	}

	public String getSectionTitle() {
		return mSectionTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Views are looked up once per inflated row and kept as its tag, so recycled rows skip the
		// findViewById calls.
		if (convertView == null) {
			convertView = (ProgramView) LayoutInflater.from(mCtx).inflate(
					R.layout.item_programs_grid, parent, false);

			vh = new ViewHolder();
			vh.mChannelIcon = (CookieNetworkImageView) convertView
					.findViewById(R.id.channel_icon);
			vh.mThumb = (CookieNetworkImageView) convertView
					.findViewById(R.id.program_thumbnail);
			vh.mPlay = (ImageView) convertView.findViewById(R.id.program_play);
			vh.mProgress = (ProgressBar) convertView
					.findViewById(R.id.progressProgram);
			vh.mTitle = (TextView) convertView
					.findViewById(R.id.textProgramTitle);
			vh.mTime = (TextView) convertView.findViewById(R.id.textTime);
			vh.bottomLayout = (RelativeLayout) convertView
					.findViewById(R.id.bottomLayout);
			vh.mMenu = (ImageView) convertView
					.findViewById(R.id.menu_overflow);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Every row's fields are rebound for the current position, because a recycled view still
		// shows whatever program it held before.
		final Program pr = elementsPrograms.get(position);

		mImageLoadHelper
				.image(vh.mChannelIcon)
				.url(Utils.getUrlToImageForChannel(mCtx, pr.getChannelName()))
				.load(mCtx);

		boolean isAdult = Channel.isChannelAdult(pr.getChannelsFlag());

		int resId = ImageArtHelper.resIdAdultOrWatchTv(isAdult);

		vh.mPlay.setVisibility(View.GONE);
		boolean isPurchased = false;
		boolean playable = Channel.shouldEnableChannel(mCtx,
				pr.getChannelsFlag(), isPurchased);

		// The cover path is appended to the base URL, and the adult flag picks both the URL passed
		// through urlIsAdult and the placeholder used while loading or on error.
		mImageLoadHelper
				.image(vh.mThumb)
				.url(ImageArtHelper.urlIsAdult(isAdult,
						BaseUrlHelper.getBaseUrl(mCtx) + pr.getCover()))
				.cache(false).defaultResId(resId).errorResId(resId).load(mCtx);

		vh.mProgress.setVisibility(View.GONE);
		vh.mTitle.setText(pr.getTitle());
		vh.mTime.setText(Utils.getProgramDurationReadableString(pr));

		// The menu listener is installed again on every bind because it captures position, and a
		// recycled row may now stand for a different program.
		initOverflofMenu(vh, position);

		// Progress, title, time and thumbnail share this listener; the channel icon and the
		// overflow button do not open the program.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onClickTv(pr);
			}
		};

		vh.mProgress.setOnClickListener(onClickListener);
		vh.mTitle.setOnClickListener(onClickListener);
		vh.mTime.setOnClickListener(onClickListener);
		vh.mThumb.setOnClickListener(onClickListener);

		return convertView;
	}

	private void initOverflofMenu(ViewHolder holder, final int position) {

		holder.mMenu.setOnClickListener(new CookieNetworkImageView.OnClickListener() {

					@Override
					public void onClick(View v) {

						 Context wrapper = new ContextThemeWrapper(mCtx,
						 R.style.CustomPopupMenu);
						PopupMenu popupMenu = new PopupMenu(wrapper, v);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

								// The program is looked up when the item is clicked, using the
								// position captured when the row was last bound.
								Program pr = elementsPrograms.get(position);

								// Returning true marks the click as handled; share and unmatched
								// ids fall through to false.
								switch (item.getItemId()) {
								case R.id.menu_share:
									mCtx.startActivity(Intent.createChooser(
											shareIntent,
											mCtx.getString(R.string.shareactionprovider_share_with)));
									return false;

								case R.id.menu_fav:
									mUpdateFavChannelListener.updateFav(pr);
									return true;
								case R.id.menu_reminder:
									mUpdateRemniderListener
											.updateReminder(pr);
									return true;
								case R.id.menu_watch_on_tv:
									DevicesManagement
											.WatchOnTvStationId(
													mCtx,
													pr.getStationId());
									return true;

								case R.id.menu_play:
									return true;

								}

								return false;
							}

						});

						popupMenu.inflate(R.menu.context_menu_grid);
						setVisibility(popupMenu.getMenu(), position);
						popupMenu.show();
					}
				});

	}

	/**
	 * Runs after the menu is inflated and before it is shown, so the item changes and the new
	 * share intent are ready when the user picks an item.
	 */
	private void setVisibility(Menu menu, int position) {
		menu.findItem(R.id.menu_watch_on_tv).setVisible(false);

		Program pr = elementsPrograms.get(position);
		long now = System.currentTimeMillis();
		long startTime = pr.getStartTime();
		long endTime = pr.getEndTime();

		shareIntent = ProgramUtils.createShareProgramIntent(mCtx, startTime,
				pr.getChannelName(), pr.getTitle(), pr.getLocId(),
				pr.getStationId(), pr.getProgramId());

		// isPlayingAt's result sets the reminder items: -1 hides reminder and recording, 0 hides
		// only reminder, 1 leaves both as inflated.
		switch (ProgramUtils.isPlayingAt(startTime, endTime, now)) {
		case -1:
			menu.findItem(R.id.menu_reminder).setVisible(false);
			// findItem returns null when the inflated menu has no such item, so recording is
			// hidden only if present.
			if (menu.findItem(R.id.menu_rec) != null) {
				menu.findItem(R.id.menu_rec).setVisible(false);
			}
			break;

		case 0:
			menu.findItem(R.id.menu_reminder).setVisible(false);
			break;

		case 1: {

			break;
		}

		}

		// The fav item's label follows the program's current favourite state, so the same item
		// both adds and removes.
		if (pr.isChannelFav()) {
			menu.findItem(R.id.menu_fav).setTitle(R.string.menu_fav_remove);
		} else {
			menu.findItem(R.id.menu_fav).setTitle(R.string.menu_fav);
		}
	}

	@Override
	public int getCount() {
		return elementsPrograms.size();
	}

	@Override
	public Object getItem(int position) {
		return elementsPrograms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public CookieNetworkImageView mChannelIcon;
		public CookieNetworkImageView mThumb;
		public ImageView mPlay;
		public ProgressBar mProgress;
		public TextView mTitle;
		public TextView mTime;
		public RelativeLayout bottomLayout;
		public ImageView mMenu;
	}

}
