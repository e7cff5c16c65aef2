/*
 * Shows one grid row per channel, using the first program in the channel's list as the row's
 * current program. For that program the row shows a progress bar, title, time and live image.
 * getView binds each row and, for subscribed channels, installs an overflow-menu listener that
 * builds a popup on demand. When the popup opens, setVisibility shapes its items and rebuilds the
 * shareIntent field, which the share item then reads. Favourite toggles update both the stored
 * setting and the model, then notify the favCallback with the row position. A selected position
 * can be held so the matching row is drawn selected.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.ShareActionProvider;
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
import app.norvator.tv.online.ds.managers.FavouriteManager;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.statistics.LiveDictionary;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.misc.DevicesManagement;
import app.norvator.tv.online.views.ProgramView;

import java.util.List;

public class ProgramGridAdapter extends BaseAdapter {
	private Context mCtx;
	private List<Channel> mModel;
	protected ImageLoadHelper mImageLoadHelper;
	/**
	 * -1 matches no position, so no row is drawn selected until setSelectedIndex is called.
	 */
	private int mSelectedIndex = -1;
	private ShareActionProvider mShareActionProvider;
	private Intent shareIntent;
	/**
	 * Must be set through setmFavCallback before a user picks the fav menu item, since the handler
	 * calls it directly.
	 */
	private favCallback mFavCallback;

	public ProgramGridAdapter(Context context, List<Channel> model) {
		mCtx = context;
		mModel = model;
		mImageLoadHelper = new ImageLoadHelper();
	}

	public void setmFavCallback(favCallback call) {
		mFavCallback = call;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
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

		// Reset on every bind so a recycled row keeps no menu from an earlier channel; it stays
		// hidden when the channel has no programs.
		vh.mMenu.setVisibility(ImageView.GONE);
		// Only the row whose position equals mSelectedIndex is selected; the rest are cleared.
		convertView.setSelected(mSelectedIndex == position);
		final Channel ch = mModel.get(position);

		mImageLoadHelper
				.image(vh.mChannelIcon)
				.url(Utils.getUrlToImageForChannel(mCtx, ch.getName()))
				.load(mCtx);

		boolean isAdult = Channel.isChannelAdult((int) ch.getFlags());

		int resId = ImageArtHelper.resIdAdultOrWatchTv(isAdult);
		boolean isEnabledChr = ch.getSubscribeLive() > 0;
		vh.mPlay.setVisibility(ch.getPlayable() > 0 ? View.VISIBLE : View.GONE);

		boolean isPurchased = false;
		boolean playable = Channel.shouldEnableChannel(mCtx,
				(int) ch.getFlags(), isPurchased);

		// Channels with no programs keep the reused view's text and image, since those are only
		// set in this branch.
		if (ch.getPrograms().size() > 0) {
			Program pr = ch.getPrograms().get(0);
			// Max is the program length in milliseconds and progress is the time elapsed since its
			// start, e.g. a 60-minute program 20 minutes in gives 1,200,000 of 3,600,000, a third
			// full.
			vh.mProgress.setMax((int) (pr.getEndTime() - pr.getStartTime()));
			vh.mProgress
					.setProgress((int) (System.currentTimeMillis() - pr
							.getStartTime()));
			vh.mProgress.setVisibility(View.VISIBLE);
			vh.mTitle.setText(pr.getTitle());
			vh.mTime.setText(Utils.getProgramDurationReadableString(pr));

			
			// Unsubscribed rows use INVISIBLE rather than GONE, so the button's space is kept and
			// the layout lines up with subscribed rows.
			if (ch.getSubscribeLive() > 0L) {
				vh.mMenu.setVisibility(ImageView.VISIBLE);
				initOverflofMenu(vh, position);
			} else {
				vh.mMenu.setVisibility(ImageView.INVISIBLE);
			}
			
			// The image is drawn at the alpha for an "on" item only when the channel is both
			// playable and subscribed live.
			String liveUrl = ProgramUtils.getLiveImageUrl(mCtx,
					ch.getStationId());
			mImageLoadHelper
					.image(vh.mThumb)
					.url(ImageArtHelper.urlIsAdult(isAdult, liveUrl))
					.cache(false)
					.defaultResId(resId)
					.errorResId(resId)
					.alpha(ImageArtHelper
							.alphaIsItemOn(playable && isEnabledChr))
					.load(mCtx);
		}
		return convertView;
	}

	private void initOverflofMenu(ViewHolder vh, final int position) {
		vh.mMenu.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Context wrapper = new ContextThemeWrapper(mCtx,
				 R.style.CustomPopupMenu);
				PopupMenu popupMenu = new PopupMenu(wrapper, v);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						// Checked again at click time because the model may have changed since the
						// row was bound.
						Channel ch = mModel.get(position);
						if (ch != null && ch.getPrograms().size() > 0) {
							Program pr = ch.getPrograms().get(0);

							switch (item.getItemId()) {
							// Stores the flipped state, writes the same Channel back to its
							// position and reports the position so the caller can refresh that
							// row.
							case R.id.menu_fav:
								
								boolean isFav = ch.isFav();
								FavouriteManager.updateFavChannels(mCtx, !isFav, ch.getName());
								ch.setFav(!isFav);
								mModel.set(position, ch);
								mFavCallback.updateFav(position);
								return true;
							case R.id.menu_play:
								Utils.playChannel(mCtx, ch, pr,
										new LiveDictionary(ch.getName(),
												"channelList"));
								return true;
							// Breaks instead of returning, so share returns false like an
							// unmatched id.
							case R.id.menu_share:
								mCtx.startActivity(Intent.createChooser(
										shareIntent,
										mCtx.getString(R.string.shareactionprovider_share_with)));

								break;
							case R.id.menu_watch_on_tv:
								DevicesManagement.WatchOnTvStationId(mCtx,
										ch.getStationId());
								return true;
							case R.id.menu_reminder:
								return true;
							}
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
	 * Watch-on-TV is always hidden. The other items change only if the channel has a program,
	 * otherwise they stay as inflated and the share intent is not rebuilt.
	 */
	private void setVisibility(Menu menu, int position) {
		menu.findItem(R.id.menu_watch_on_tv).setVisible(false);
		Channel ch = mModel.get(position);
		if (ch != null && ch.getPrograms().size() > 0) {
			Program pr = ch.getPrograms().get(0);

			long now = System.currentTimeMillis();
			long startTime = pr.getStartTime();
			long endTime = pr.getEndTime();

			shareIntent = ProgramUtils.createShareProgramIntent(mCtx,
					startTime, ch.getName(), pr.getTitle(), pr.getLocId(),
					pr.getStationId(), pr.getProgramId());

			// -1 hides reminder and recording, 0 hides reminder only, 1 keeps both.
			switch (ProgramUtils.isPlayingAt(startTime, endTime, now)) {
			case -1:
				menu.findItem(R.id.menu_reminder).setVisible(false);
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

			if (ch.isFav()) {
				menu.findItem(R.id.menu_fav).setTitle(R.string.menu_fav_remove);
			} else {
				menu.findItem(R.id.menu_fav).setTitle(R.string.menu_fav);
			}
		}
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
		return 0;
	}

	/**
	 * getView reads this value, so the highlight moves only when rows are bound again.
	 */
	public void setSelectedIndex(int position) {
		mSelectedIndex = position;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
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
	
	/**
	 * Receives the row position after a favourite toggle, with the model already updated.
	 */
	public interface favCallback {
		public void updateFav(int position);
	}
}
