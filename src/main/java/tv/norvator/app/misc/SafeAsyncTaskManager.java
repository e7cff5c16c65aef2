/*
 * Runs AsyncTask subclasses whose lifecycle callbacks are wrapped so a RuntimeException is logged
 * and then either rethrown or swallowed. The manager keeps every task it starts; disposing it
 * marks each task to swallow exceptions, cancels it and drops it from the list. Until a task is
 * disposed its exceptions are rethrown as usual. Log tags are prefixed with the owner class's
 * simple name.
 */
package tv.norvator.app.misc;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link AsyncTask} wrapper that prevents crash in application
 * because of cancelled {@link AsyncTask}.
 */
public class SafeAsyncTaskManager<Params> {

	public static abstract class SafeAsyncTask<Params, Progress, Result> extends
			AsyncTask<Params, Progress, Result> {

		/**
		 * Set only by dispose; while it is false every caught RuntimeException is rethrown, so the
		 * wrapper changes nothing until then.
		 */
		protected volatile boolean mIsIgnoreThrows;
		protected volatile Class mParentClass;

		@Override
		protected final void onPreExecute() {
			try {
				Log.i(getParentName() + " -> SafeAsyncTask", "onPreExecute");

				onSafePreExecute();
			} catch (RuntimeException re) {
				handleRuntimeException(re);
			}
		}

		@Override
		protected final Result doInBackground(Params... params) {
			Result r = null;

			try {
				Log.i(getParentName() + " -> SafeAsyncTask", "doInBackground");

				r = doSafeInBackground(params);
			} catch (RuntimeException re) {
				handleRuntimeException(re);
			}

			// Stays null when the background exception was swallowed.
			return r;
		}

		@Override
		protected final void onPostExecute(Result result) {
			try {
				Log.i(getParentName() + " -> SafeAsyncTask", "onPostExecute");

				onSafePostExecute(result);
			} catch (RuntimeException re) {
				handleRuntimeException(re);
			}
		}

		@Override
		protected final void onProgressUpdate(Progress... values) {
			try {
				Log.i(getParentName() + " -> SafeAsyncTask", "onProgressUpdate");

				onSafeProgressUpdate(values);
			} catch (RuntimeException re) {
				handleRuntimeException(re);
			}
		}

		/**
		 * See {@link AsyncTask#onPreExecute()}.
		 */
		protected abstract void onSafePreExecute();

		/**
		 * See {@link AsyncTask#doInBackground(Object[])}.
		 */
		protected abstract Result doSafeInBackground(Params... params);

		/**
		 * See {@link AsyncTask#onProgressUpdate(Object[])}.
		 */
		protected abstract void onSafeProgressUpdate(Progress... values);

		/**
		 * See {@link AsyncTask#onPostExecute(Object)}.
		 */
		protected abstract void onSafePostExecute(Result result);
		
		public SafeAsyncTask(Class parentClass) {
			mParentClass = parentClass;
		}

		protected void handleRuntimeException(RuntimeException re) {
			if (mIsIgnoreThrows) {
				Log.w(getParentName() + " -> " + "handleRuntimeException", "Ignored RuntimeException");
				Log.w(getParentName() + " -> " + "handleRuntimeException", re);
			} else {
				Log.w(getParentName() + " -> " + "handleRuntimeException", "Rethrow RuntimeException");
				throw re;
			}
		}
		
		public boolean dispose(boolean mayInterruptIfRunning) {
			// The flag is set before cancel so that an exception raised by the interrupt, or by
			// code still running, is swallowed rather than rethrown.
			mIsIgnoreThrows = true;
			return cancel(mayInterruptIfRunning);
		}
		protected String getParentName() {
			String name = mParentClass.getSimpleName();
			// Anonymous classes have an empty simple name, so a fixed label keeps log tags
			// readable.
			if(name.isEmpty()) {
				name = "anonymous class";
			}
			return name;
		}
	}

	protected static final int CAPACITY = 64;

	protected volatile List<SafeAsyncTask<Params, ? extends Object, ? extends Object>> mListTask;
	protected volatile Class mParentClass;

	public SafeAsyncTaskManager(Class parentClass) {
		mListTask = new ArrayList<SafeAsyncTask<Params, ? extends Object, ? extends Object>>(CAPACITY);
		mParentClass = parentClass;
	}
	
	public void execute(SafeAsyncTask<Params, ? extends Object, ? extends Object> task, Params... params) {
		// The task is registered before it starts, so a later dispose on the manager reaches it.
		mListTask.add(task);
		task.execute(params);		
	}
		
	public void dispose(boolean mayInterruptIfRunning) {
		for (SafeAsyncTask<Params, ? extends Object, ? extends Object> t : mListTask) {
			t.dispose(mayInterruptIfRunning);
		}
		// Cleared so disposed tasks are no longer held; the same manager can then start new tasks.
		mListTask.clear();
		Log.i(getParentName() + " -> " + getClass().getSimpleName(), "disposed");
	}

	protected String getParentName() {
		String name = mParentClass.getSimpleName();
		if(name.isEmpty()) {
			name = "anonymous class";
		}
		return name;
	}
}
