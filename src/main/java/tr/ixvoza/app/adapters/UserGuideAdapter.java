/*
 * Supplies the pages of a ViewPager user guide: each page inflates pager_user_guide and shows one
 * drawable in its image view. The drawable comes from the Turkish array when the session language
 * is exactly "tr" and from the English array for any other value. The page count comes from the
 * Turkish array, so both arrays must keep the same length (seven now), or English pages would
 * index past their array. Pages are added to the container when created and removed when
 * destroyed.
 */
package tr.ixvoza.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.AppSession;

public class UserGuideAdapter extends PagerAdapter
{
	private Context       context;
	private LayoutInflater inflater;

	private static int[] turkishGuideImages = {
			R.drawable.user_guide_1,
			R.drawable.user_guide_2,
			R.drawable.user_guide_3,
			R.drawable.user_guide_4,
			R.drawable.user_guide_5,
			R.drawable.user_guide_6,
			R.drawable.user_guide_7
	};

	private static int[] englishGuideImages = {
			R.drawable.user_guide_1_en,
			R.drawable.user_guide_2_en,
			R.drawable.user_guide_3_en,
			R.drawable.user_guide_4_en,
			R.drawable.user_guide_5_en,
			R.drawable.user_guide_6_en,
			R.drawable.user_guide_7_en
	};

	public UserGuideAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the inflated root as the page key, so this check is a plain
		// identity test; the cast requires that root to be a LinearLayout, or it throws
		// ClassCastException.
		return (view == (LinearLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View itemView = inflater.inflate(R.layout.pager_user_guide, container, false);

		AppCompatImageView mImageView = itemView.findViewById(R.id.image_view_pager_user_guide);

		// The language is read each time a page is created, so a language change only affects
		// pages the pager creates afterwards.
		if(AppSession.getInstance().getLanguage().equals("tr"))
		{
			mImageView.setImageResource(turkishGuideImages[position]);
		}
		else
		{
			mImageView.setImageResource(englishGuideImages[position]);
		}

		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Uses the same LinearLayout cast as isViewFromObject, so the layout root type matters
		// here as well.
		container.removeView((LinearLayout) object);
	}

	@Override
	public int getCount()
	{
		return turkishGuideImages.length;
	}
}
