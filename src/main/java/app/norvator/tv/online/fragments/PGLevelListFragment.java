/*
 * Shows parental-control levels 1 to 18 as a checkable list plus an on/off toggle row, and keeps
 * both in step with the level held by ParentalControlManager. onCreate asks the manager for the
 * default level and for the user's level. Their callbacks feed updateList, which stores mLevel,
 * shows or hides the list and marks the matching row. Every user action, on the toggle row, its
 * checkbox or a list row, goes through setNewPGLevel. On success it saves the level to preferences
 * and re-runs updateList; on failure it redraws the previous state, and level 0 means control is
 * off.
 */
package app.norvator.tv.online.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.parentalcontrol.ParentalControlManager;

import java.util.ArrayList;
import java.util.List;

public class PGLevelListFragment extends Fragment {

    private View mRootView;
    private ListView mListView;

    private TextView mTextDisable;
    /**
     * Current level: -1 until the manager reports one, 0 when control is off, otherwise the chosen
     * level; most branches below test only its sign.
     */
    private int mLevel= -1;
    /**
     * Level restored when control is turned back on; 0 means the manager gave no default, and then
     * level 1 is sent instead.
     */
    private int mDefaultLevel = 0;
    private CheckBox mDisableCheck;
    private PGArrayAdapter arrayAdapter;
    private ArrayList<PGLevel> array;
    private LinearLayout mRLDisablePG;
    private TextView mTextDescription;


    @Override
    public void onCreate(Bundle savedInstanceState) {

            getDefaultPGLevel();
            checkUserPGLevel();
            array = new ArrayList<PGLevel>();
            PGLevel item;

            // Rows for levels 1 through 18; updateList marks the row equal to mLevel, so a level
            // outside this range leaves every row unchecked.
            for(int i=1;i<19;i++ ){
                item = new PGLevel(i,false);
                array.add(item);
            }

            // The adapter keeps this same list instance, so updateList only flips the selected
            // flags and calls notifyDataSetChanged.
            arrayAdapter = new PGArrayAdapter(getActivity(), array);
            super.onCreate(savedInstanceState);
    }

    private void getDefaultPGLevel() {
        ParentalControlManager.getInstance().getDefaultPGLevel(getActivity(), new ParentalControlManager.PGCallback() {

            @Override
            public void successfully(boolean isSet) {
            }

            @Override
            public void returnPGlevel(int mDefaultLevel) {
                PGLevelListFragment.this.mDefaultLevel = mDefaultLevel;
                // Runs only while the user's own level is still negative, and redraws with that
                // negative mLevel rather than the default, which shows the list with no row
                // checked.
                if (mLevel < 0) {

                    updateList(new PGLevel(mLevel, true));
                }
            }
        });
    }

    private void checkUserPGLevel() {

        ParentalControlManager.getInstance().getPGlevel(getActivity(), new ParentalControlManager.PGCallback() {

            @Override
            public void successfully(boolean isSet) {
            }

            @Override
            public void returnPGlevel(int Level) {

                // updateList already stores Level in mLevel, so the assignment after it writes the
                // same value again.
                updateList(new PGLevel(Level, true));
                PGLevelListFragment.this.mLevel = Level;
            }
        });
    }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            mRootView = inflater.inflate(R.layout.fragment_pglevel_list, container, false);
         return mRootView;
        }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mListView = (ListView) mRootView.findViewById(R.id.PGlistview);
        mListView.setBackgroundColor(getResources().getColor(R.color.background_material_light));
        mListView.setDivider(new ColorDrawable(0xffcccccc));
        mListView.setDividerHeight(1);
        mListView.setAdapter(arrayAdapter);


        mTextDisable = (TextView) mRootView.findViewById(R.id.disable_level_tv);
        mTextDescription = (TextView) mRootView.findViewById(R.id.disable_description_tv);
        mTextDisable.setText(R.string.enable_pg);
        mTextDescription.setText(R.string.enable_pg_description);
        mDisableCheck  = (CheckBox) mRootView.findViewById(R.id.checkBoxDisablePG);

        // A level of 0 or the initial -1 starts with the list hidden and the toggle unchecked; a
        // positive level shows the list and checks the toggle.
        if(mLevel<=0) {
            setVisibiltyListPG(false);
        }
        else setVisibiltyListPG(true);

        mRLDisablePG = (LinearLayout) mRootView.findViewById(R.id.rl_disablePG);

        // Tapping the row does not flip the checkbox, so the box still shows the current state:
        // checked sends 0 to turn control off, and unchecked turns it on with the default or 1.
        // The box changes only later, through updateList, once the manager answers.
        View.OnClickListener disablePGClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if(mDisableCheck.isChecked()){

                    setNewPGLevel(new PGLevel(0,true));
                }
                else {
                    if(mDefaultLevel != 0){//è presente un livello di default
                        setNewPGLevel(new PGLevel(mDefaultLevel,true));
                    }
                    else {//il default level non è stato settato, il livello settato è impostato a 1
                        setNewPGLevel(new PGLevel(1,true));
                    }

                }
            }
        };

        mRLDisablePG.setOnClickListener(disablePGClickListener);

        mDisableCheck.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                // Android has already flipped the box before this runs. Resetting it from mLevel
                // makes the branch below follow the stored level, not the tap: with mLevel 7 the
                // box is reset to checked and 0 is sent.
                if(mLevel>0){

                      mDisableCheck.setChecked(true);
                }
                else mDisableCheck.setChecked(false);



                if(cb.isChecked()){

                    setNewPGLevel(new PGLevel(0,true));
                }
                else {
                    if(mDefaultLevel != 0){ //è presente un livello di default
                        setNewPGLevel(new PGLevel(mDefaultLevel,true));
                    }
                    else {//il default level non è stato settato, il livello settato è impostato a 1
                        setNewPGLevel(new PGLevel(1,true));
                    }

                }

            }
        });


    }

    /**
     * The toggle's checked state always mirrors list visibility; INVISIBLE keeps the list's space
     * in the layout.
     */
    private void setVisibiltyListPG(boolean active) {

        mDisableCheck.setChecked(active);
        if(active){

            mListView.setVisibility(View.VISIBLE);

        }
        else{

            mListView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
        public void onAttach(Activity activity) {
             super.onAttach(activity);
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }


    private void updateList(PGLevel item) {
        mLevel = item.getLevel();

        // A negative level shows the list, but no row in 1 to 18 matches it, so the loop below
        // clears every row.
        if(item.getLevel()<0){    //PG not set

            setVisibiltyListPG(true);
        }
        else if(item.getLevel()==0) { //disable
            // Returning early leaves the rows' selected flags and the adapter untouched while the
            // list is hidden.
            setVisibiltyListPG(false);
            return;
        }
        else if(item.getLevel()==666) {

           // For the value 666 the list is hidden and the toggle locked; no row carries 666, so
           // the loop below clears every row.
           setDisableListPG();
        }
        else setVisibiltyListPG(true);

        for(PGLevel level : array){
            if(level.getLevel()==mLevel){
                level.setSelected(true);
            }
           else{
                level.setSelected(false);
            }
        }
        arrayAdapter.notifyDataSetChanged();
    }

    private void setDisableListPG() {

        setVisibiltyListPG(false);
        // The row and its checkbox become unclickable and the row is dimmed to half opacity;
        // nothing in this class makes them clickable again.
        mRLDisablePG.setClickable(false);
        mRLDisablePG.setAlpha(0.5f);
        mDisableCheck.setClickable(false);
    }



    private void setNewPGLevel(final PGLevel item) {

        ParentalControlManager.getInstance().setPGlevel(getActivity(), item.getLevel(), new ParentalControlManager.PGCallback() {

            @Override
            public void successfully(boolean isSet) {
                // Only a level the manager confirmed is written to preferences and shown.
                if(isSet) {

                    ParentalControlManager.getInstance().savePGlevelInPref(getActivity(), item.getLevel());
                    updateList(new PGLevel(item.getLevel(), true));
                }
                else {
                    // On failure the last positive level is redrawn; if control was off or
                    // unknown, the list is hidden and the toggle unchecked.
                    if(mLevel>0) {
                        updateList(new PGLevel(mLevel, true));
                    }else{
                        setVisibiltyListPG(false);
                    }
                }

            }

            @Override
            public void returnPGlevel(int Level) {

            }
        });

    }

    /**
     * Adapter over the shared level list; each row shows the level number and a checkbox that
     * reflects the row's selected flag.
     */
    private class PGArrayAdapter extends BaseAdapter {

        private final Context mCtx;
        private final List<PGLevel> mModel;


        public PGArrayAdapter(Context ctx, List<PGLevel> model) {
            super();
            this.mCtx = ctx;
            this.mModel = model;

        }


        @Override
        public int getCount() {
            return mModel.size();
        }

        @Override
        public Object getItem(int i) {
            return mModel.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions; the backing list is filled once in onCreate and its order never
            // changes.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v;
            //make code cleaner with object cached and not always finding view by id
            if (convertView == null) {
                v = View.inflate(mCtx, R.layout.pg_list_item, null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.mLevel = (TextView) v.findViewById(R.id.level_tv);
                viewHolder.mCheckBox = (CheckBox)v.findViewById(R.id.checkBoxPG);
                v.setTag(viewHolder);
                // The checkbox tag carries the row's PGLevel; its click listener is set once and
                // reads the tag on every click, so a recycled view acts on the level it currently
                // shows.
                viewHolder.mCheckBox.setTag(mModel.get(position));
                viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PGLevel item =  (PGLevel) viewHolder.mCheckBox.getTag();
                        setNewPGLevel(item);
                    }
                });
            } else {
                v = convertView;
                final ViewHolder holder = (ViewHolder) v.getTag();
                // Retagging a recycled view points its existing listeners at the level for the new
                // position.
                holder.mCheckBox.setTag(mModel.get(position));

            }

            final ViewHolder holder = (ViewHolder) v.getTag();

             // The whole row sends the same request as its checkbox; this listener is set again on
             // every bind but also reads the level from the tag.
             v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ViewHolder mHolder = (ViewHolder) v.getTag();
                    PGLevel item =  (PGLevel) mHolder.mCheckBox.getTag();
                    setNewPGLevel(item);
                }
            });



            // A tap flips the checkbox at once, but after the manager answers,
            // notifyDataSetChanged rebinds the row and this resets the box from the model's
            // selected flag.
            updateView(holder, position);

            return v;
        }

        private void updateView(final ViewHolder holder, final int position) {


            PGLevel item = mModel.get(position);
            holder.mLevel.setText(String.valueOf(item.getLevel()));
            holder.mCheckBox.setChecked(item.isSelected());
        }

        private class ViewHolder {

            private TextView mLevel;
            private CheckBox mCheckBox;

        }
    }

/**
 * Pairs a level number with whether its row is checked; setNewPGLevel reads only the number.
 */
private class PGLevel {

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean selected;

    public PGLevel(int level, boolean selected){

        this.setLevel(level);
        this.setSelected(selected);
    }

}

}
