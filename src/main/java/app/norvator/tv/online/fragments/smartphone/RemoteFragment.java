/*
 * Presents a full-screen translucent dialog holding a two-page remote control: a ViewPager fed by
 * RemotePagerAdapter, with a page indicator linked to it. The adapter creates both page fragments
 * up front and hands them out by position through the child fragment manager.
 */
package app.norvator.tv.online.fragments.smartphone;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.norvator.tv.online.R;
import app.norvator.tv.online.fragments.RemotePart1Fragment;
import app.norvator.tv.online.fragments.RemotePart2Fragment;

import com.viewpagerindicator.androidx.IconPagerAdapter;
import com.viewpagerindicator.androidx.PageIndicator;

public class RemoteFragment extends DialogFragment {

    private ViewPager mPager;
    private PageIndicator mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is created, for the full-screen
        // translucent theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_fragment_layout_s, container, false);

        mPager = (ViewPager) view.findViewById(R.id.remote_pager);
        mPager.setAdapter(new RemotePagerAdapter(getChildFragmentManager()));
        // A limit of 3 is more than the two pages, so both stay alive while swiping.
        mPager.setOffscreenPageLimit(3);

        mIndicator = (PageIndicator) view.findViewById(R.id.indicator);
        // The indicator reads the pager's adapter, so it is linked after setAdapter.
        mIndicator.setViewPager(mPager);


        return view;
    }


    private class RemotePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        /**
         * Both pages are instantiated along with the adapter, and getItem returns these same
         * instances rather than creating new ones.
         */
        private Fragment[] mFragments = new Fragment[]{new RemotePart1Fragment(), new RemotePart2Fragment()};

        public RemotePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions at or past the page count are rejected; given getCount, the pager asks
            // only for positions 0 and 1.
            if (position >= mFragments.length) {
                throw new IllegalArgumentException("Wrong position");
            }

            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public int getIconResId(int index) {
            // Every page uses the same square indicator icon.
            return R.drawable.square_indicator;
        }
    }

}
