/*
 * Base for phone screens that show a spinner of filter values above a list of catch-up programs. A
 * subclass must set mSpinnerModel and mSpinnerAdapter before calling super.onCreateView, because
 * the spinner adapter is attached there. The subclass then fills the spinner in initSpiner, builds
 * the loader from the spinner's selected item in onCreateLoader, and handles spinner changes and
 * list taps through its own onSpinnerItemSelected and onItemSelected. A value passed to
 * setSelectedObjectName before the view is built is selected in the spinner once it has been
 * filled.
 */
package tv.norvator.app.fragments.smartphone;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.util.List;

import tr.ixvoza.app.R;

import tv.norvator.app.adapters.CatchupSeriesProgramsListAdapter;

public abstract class AbstractCatchupProgramsListFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected CatchupSeriesProgramsListAdapter mProgramAdapter;

    protected ArrayAdapter mSpinnerAdapter;

    protected List mSpinnerModel;

    protected IcsSpinner mSpinner;

    protected ListView mProgramsList;
    /**
     * This holds the value to preselect and keeps it for later view creations, because nothing
     * clears it.
     */
    private Object mSelectedObject = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catchup_programs_list_fragment_s, container, false);
        mSpinner = (IcsSpinner) view.findViewById(R.id.spinner);
        // mSpinnerAdapter has to be assigned by the subclass before this point.
        mSpinner.setAdapter(mSpinnerAdapter);

        mProgramsList = (ListView) view.findViewById(R.id.listPrograms);
        // This is the default program adapter; a subclass may replace it after this method
        // returns.
        mProgramAdapter = new CatchupSeriesProgramsListAdapter(getSherlockActivity(), null, true);
        mProgramsList.setAdapter(mProgramAdapter);
        mSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
                onSpinnerItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {
                // do nothing
            }
        });

        mProgramsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(view, position);
            }
        });

        // The spinner is filled before preselection, so the search for the saved value runs over
        // the real items.
        initSpiner();

        // Matching uses equals, so the saved value must have the same type as the spinner items;
        // for example, a String will never match Long day items.
        if (mSelectedObject != null) {
            int indexToSelect = convertObjectNameToPosition(mSelectedObject);
            if (indexToSelect >= 0) {
                mSpinner.setSelection(indexToSelect);
            }
        }

        // The loader starts only after the spinner has been filled and preselected, because the
        // subclasses' onCreateLoader reads the spinner's selected item.
        getSherlockActivity().getSupportLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //do nothing
    }

    public void setSelectedObjectName(Object objectName) {
        mSelectedObject = objectName;
    }

    /**
     * This is a linear scan where the first equal item wins; it returns -1 when the value is
     * missing or the spinner is empty, and then nothing is preselected.
     */
    private int convertObjectNameToPosition(Object objectName) {
        int i;
        for (i = 0; i < mSpinner.getCount(); i++) {
            if (mSpinner.getItemAtPosition(i).equals(objectName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Implementations add items to mSpinnerModel and then notify mSpinnerAdapter.
     */
    protected abstract void initSpiner();

    @Override
    public abstract Loader<Cursor> onCreateLoader(int id, Bundle args);

    protected abstract void onSpinnerItemSelected(IcsAdapterView<?> parent, View view, int position, long id);

    protected abstract void onItemSelected(View view, int position);

}
