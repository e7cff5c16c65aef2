/*
 * Base activity that owns a SafeAsyncTaskManager keyed by the concrete subclass, creating it once
 * and calling init on every create. The manager is disposed in finish() and, for destruction
 * without finishing, in onDestroy.
 */
package app.norvator.tv.online.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import app.norvator.tv.online.ds.misc.SafeAsyncTaskManager;

public class SafeFragmentActivity extends AppCompatActivity {

    protected SafeAsyncTaskManager mTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTaskManager == null) {
            mTaskManager = new SafeAsyncTaskManager(getClass());
        }
        mTaskManager.init();
    }


    @Override
    public void finish() {
        mTaskManager.dispose(true);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // When finish() ran, the manager was already disposed there, so this disposes it only when
        // the activity is destroyed without finishing.
        if (!isFinishing() && mTaskManager != null) {
            mTaskManager.dispose(true);
        }
        super.onDestroy();
    }
}
