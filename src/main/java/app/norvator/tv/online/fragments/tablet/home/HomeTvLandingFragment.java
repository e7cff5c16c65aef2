/*
 * Shows two rows of TV tiles: four live slots and five prime-time slots, each filled from a
 * randomly shuffled list of channels. onCreateView collects the tile views, then asks
 * EpgAqDataAccess to set up the preferred language. Only when that completes does it request two
 * program selections, one with true and one with false. Each result goes to its own listener,
 * which copies the list, shuffles it and passes it to updateLiveTv or updatePrimetimeTv. Those
 * methods write titles, times and images into the tiles, and attach click handlers that open
 * TvGuideActivity on the chosen program and finish the current activity.
 */
package app.norvator.tv.online.fragments.tablet.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.ProgramUtils;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.ProgramForProgressShow;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.listeners.ProgramFinishListener;
import app.norvator.tv.online.views.ProgramView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class HomeTvLandingFragment extends Fragment {


    /**
     * Created in onCreateView and shared by both rows for loading thumbnails and channel icons.
     */
    protected ImageLoadHelper mImageLoadHelper;

    /**
     * Live-row tiles in layout order; slot i is filled from the i-th channel after shuffling.
     */
    private ProgramView[] mLiveTv;

    /**
     * Prime-time tiles, held as plain views because each one is a layout queried by child id
     * rather than a ProgramView.
     */
    private View[] mPrimeTime;

    /**
     * 24-hour hours:minutes in the device's default time zone, so a start of 20:15 and an end of
     * 21:45 display as "20:15 - 21:45". It is used only by updatePrimetimeTv.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    /**
     * Receives the selection requested with true and feeds the live row; the Object overload is
     * left empty.
     */
    AQueryOnCompleteListener<Channel> mOnProgramsLoadedCurrent = new AQueryOnCompleteListener<Channel>() {

        @Override
        public void onCompleted(List<Channel> results) {
            // Shuffles a copy, so the list handed in by the data layer keeps its order; seeding
            // from nanoTime gives a different tile order on each load.
            List<Channel> mChannelsCurrent = new ArrayList<>();
            mChannelsCurrent.addAll(results);
            long seed = System.nanoTime();
            Collections.shuffle(mChannelsCurrent, new Random(seed));
            updateLiveTv(mChannelsCurrent);
        }

        @Override
        public void onCompleted(Object results) {
        }

    };

    /**
     * Receives the selection requested with false and feeds the prime-time row in the same
     * copy-and-shuffle way.
     */
    AQueryOnCompleteListener<Channel> mOnProgramsLoadedPrimeTime = new AQueryOnCompleteListener<Channel>() {

        @Override
        public void onCompleted(List<Channel> results) {
            List<Channel> mChannelsPrimeTime = new ArrayList<>();
            mChannelsPrimeTime.addAll(results);
            long seed = System.nanoTime();
            Collections.shuffle(mChannelsPrimeTime, new Random(seed));
            updatePrimetimeTv(mChannelsPrimeTime);
        }

        @Override
        public void onCompleted(Object results) {
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.home_tv_fragment_landing_online, container, false);
        mImageLoadHelper = new ImageLoadHelper();
        // Slot order follows these ids, and a cast failure here means the layout tile is not a
        // ProgramView.
        mLiveTv = new ProgramView[]{
                (ProgramView)mRoot.findViewById(R.id.home_tv_1),
                (ProgramView)mRoot.findViewById(R.id.home_tv_2),
                (ProgramView)mRoot.findViewById(R.id.home_tv_3),
                (ProgramView)mRoot.findViewById(R.id.home_tv_4)
        };
        mPrimeTime = new View[]{
                mRoot.findViewById(R.id.home_primetime_1),
                mRoot.findViewById(R.id.home_primetime_2),
                mRoot.findViewById(R.id.home_primetime_3),
                mRoot.findViewById(R.id.home_primetime_4),
                mRoot.findViewById(R.id.home_primetime_5)
        };


        // Both selection requests start only inside this callback, after the language setup. They
        // run independently and may finish in either order; each one writes only to its own row.
        EpgAqDataAccess.initPreferredLang(getActivity(), new AQueryOnCompleteListener<Channel>() {

            @Override
            public void onCompleted(List<Channel> results) {
                EpgAqDataAccess.getProgramSelectionList(getActivity(), true, mOnProgramsLoadedCurrent);
                EpgAqDataAccess.getProgramSelectionList(getActivity(), false, mOnProgramsLoadedPrimeTime);
            }

            @Override
            public void onCompleted(Object results) {
            }
        });


        return mRoot;
    }

    /**
     * Fills up to four live tiles with each channel's first program, its live thumbnail, its
     * channel icon, a progress view and a click handler.
     */
    private void updateLiveTv(List<Channel> channels) {
        Activity activity = getActivity();
        // The callback can arrive after the fragment has detached, when getActivity returns null;
        // in that case nothing is touched.
        if (activity != null) {
            // Bounded by both sizes: six channels fill all four tiles, while two channels fill
            // slots 0 and 1 and leave slots 2 and 3 as inflated.
            for (int i = 0; i < Math.min(channels.size(), mLiveTv.length); i++) {
                final Channel ch = channels.get(i);
                // A channel with no programs leaves its slot unchanged, but it still uses up that
                // index, so later channels do not shift into the gap.
                if (ch.getPrograms().size() > 0) {
                    final Program pr = ch.getPrograms().get(0);
                    CharSequence time = ProgramUtils.getTimeString(pr.getStartTime(), pr.getEndTime());
                    String thumbUrl = ProgramUtils.getLiveImageUrl(activity, ch.getStationId());
                    String channelIcon = Utils.getUrlToImageForChannel(activity, ch.getName());


                    ProgramView pv = mLiveTv[i];
                    ((TextView) pv.findViewById(R.id.textProgramTitle)).setText(pr.getTitle());
                    ((TextView) pv.findViewById(R.id.textTime)).setText(time);


                    ((ImageView) pv.findViewById(R.id.menu_overflow)).setVisibility(View.GONE);


                    CookieNetworkImageView image = (CookieNetworkImageView) pv.findViewById(R.id.program_thumbnail);
                    int resId = ImageArtHelper.resIdAdultOrWatchTv(false);
                    // Caching is turned off for the live thumbnail but not for the channel icon
                    // below; the same drawable serves as placeholder and error image.
                    mImageLoadHelper.image(image)
                            .url(thumbUrl)
                            .cache(false)
                            .defaultResId(resId)
                            .errorResId(resId)
                            .load(activity);


                    CookieNetworkImageView chIcon = (CookieNetworkImageView) pv.findViewById(R.id.channel_icon);
                    resId = ImageArtHelper.resIdChannel();
                    mImageLoadHelper.image(chIcon)
                            .url(channelIcon)
                            .defaultResId(resId)
                            .errorResId(resId)
                            .load(activity);

                    // The progress display is driven by the program's location id and its start
                    // and end times.
                    pv.setProgram(new ProgramForProgressShow(pr.getLocId(), pr.getStartTime(), pr.getEndTime()));
                    pv.setProgramFinishListener(new ProgramFinishListener() {
                        @Override
                        public void onProgramFinished(String locId) {
                        }
                    });

                    // The click is attached to the tile's first child rather than to the
                    // ProgramView itself.
                    pv.getChildAt(0).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), TvGuideActivity.class);
                            intent.putExtra("programLocId", pr.getLocId());
                            intent.putExtra("channelName", ch.getName());
                            intent.putExtra("startTime", pr.getStartTime());
                            startActivity(intent);
                            // The hosting activity is finished after the guide starts, so Back
                            // does not return to this screen.
                            getActivity().finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills up to five prime-time tiles with the channel icon, channel name, program title and a
     * formatted time span.
     */
    private void updatePrimetimeTv(List<Channel> channels) {
        Activity activity = getActivity();
        if (activity != null) {
            // With three channels, tiles 0 to 2 are filled and tiles 3 and 4 keep their inflated
            // content.
            for (int i = 0; i < Math.min(channels.size(), mPrimeTime.length); i++) {
                Channel ch = channels.get(i);
                if (ch.getPrograms().size() > 0) {
                    final Program pr = ch.getPrograms().get(0);
                    CookieNetworkImageView image = (CookieNetworkImageView) mPrimeTime[i].findViewById(R.id.channelImage);
                    TextView title = (TextView) mPrimeTime[i].findViewById(R.id.programTitle);
                    TextView channel = (TextView) mPrimeTime[i].findViewById(R.id.channelName);
                    TextView time = (TextView) mPrimeTime[i].findViewById(R.id.channelTime);


                    String channelIcon = Utils.getUrlToImageForChannel(activity, ch.getName());
                    int resId = ImageArtHelper.resIdChannel();
                    mImageLoadHelper.image(image)
                            .url(channelIcon)
                            .defaultResId(resId)
                            .errorResId(resId)
                            .load(activity);

                    channel.setText(ch.getName());
                    title.setText(pr.getTitle());

                    // Both times are epoch milliseconds passed through the shared formatter.
                    String s = sdf.format(new Date(pr.getStartTime()));
                    String e = sdf.format(new Date(pr.getEndTime()));
                    time.setText(s + " - " + e);

                    final Channel channel1 = ch;


                    mPrimeTime[i].setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), TvGuideActivity.class);
                            intent.putExtra("programLocId", pr.getLocId());
                            intent.putExtra("channelName", channel1.getName());
                            intent.putExtra("startTime",pr.getStartTime());
                            // Same extras as a live tile, plus a flag telling the guide that the
                            // selection came from the prime-time row.
                            intent.putExtra("setPrimetime", true);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });

                }
            }
        }
    }


}
