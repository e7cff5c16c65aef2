/*
 * Shows a list of mixed search results held in memory, choosing by result type which texts fill
 * the three lines and where the thumbnail comes from. getView reuses the row's ViewHolder when the
 * recycled view has one and otherwise builds it once, then switches on the element's result type.
 * A default bitmap taken from resources in the constructor is passed to AQuery as the preset image
 * for each image request. setModel replaces the backing list reference without calling
 * notifyDataSetChanged, so the list redraws only once a change notification is raised.
 */
package tv.norvator.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.misc.Utils;
import tv.norvator.app.models.SearchElement;
import tv.norvator.app.networking.WebServiceRequest;

public class SearchResultsAdapter extends BaseAdapter {

	private Context ctx;
	private List<SearchElement> mModel;
	private AQuery mAq;
	private Bitmap mDefaultBitmap;

	public class ViewHolder {
		public TextView firstLine;
		public TextView secondLine;
		public TextView thirdLine;
		public ImageView img;
	}

	private final SimpleDateFormat mProgramDateFormat = new SimpleDateFormat(
			"dd MMMM yyyy");
	private final SimpleDateFormat mProgramTimeFormat = new SimpleDateFormat(
			"HH:mm");

	public SearchResultsAdapter(Context ctx) {
		this.ctx = ctx;
		mModel = new LinkedList<SearchElement>();
		mAq = new AQuery(ctx);
		final BitmapDrawable drawable = (BitmapDrawable) ctx.getResources()
				.getDrawable(R.drawable.default_search_img110x110);
		mDefaultBitmap = drawable.getBitmap();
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
		// Item ids are just positions, so they change when the model is replaced.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(ctx, R.layout.search_result_single_line, null);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();

			view.setVisibility(View.VISIBLE);
			holder.firstLine = (TextView) view.findViewById(R.id.lineFirst);
			holder.secondLine = (TextView) view.findViewById(R.id.lineSecond);
			holder.thirdLine = (TextView) view.findViewById(R.id.lineThird);
			holder.img = (ImageView) view.findViewById(R.id.imageThumbnail);
			view.setTag(holder);
		}

		final SearchElement element = mModel.get(position);
		switch (element.getResultType()) {
		// Types 4 and 16384 share one layout: an image from the base URL joined with a slash, then
		// title, channel, and a third line in the form "dd MMMM yyyy, HH:mm-HH:mm" built from the
		// start and end times.
		case 4:
		case 16384:
			final String url = WebServiceRequest.baseUrl + "/"
					+ element.getImageUrl();
			mAq.id(holder.img).image(url, true, true, 250,
					R.drawable.default_search_img110x110, mDefaultBitmap, -1);
			holder.firstLine.setText(element.getTitle());
			holder.secondLine.setText(element.getChanelName());

			holder.thirdLine
					.setText(mProgramDateFormat.format(new Date(element
							.getStartTime()))
							+ ", "
							+ mProgramTimeFormat.format(new Date(element
									.getStartTime()))
							+ "-"
							+ mProgramTimeFormat.format(new Date(element
									.getEndTime())));
			break;
		case 8192:
			holder.firstLine.setText("recording");
			holder.secondLine.setText("recording");
			holder.thirdLine.setText("recording");
			break;
		// Type 1 puts the channel name first and range info second. It loads the logo from the URL
		// that Utils derives from that name, stretches it with FIT_XY and clears the third line.
		case 1:
			holder.firstLine.setText(element.getChanelName());
			holder.secondLine.setText(element.getRangeInfo());
			final String channelUrl = Utils.getUrlToImageForChannel(element
					.getChanelName());
			mAq.id(holder.img).image(channelUrl, true, true, 120,
					R.drawable.default_search_img110x110, mDefaultBitmap, -2);
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.thirdLine.setText("");
			break;
		// Type 4096 uses its image URL as given, without the base URL prefix, and falls back to a
		// different drawable.
		case 4096:
			holder.firstLine.setText(element.getTitle());
			holder.secondLine.setText(element.getGenres());
			holder.thirdLine.setText(element.getDescriptio());
			mAq.id(holder.img).image(element.getImageUrl(), true, true, 100,
					R.drawable.vod_search_img110x110, mDefaultBitmap, -2);
			break;
		}
		return view;
	}

	public void setModel(List<SearchElement> model) {
		mModel = model;
	}

}
