/*
 * Shows the account screen's lists in one ListView through MyAccountAdapter, in either a TV mode
 * (reminders and programs on favourite channels) or a TVOD mode (continue watching, favourites and
 * rentals). A mode chosen from the arguments or through setMODE clears the section lists and
 * starts one chain of asynchronous data-access calls, where each callback stores its section and
 * then starts the next request. The adapter is built once, over the same list objects, so every
 * callback changes those lists in place and the last step calls notifyDataSetChanged. The TVOD
 * chain checks a load counter so that results from an earlier run are dropped.
 */
package app.norvator.tv.online.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.adapters.MyAccountAdapter;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.providers.CatchupAqDataAccess;
import app.norvator.tv.online.ds.providers.EpgAqDataAccess;
import app.norvator.tv.online.ds.providers.VodAqDataAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The section lists are shared with the adapter by reference, so they are cleared and refilled but
 * never replaced.
 */
public class MyAccountFragment extends Fragment {
    public static final String KEY_MODE = "mode";
    private Mode MODE = Mode.UNDEFINED;
    private ListView mContentListView;
    private ArrayList<TvSectionElements> mListPrograms;
    private ArrayList<OnDemandSectionElements> mListMovies;
    private ArrayList<VODMovie> mVodStopMarkerMovies;
    private ArrayList<OnChannelListElements> mMainChannelList;
    private List<Channel> mFavChannelList;
    private List<Program> mFavChannelPrograms;
    private List<Owner> mOwnersList;
    private MyAccountAdapter mAdapter;
    private AQueryOnCompleteListener<Reminder> mRemindListener;
    private UpdateData updateData;
    private View mRoot;
    private int mNumberElemnts; //column count, used to limit the number of items per section
    private int mTvodLoad; //counts loads, so callbacks of an earlier TVOD chain are ignored
    /**
     * Slot positions inside the section lists: mListPrograms uses 0 for reminders and 1 for
     * favourite-channel programs; mListMovies uses 0 for stop markers, 1 for favourites plus
     * catchup bookmarks and 2 for rentals.
     */
    private int INDEX_FAV_CHANNELS = 1;
    private int INDEX_REMINDERS = 0;
    private int INDEX_STOPMARKERS = 0;
    private int INDEX_FAV_VOD = 1;
    private int INDEX_RENTALS = 2;


    public static class TvSectionElements extends Elements<Program> {
    }

    public static class OnDemandSectionElements extends Elements<VODMovie> {
    }

    public static class OnChannelListElements extends Elements<Channel> {
    }

    /**
     * Wraps one section's items, so each entry of a section list is one row group for the adapter.
     */
    public static class Elements<T> {
        public List<T> elemList = new ArrayList<T>();
    }


    /**
     * Inflates the layout and creates the empty section lists before any mode is applied, because
     * setMODE hands these same lists to the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.fragment_my_account, container, false);

        mListPrograms = new ArrayList<TvSectionElements>(2);
        mListMovies = new ArrayList<OnDemandSectionElements>(3);
        mMainChannelList = new ArrayList<OnChannelListElements>();

        mContentListView = (ListView) mRoot.findViewById(R.id.myAccountGrid);
        //check is fragment in tab or vod
        Bundle extra = getArguments();
        if (extra != null) {
            // Bundle.getInt returns 0 when the key is absent, so arguments without a mode still
            // select TV, which has ordinal 0.
            MODE = Mode.fromOrdinal(extra.getInt(KEY_MODE));
        }
        // initialise listener for reminders to be updated from individual cell
        updateData = new UpdateData() {
            @Override
            public void updateData(Mode mode) {
                downloadContent(mode);
            }
        };
        // With no arguments the fragment stays UNDEFINED and shows nothing until a caller invokes
        // setMODE.
        if (MODE != Mode.UNDEFINED) {
            setMODE(MODE);
        }

        return mRoot;
    }

    public Mode getMODE() {
        return MODE;
    }

    /**
     * Needs an attached activity, because it reads the column count from resources and builds the
     * adapter with it.
     */
    public void setMODE(Mode mo) {
        mNumberElemnts = getActivity().getResources().getInteger(R.integer.watchtv_numcolumns);
        this.MODE = mo;
        if (MODE != Mode.UNDEFINED) {
            downloadContent();
            // The adapter gets the mode only when it is first built; later calls just notify it
            // that its lists changed.
            if (mAdapter == null) {
                mAdapter = new MyAccountAdapter(getActivity(), mListPrograms, mMainChannelList, mListMovies, MODE, updateData);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            mContentListView.setAdapter(mAdapter);
        }
    }

    /**
     * Restarts the current mode's download chain; nothing happens while the mode is UNDEFINED.
     */
    public void refreshData() {
        if (MODE != Mode.UNDEFINED)
            downloadContent();
    }

    /**
     * Turns the chosen reminders into programs and then continues the TV chain with the channel
     * list.
     */
    private void getPrograms(List<Reminder> results) {
        EpgAqDataAccess.getProgramListForReminders(getActivity(), results, new AQueryOnCompleteListener<Program>() {
            @Override
            public void onCompleted(List<Program> programList) {
                TvSectionElements shortRemindersList = new TvSectionElements();
                shortRemindersList.elemList.addAll(programList);

                // On a repeated load slot 0 already exists and is replaced; on a fresh load it is
                // appended.
                if (mListPrograms.size() > 0) {
                    mListPrograms.set(INDEX_REMINDERS, shortRemindersList);
                } else {
                    mListPrograms.add(INDEX_REMINDERS, shortRemindersList);
                }


                getChannelsList();
            }

            @Override
            public void onCompleted(Object mProgramList) {

            }
        });
    }

    /**
     * Loads every channel, keeps them as the single entry of mMainChannelList and passes that list
     * on to mark favourites.
     */
    private void getChannelsList() {
        EpgAqDataAccess.getChannelsList(getActivity(), new AQueryOnCompleteListener<Channel>() {
            @Override
            public void onCompleted(List<Channel> eChannels) {
                OnChannelListElements elements = new OnChannelListElements();
                // A new load clears the earlier channel group, so get(0) below always reads the
                // channels that just arrived.
                if (mMainChannelList != null) {
                    mMainChannelList.clear();
                }
                elements.elemList.addAll(eChannels);
                mMainChannelList.add(elements);
                selectFavouriteChannels(mMainChannelList.get(0).elemList);

            }

            @Override
            public void onCompleted(Object mProgramList) {

            }
        });
    }

    /**
     * The parameter hides the field of the same name and is the full channel list; channels are
     * matched to favourites by name, not by id.
     */
    private void selectFavouriteChannels(final List<Channel> mMainChannelList) {
        EpgAqDataAccess.updateFavorites(getActivity(), null, false, new VodAQueryOnCompleteListener<String, String>() {

            @Override
            public void onCompleted(List<String> favList) {
                mFavChannelList = new ArrayList<Channel>();
                int i = 0;
                // Each matching channel object is flagged in place; set(i, ch) writes the same
                // object back to its position.
                for (Channel ch : mMainChannelList) {
                    if (favList.contains(ch.getName())) {
                        ch.setFav(true);
                        mMainChannelList.set(i, ch);
                        mFavChannelList.add(ch);
                    }
                    i++;
                }
                // With no favourites the programs request is skipped and an empty favourites
                // section is shown at once.
                if (mFavChannelList.size() > 0) {
                    //update data for fragments
                    getProgramsForFavChannel(mFavChannelList);
                } else {
                    TvSectionElements elements = new TvSectionElements();
                    if (mListPrograms.size() > 1) {
                        mListPrograms.set(INDEX_FAV_CHANNELS, elements);
                    } else {
                        // Slot 1 can only be added once slot 0 exists, since List.add at index 1
                        // on an empty list throws; an empty reminders section fills the gap.
                        if (mListPrograms.size() == 0) {
                            mListPrograms.add(INDEX_REMINDERS, new TvSectionElements());
                        }

                        mListPrograms.add(INDEX_FAV_CHANNELS, elements);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onCompleted(List<String> favList, List<String> unfavList) {

            }

            @Override
            public void onCompleted(Object mAssets) {

            }
        });
    }

    /**
     * Requests programs from the current time for the favourite channels, and the result arrives
     * as channels that carry their programs.
     */
    private void getProgramsForFavChannel(List<Channel> channelsList) {
        long mStartTime = System.currentTimeMillis();
        EpgAqDataAccess.getProgramsForChannels(getActivity(), channelsList, mStartTime, -1L, new AQueryOnCompleteListener<Channel>() {
            @Override
            public void onCompleted(List<Channel> programs) {
                mFavChannelPrograms = new ArrayList<Program>();

                for (Channel c : programs) {
                    // Only the first program of each channel is used; a channel without programs
                    // adds nothing.
                    Program program = c.getPrograms().size() > 0 ? c.getPrograms().get(0) : null;
                    if (program != null) {
                        program.setChannelName(c.getName());
                        program.setIsChannelFav(true);
                        mFavChannelPrograms.add(program);
                    }
                    // Caps the section at the column count; with 4 columns and 6 favourite
                    // channels, only the first 4 programs are kept.
                    if (mFavChannelPrograms.size() == mNumberElemnts) {
                        break;
                    }
                }
                TvSectionElements elements = new TvSectionElements();
                elements.elemList.addAll(mFavChannelPrograms);

                if (mListPrograms.size() > 1) {
                    mListPrograms.set(INDEX_FAV_CHANNELS, elements);
                } else {
                    // Same guard as in selectFavouriteChannels: slot 0 has to exist before the
                    // favourites are added at index 1.
                    if (mListPrograms.size() == 0) {
                        mListPrograms.add(INDEX_REMINDERS, new TvSectionElements());
                    }

                    mListPrograms.add(INDEX_FAV_CHANNELS, elements);
                }

                // Marks reminder programs whose channel name matches one of the returned favourite
                // channels, so the reminders row can show the favourite state too.
                if (!mListPrograms.get(INDEX_REMINDERS).elemList.isEmpty() && !programs.isEmpty()) {
                    for (Channel c : programs) {
                        for (Program mReminders : mListPrograms.get(INDEX_REMINDERS).elemList) {
                            if (mReminders.getChannelName().equals(c.getName())) {
                                mReminders.setIsChannelFav(true);
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompleted(Object mAssets) {

            }
        });
    }

    /**
     * The counter is captured when the request starts; if downloadContent runs again before the
     * reply arrives, the values differ and the reply is ignored.
     */
    private void downloadTVODContent() {
        // Each later step in the TVOD chain captures the counter in the same way.
        final int load = mTvodLoad;
        VodAqDataAccess.getOwners(getActivity(), new AQueryOnCompleteListener<Owner>() {
            @Override
            public void onCompleted(List<Owner> ownerList) {
                if (load != mTvodLoad) return;
                mOwnersList = ownerList;
                getStopMarkers(ownerList);
            }

            @Override
            public void onCompleted(Object mOwnerList) {

            }
        });

    }

    /**
     * Stop markers are filtered by owner, sorted newest first and held in mVodStopMarkerMovies;
     * slot 0 is only a placeholder until rentals decide which markers are watchable.
     */
    private void getStopMarkers(List<Owner> ownerList) {
        final int load = mTvodLoad;
        VodAqDataAccess.getStopMarkersWithVOD(getActivity(), ownerList, new AQueryOnCompleteListener<VODMovie>() {

            @Override
            public void onCompleted(List<VODMovie> StopMarkersList) {
                if (load != mTvodLoad) return;
                OnDemandSectionElements elemOnDemandList = new OnDemandSectionElements();
                mVodStopMarkerMovies = new ArrayList<VODMovie>();

                // Needs mOwnersList, which downloadTVODContent set just before this call, because
                // filtr reads it.
                if (StopMarkersList.size() > 0) {

                    List<VODMovie> mListStopmMarkerMovies = filtr(StopMarkersList);
                    sortVodV5(mListStopmMarkerMovies);

                    mVodStopMarkerMovies = (ArrayList<VODMovie>) mListStopmMarkerMovies;
                }

                // Slot 0 gets an empty group here and is filled later by
                // showOnlyStopmarkersWithCanWatch.
                if (mListMovies.size() > 0) {
                    mListMovies.set(INDEX_STOPMARKERS, elemOnDemandList);
                } else {
                    mListMovies.add(INDEX_STOPMARKERS, elemOnDemandList);
                }

                getBookmarks();

            }

            @Override
            public void onCompleted(Object mStopMarkerList) {

            }
        });
    }

    /**
     * Keeps movies whose owner id matches an owner whose flag has bit value 4 cleared; a movie is
     * added once for each such owner that matches.
     */
    private List<VODMovie> filtr(List<VODMovie> listStopmMarkerMovies) {
        List<VODMovie> filtredList = new ArrayList<VODMovie>();
        for (VODMovie vm : listStopmMarkerMovies) {
            for (Owner o : mOwnersList) {
                // The mask tests one bit of the owner's flag; owners that have it set exclude
                // their movies.
                if ((o.getFlag() & 4L) == 0L && (o.getId().equals(vm.getOwnerId()))) {
                    filtredList.add(vm);
                }
            }
        }
        return filtredList;
    }

    /**
     * Loads favourites with the false flag into slot 1; catchup bookmarks added afterwards can
     * only fill the space that is left.
     */
    private void getBookmarks() {
        final int load = mTvodLoad;
        CatchupAqDataAccess.getFavoritesDetails(getActivity(), new AQueryOnCompleteListener<VODMovie>() {

            @Override
            public void onCompleted(List<VODMovie> vodMovieslist) {
                if (load != mTvodLoad) return;
                OnDemandSectionElements elements = new OnDemandSectionElements();
                if (vodMovieslist.size() > 0) {
                    for (VODMovie vodMovie : vodMovieslist) {
                        elements.elemList.add(vodMovie);
                        // VOD sections hold one item more than the column count; with 4 columns at
                        // most 5 favourites are kept.
                        if (elements.elemList.size() == mNumberElemnts + 1)
                            break;
                    }
                }
                if (mListMovies.size() > 1) {
                    mListMovies.set(INDEX_FAV_VOD, elements);
                } else {
                    mListMovies.add(INDEX_FAV_VOD, elements);
                }

                getCatchupBookmarks();

            }


            @Override
            public void onCompleted(Object mFavoritesDetails) {

            }
        }, false);
    }

    /**
     * Loads favourites with the true flag and merges them into slot 1, after the favourites added
     * by getBookmarks.
     */
    private void getCatchupBookmarks() {
        final int load = mTvodLoad;
        CatchupAqDataAccess.getFavoritesDetails(getActivity(), new AQueryOnCompleteListener<VODMovie>() {

            @Override
            public void onCompleted(List<VODMovie> catchupBookmarks) {
                if (load != mTvodLoad) return;
                OnDemandSectionElements elements = new OnDemandSectionElements();
                if (catchupBookmarks.size() > 0) {
                    for (VODMovie vodMovie : catchupBookmarks) {
                        elements.elemList.add(vodMovie);
                        if (elements.elemList.size() == mNumberElemnts + 1)
                            break;
                    }
                }

                // getBookmarks always adds slot 1 within the same load, so this branch normally
                // tops up the existing group.
                if (mListMovies.size() > 1) {
                    OnDemandSectionElements tempList = mListMovies.get(1);
                    // Catchup items only fill the room left; with 4 columns, 3 favourites and 6
                    // bookmarks, 2 bookmarks are appended to reach 5.
                    if (tempList.elemList.size() < mNumberElemnts + 1) {
                        for (VODMovie vm : elements.elemList) {
                            tempList.elemList.add(vm);
                            if (tempList.elemList.size() == mNumberElemnts + 1) {
                                break;
                            }
                        }
                        mListMovies.set(INDEX_FAV_VOD, tempList);
                    }
                } else {
                    mListMovies.add(INDEX_FAV_VOD, elements);
                }

                getRentals();
            }


            @Override
            public void onCompleted(Object mFavoritesDetails) {

            }
        }, true);
    }

    /**
     * Last TVOD step: stores rentals that pass the owner filter, decides which stop markers may
     * show, fills slot 2 and notifies the adapter.
     */
    private void getRentals() {
        final int load = mTvodLoad;
        VodAqDataAccess.getRentals(getActivity(), new VodAQueryOnCompleteListener<VODMovie, String>() {
            @Override
            public void onCompleted(List<VODMovie> rentalMovieList) {
                if (load != mTvodLoad) return;
                OnDemandSectionElements elemOnDemandList = new OnDemandSectionElements();
                if (rentalMovieList.size() > 0) {

                    List<VODMovie> mRentalList = filtr(rentalMovieList);

                    if (!mRentalList.isEmpty()) {
                        for (VODMovie vodMovie : mRentalList) {
                            elemOnDemandList.elemList.add(vodMovie);
                            if (elemOnDemandList.elemList.size() == mNumberElemnts + 1)
                                break;
                        }
                        // Has to run before showOnlyStopmarkersWithCanWatch, because it flags
                        // rented stop-marker movies as watchable.
                        mVodStopMarkerMovies = checkStopmarkesForRentals(mVodStopMarkerMovies, mRentalList);
                    }
                }
                // Runs even when there are no rentals, so stop markers already flagged by their
                // own data still appear.
                showOnlyStopmarkersWithCanWatch();
                // A reload clears mListMovies, so it has 2 entries here and rentals are appended;
                // the set branch covers a list that already has 3.
                if (mListMovies.size() == 3) {
                    mListMovies.set(INDEX_RENTALS, elemOnDemandList);
                } else {
                    mListMovies.add(INDEX_RENTALS, elemOnDemandList);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompleted(List<VODMovie> rentals, List<String> mRrentalList) {

            }

            @Override
            public void onCompleted(Object mRentals) {

            }
        });
    }

    /**
     * Fills slot 0 with watchable stop markers, keeping their newest-first order, up to the column
     * count plus one; if there are no stop markers the placeholder stays empty.
     */
    private void showOnlyStopmarkersWithCanWatch() {
        if (!mVodStopMarkerMovies.isEmpty()) {
            OnDemandSectionElements tempList = new OnDemandSectionElements();
            for (VODMovie vm : mVodStopMarkerMovies) {
                if (vm.canWatch()) {
                    tempList.elemList.add(vm);
                }
                if (tempList.elemList.size() == mNumberElemnts + 1)
                    break;
            }
            if (mListMovies.size() > 0) {
                mListMovies.set(INDEX_STOPMARKERS, tempList);
            } else {
                mListMovies.add(INDEX_STOPMARKERS, tempList);
            }
        }
    }

    /**
     * Changes the stop-marker objects in place: each one whose id appears among the rentals gets
     * canWatch set to true, and the same list is returned.
     */
    private ArrayList<VODMovie> checkStopmarkesForRentals(ArrayList<VODMovie> sMarkers, List<VODMovie> rentalslist) {
        if (!sMarkers.isEmpty()) {
            for (int i = 0; i < sMarkers.size(); i++) {
                VODMovie temp = sMarkers.get(i);
                for (VODMovie tvod : rentalslist) {
                    if (temp.getId().equals(tvod.getId())) {
                        temp.setCanWatch(true);
                        sMarkers.set(i, temp);
                    }
                }
            }
        }
        return sMarkers;
    }

    /**
     * Sorts in place, newest stop-marker date first.
     */
    private void sortVodV5(List<VODMovie> mVodContent) {
        Collections.sort(mVodContent, new Comparator<VODMovie>() {
            @Override
            public int compare(VODMovie lhs, VODMovie rhs) {
                // Returns 1 when lhs is older, which moves it after rhs; for example, dates 100
                // and 200 come out ordered as 200, 100.
                return ((lhs.getmStopMarkerDate() < rhs.getmStopMarkerDate()) ? 1 : (lhs.getmStopMarkerDate().longValue() == rhs.getmStopMarkerDate().longValue()) ? 0 : -1);
            }
        });
    }

    /**
     * Starts the TV chain: loads reminders, keeps the first ones up to the column count and turns
     * them into programs.
     */
    private void dowloadEPGContent() {
        EpgAqDataAccess.getReminders(getActivity(), new AQueryOnCompleteListener<Reminder>() {

            @Override
            public void onCompleted(List<Reminder> reminderList) {
                List<Reminder> mList = new ArrayList<Reminder>();
                // With no reminders, an empty slot 0 is shown at once and the chain skips
                // getPrograms and goes straight to the channel list.
                if (reminderList != null && reminderList.size() != 0) {
                    for (Reminder r : reminderList) {
                        mList.add(r);
                        if (mList.size() == mNumberElemnts)
                            break;
                    }
                    getPrograms(mList);
                } else {
                    TvSectionElements elements = new TvSectionElements();
                    elements.elemList.addAll(new ArrayList<Program>());
                    if (mListPrograms.size() > 0) {
                        mListPrograms.set(INDEX_REMINDERS, elements);
                    } else {
                        mListPrograms.add(INDEX_REMINDERS, elements);
                    }
                    mAdapter.notifyDataSetChanged();

                    getChannelsList();
                }
            }

            @Override
            public void onCompleted(Object list) {

            }
        });
    }

    private void downloadContent() {
        downloadContent(MODE);
    }

    /**
     * Works on the given mode without changing MODE, so a cell can reload one mode through
     * UpdateData.
     */
    private void downloadContent(Mode mode) {
        mMainChannelList.clear();
        mListPrograms.clear();
        mListMovies.clear();
        // Incrementing the counter makes pending TVOD callbacks from the previous load drop their
        // results.
        mTvodLoad++;

        switch (mode) {
            case TV:
                dowloadEPGContent();
                break;
            case TVOD:
                downloadTVODContent();
                break;
            default:
                break;
        }
    }

    /**
     * Passed to the adapter so that a cell can trigger a reload of a mode's content.
     */
    public interface UpdateData {
        void updateData(Mode mode);
    }

    /**
     * Each mode lists its sections in display order, which matches the slot indexes used for that
     * mode's section list.
     */
    public enum Mode {
        TV(0, new Section[]{Section.TV_REMINDERS, Section.TV_FAVES}),
        TVOD(1, new Section[]{Section.TVOD_CONTINUE, Section.TVOD_FAVES, Section.TVOD_RENTALS}),
        /**
         * The index field is not what fromOrdinal uses; UNDEFINED has ordinal 2 but index 99.
         */
        UNDEFINED(99, new Section[]{});

        private final int index;
        private final Section[] sections;

        Mode(int index, Section[] sections) {
            this.index = index;
            this.sections = sections;
        }

        public enum Section {
            TV_REMINDERS(R.string.settings_reminders),
            TV_FAVES(R.string.my_account_section_favorite),
            TVOD_CONTINUE(R.string.my_account_section_continue_watching),
            TVOD_FAVES(R.string.favorites),
            TVOD_RENTALS(R.string.settings_rentals);

            private final int titleResId;

            Section(int titleResId) {
                this.titleResId = titleResId;
            }

            public int titleResId() {
                return titleResId;
            }
        }

        public int index() {
            return index;
        }

        public Section[] sections() {
            return sections;
        }

        /**
         * Resolves the section titles in display order; UNDEFINED gives an empty array.
         */
        public String[] titles(Resources r) {
            String[] ret = new String[sections.length];
            for(int i = 0; i < sections.length; i++) {
                ret[i] = r.getString(sections[i].titleResId());
            }
            return ret;
        }

        /**
         * Looks up by declaration order, not by index(); a number outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Mode fromOrdinal(int n) {
            return Mode.values()[n];
        }
    }
}
