/*
 * Builds one text tab per adapter page inside a horizontal LinearLayout and keeps it in step with
 * a ViewPager in both directions: a page change selects the matching tab and centres it, and a tap
 * on a tab sets the pager's page. setViewPager should be called after the pager has its adapter,
 * because only then is the change observer registered. Each time the adapter reports a change,
 * every tab is removed and built again.
 */
package app.norvator.tv.online.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling strip of page titles above a ViewPager: the current page's title is selected, a tap
 * on a title shows its page.
 */
public class SlidingTabView extends HorizontalScrollView {
	private final LinearLayout mTabs;
	private ViewPager mViewPager;

	public SlidingTabView(Context context) {
		this(context, null);
	}

	public SlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the strip to the full width when the tabs are narrower, and the
		// weight of 1 on each tab then spreads them evenly.
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		mTabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		if (pager.getAdapter() != null) {
			pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					populateTabs();
				}
			});
		}
		populateTabs();
	}

	private void populateTabs() {
		mTabs.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		// 16dp converted to pixels. On a screen with density 2.0 that gives 32 px on each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			mTabs.getChildAt(i).setSelected(i == position);
		}
		View tab = mTabs.getChildAt(position);
		if (tab != null) {
			// Centres the tab in the visible strip. With a 400 px wide view, a 100 px tab whose
			// left edge is at 500 gives 500 - 150 = 350. The max keeps tabs near the start from
			// asking for a negative scroll.
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
	}
}
