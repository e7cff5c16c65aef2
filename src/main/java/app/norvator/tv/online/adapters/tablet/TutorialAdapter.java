/*
 * Feeds a ViewPager with five tutorial pages, each inflated from one layout and filled with a
 * device-specific image plus a title and body text taken from parallel resource arrays by page
 * index. The image set is chosen according to whether the device is a tablet, as determined in the
 * constructor, while the title and text arrays are shared. instantiateItem adds the page to the
 * pager and returns the page view itself. That is why isViewFromObject compares by identity and
 * destroyItem removes that same object.
 */
package app.norvator.tv.online.adapters.tablet;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.ds.misc.UIHelper;

public class TutorialAdapter extends PagerAdapter {

    /**
     * All four arrays are indexed by the same page position, so they must keep equal length and
     * order.
     */
    private int[] mTabletImgs = {R.drawable.tut_1_t, R.drawable.tut_2_t, R.drawable.tut_3_t, R.drawable.tut_4_t, R.drawable.tut_5_t};
    private int[] mPhoneImgs = {R.drawable.tut_1_s, R.drawable.tut_2_s, R.drawable.tut_3_s, R.drawable.tut_4_s, R.drawable.tut_5_s};
    private int[] mTutorialTitles = {R.string.tutorial_page_1_title, R.string.tutorial_page_2_title, R.string.tutorial_page_3_title,
            R.string.tutorial_page_4_title, R.string.tutorial_page_5_title};
    private int[] mTutorialTexts = {R.string.tutorial_page_1_content, R.string.tutorial_page_2_content, R.string.tutorial_page_3_content,
            R.string.tutorial_page_4_content, R.string.tutorial_page_5_content};
    private Context ctx;
    /**
     * The same layout is used for every page on both device types.
     */
    private int mLayoutId = R.layout.tutorial_page_1_s;
    private boolean isTablet;

    public TutorialAdapter(Context ctx) {
        super();
        this.ctx = ctx;
        this.isTablet = UIHelper.isTablet(ctx);
    }


    @Override
    public Object instantiateItem(final View collection, int position) {

        View layout = View.inflate(ctx, mLayoutId, null);
        final ImageView iv = (ImageView) layout.findViewById(R.id.imageView1);

        int[] imageIds = isTablet ? mTabletImgs : mPhoneImgs;

        iv.setImageResource(imageIds[position]);

        TextView tutTitle = ((TextView) layout.findViewById(R.id.tut_title));
        tutTitle.setText(getTitle(position));
        TextView tutContent = ((TextView) layout.findViewById(R.id.tut_text));
        tutContent.setText(getText(position));

        layout.requestLayout();

        ((ViewPager) collection).addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public int getCount() {
        return isTablet ? mTabletImgs.length : mPhoneImgs.length;
    }

    public String getTitle(int position) {
        return ctx.getString(mTutorialTitles[position]);
    }

    public String getText(int position) {
        // Content strings are format patterns that receive the brand name as their argument.
        return ctx.getString(mTutorialTexts[position], ctx.getString(R.string.brand_name));
    }
}
