/*
 * Tracks AsyncTask subclasses started through one manager so they can be cancelled together.
 * execute records each task and starts it unless the manager is disposed; dispose marks the
 * manager disposed, cancels every recorded task and empties the list, and init clears that mark so
 * the manager can be used again. Each SafeAsyncTask wraps the AsyncTask callbacks in final methods
 * that log and call overridable onSafe hooks, rethrowing runtime exceptions until the task is
 * disposed, after which they are only logged.
 */
package app.norvator.tv.online.ds.misc;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of AsyncTask, with protection for life-cycle handling.
 */
public class SafeAsyncTaskManager {

    /**
     * Only the list's initial capacity, not a limit on the number of tasks.
     */
    protected static final int CAPACITY = 64;
    protected volatile boolean mIsDisposed = false;
    /**
     * Finished tasks stay in this list; only dispose empties it.
     */
    protected volatile List<SafeAsyncTask<?, ?, ?>> mListTask = new ArrayList<SafeAsyncTask<?, ?, ?>>(CAPACITY);
    protected volatile Class<?> mParentClass;

    public SafeAsyncTaskManager(Class<?> parentClass) {
        mParentClass = parentClass;
    }

    @SuppressWarnings("unchecked")
    public <Params> void execute(SafeAsyncTask<Params, ?, ?> task, Params... params) {
        if (mIsDisposed) {
            Log.i(getParentName() + " -> " + getMyName(), "ignored execute");
        } else {
            mListTask.add(task);
            task.execute(params);
        }
    }

    /**
     * Needed after dispose before execute will start tasks again.
     */
    public void init() {
        mIsDisposed = false;
        Log.i(getParentName() + " -> " + getMyName(), "init");
    }

    public void dispose(boolean mayInterruptIfRunning) {
        // The flag is set before cancelling, so an execute arriving during disposal is ignored
        // rather than added to a list being cleared.
        mIsDisposed = true;
        for (SafeAsyncTask<?, ?, ?> t : mListTask) {
            t.dispose(mayInterruptIfRunning);
        }
        mListTask.clear();
        Log.i(getParentName() + " -> " + getMyName(), "disposed");
    }

    protected String getParentName() {
        String s = mParentClass.getSimpleName();
        // Anonymous classes have an empty simple name, so a fixed label keeps the log tag
        // readable.
        if (s.isEmpty()) {
            s = "anonymous class";
        }
        return s;
    }

    protected String getMyName() {
        String s = getClass().getSimpleName();
        if (s.isEmpty()) {
            s = "anonymous class";
        }
        // The hex hash code tells apart instances of the same class in the log.
        return s + "@" + Integer.toHexString(hashCode());
    }

    /**
     * Subclasses implement doSafeInBackground and may override the onSafe hooks; the AsyncTask
     * callbacks are final, so every hook runs inside the logging and exception handling below.
     */
    public static abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        protected volatile Class<?> mParentClass;

        protected volatile boolean mIsIgnoreThrows;

        public SafeAsyncTask(Class<?> parentClass) {
            mParentClass = parentClass;
        }

        @Override
        protected final void onPreExecute() {
            try {
                Log.i(getParentName() + " -> " + getMyName(), "onSafePreExecute");
                onSafePreExecute();
            } catch (RuntimeException e) {
                handleRuntimeException(e);
            }
        }

        protected void onSafePreExecute() {
        }

        @Override
        protected final Result doInBackground(Params... params) {
            // Stays null when the hook throws and the exception is ignored, so onSafePostExecute
            // can receive null.
            Result r = null;
            try {
                Log.i(getParentName() + " -> " + getMyName(), "doSafeInBackground");
                r = doSafeInBackground(params);
            } catch (RuntimeException e) {
                handleRuntimeException(e);
            }
            return r;
        }

        /**
         * Override this method to provide the core of this {@link AsyncTask} class to be executed in a Background Thread.
         *
         * @param params parameters of the task.
         * @return the result of the task.
         */
        protected abstract Result doSafeInBackground(Params... params);

        @Override
        protected final void onPostExecute(Result result) {
            try {
                Log.i(getParentName() + " -> " + getMyName(), "onSafePostExecute");
                onSafePostExecute(result);
            } catch (RuntimeException e) {
                handleRuntimeException(e);
            }
        }

        protected void onSafePostExecute(Result result) {
        }

        @Override
        protected final void onProgressUpdate(Progress... values) {
            try {
                Log.i(getParentName() + " -> " + getMyName(), "onSafeProgressUpdate");
                onSafeProgressUpdate(values);
            } catch (RuntimeException e) {
                handleRuntimeException(e);
            }
        }

        protected void onSafeProgressUpdate(Progress... values) {
        }

        protected void handleRuntimeException(RuntimeException e) {
            // Before dispose, the original exception is rethrown unchanged; after dispose, it is
            // logged with its stack trace and swallowed.
            if (!mIsIgnoreThrows) {
                Log.w(getParentName() + " -> " + getMyName(), "Rethrow RuntimeException");
                throw e;
            } else {
                Log.w(getParentName() + " -> " + getMyName(), "Ignored RuntimeException");
                Log.w(getParentName() + " -> " + getMyName(), e);
            }
        }

        /**
         * Disposes this {@link AsyncTask}.
         *
         * @param mayInterruptIfRunning denotes whether this task should attempt to stop itself during execution.
         * @return {@code true} if the task was cancelled before it completed, {@code false} otherwise.
         */
        public boolean dispose(boolean mayInterruptIfRunning) {
            // Set before cancel so a runtime exception from background work still running after
            // cancellation is logged, not thrown; AsyncTask calls onCancelled instead of
            // onPostExecute once a task is cancelled.
            mIsIgnoreThrows = true;
            return super.cancel(mayInterruptIfRunning);
        }

        protected String getParentName() {
            String s = mParentClass.getSimpleName();
            if (s.isEmpty()) {
                s = "anonymous class";
            }
            return s;
        }

        protected String getMyName() {
            String s = getClass().getSimpleName();
            if (s.isEmpty()) {
                s = "anonymous class";
            }
            return s + "@" + Integer.toHexString(hashCode());
        }
    }
}
