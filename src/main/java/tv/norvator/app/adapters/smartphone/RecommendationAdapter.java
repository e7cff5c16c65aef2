/*
 * Feeds a ViewPager with poster pages built from a list of movies, sizing each page as a fraction
 * of the pager width so several are visible at once. Each page loads its poster through the shared
 * AQuery and reports clicks to a RecommendationInterface with the movie id plus the owner id and
 * flag given at construction. instantiateItem returns the page view itself, which is what
 * isViewFromObject and destroyItem rely on.
 */
package tv.norvator.app.adapters.smartphone;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.interfaces.RecommendationInterface;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.VodAqMovie;

public class RecommendationAdapter  extends PagerAdapter{

	/**
	 * Share of pager width per page: 0.40 shows two and a half pages on a phone, 0.20 shows five
	 * on a tablet.
	 */
	public static final float RECOM_WIDTH_SMF=0.40f;
	public static final float RECOM_WIDTH_TAB=0.20f;

	private List<VodAqMovie> mDataList;

	private Context mCtx;

	private RecommendationInterface mCallback;
	private String mOwnerId;
	private Long mOwnerFlag;

	private AQuery mAQ;


	public RecommendationAdapter(Context ctx, List<VodAqMovie> lista, AQuery aq, String ownerId, Long ownerFlag, RecommendationInterface obj) {
		this.mCtx = ctx;
		this.mDataList = lista;
		this.mAQ = aq;
		this.mOwnerId = ownerId;
		this.mOwnerFlag = ownerFlag;
		this.mCallback = obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateRecommendationItem(container, position);
	}

	private Object instantiateRecommendationItem(ViewGroup container, final int position){

		final ImageView image;

		View v;

		// The phone and tablet layouts differ only in which resource is inflated.
		if (!SystemHelper.isTablet(mCtx)) {
			v = View.inflate(mCtx, R.layout.vod_home_movie_single_element, null);
		}
		else {
			v = View.inflate(mCtx, R.layout.vod_home_movie_single_element_t, null);
		}

		image = (ImageView) v.findViewById(R.id.image);

		//hide the title if the layout has one
		TextView title = (TextView) v.findViewById(R.id.title);
		// Some layouts have a title view and some may not, so it is hidden only when found.
		if(title!=null)
			title.setVisibility(View.GONE);


		// The view must be added to the container and returned as the key object, because
		// isViewFromObject matches pages by identity.
		container.addView(v);


		// Poster URL depends on the owner id; memory and file caching on, target width 150,
		// default drawable on failure, and a fade-in.
		mAQ.id(image).image(mDataList.get(position).getPoster(mOwnerId),
				true, true, 150,
				R.drawable.default_multimedia_img60x80, null, AQuery.FADE_IN);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The movie is read from the list at click time using the position captured when
				// the page was created.
				mCallback.onRecomItemClick(mDataList.get(position).getId(), mOwnerId, mOwnerFlag);
			}
		});

		return v;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View)view);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public float getPageWidth(int position) {
		// Every page has the same width; only the device type decides it.
		return (SystemHelper.isTablet(mCtx)?RECOM_WIDTH_TAB:RECOM_WIDTH_SMF);
	}

	public String getOwnerId(){
		return mOwnerId;
	}
}
