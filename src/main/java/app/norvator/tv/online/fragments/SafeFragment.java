/*
 * Gives plain fragments a SafeAsyncTaskManager built with the runtime subclass, initialised in
 * onCreate and disposed with true in onDetach.
 */
package app.norvator.tv.online.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import app.norvator.tv.online.ds.misc.SafeAsyncTaskManager;

public class SafeFragment extends Fragment {
    protected SafeAsyncTaskManager mTaskManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTaskManager == null) {
            mTaskManager = new SafeAsyncTaskManager(getClass());
        }
        mTaskManager.init();
    }

    @Override
    public void onDetach() {
        // This relies on onCreate having already set mTaskManager, and it runs before
        // super.onDetach.
        mTaskManager.dispose(true);
        super.onDetach();
    }
}
