/*
 * Shows a logon dialog that signs the user in through LogonManager, lets the user free a device
 * slot when the account has too many paired devices, and then opens the next screen. Each piece of
 * background work runs as a SafeAsyncTask held by mTaskManager, and this fragment is passed to
 * LogonManager as the LogonCallback whose onLoginResult and onPairingResult receive the outcome
 * and switch to the UI thread before touching views. On success, proceedAfterLogon refreshes local
 * data, starts DataDownloaderService and routes to a tablet or smartphone screen before finishing
 * the host activity. On failure the form is shown again, and the stored pairing mode is either
 * reset to 3 or put back to the value saved when the attempt began, depending on mAutoLogon.
 */
package tv.norvator.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.ProgramDetailsActivity;
import tv.norvator.app.activities.smartphone.SettingsActivity;
import tv.norvator.app.activities.smartphone.WatchTvActivity;
import tv.norvator.app.activities.tablet.HomeActivity;
import tv.norvator.app.activities.tablet.TvGuideActivity;
import tv.norvator.app.activities.tablet.WebPageActivity;
import tv.norvator.app.adapters.LoggedDeviceListAdapter;
import tv.norvator.app.exceptions.BadCodeException;
import tv.norvator.app.exceptions.LoginFailedException;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.exceptions.TooManyDevicesException;
import app.norvator.tv.online.listeners.LogonDialogListener;
import tv.norvator.app.misc.SafeAsyncTaskManager;
import tv.norvator.app.misc.SafeAsyncTaskManager.SafeAsyncTask;
import tv.norvator.app.misc.SharedPreferencesHelper;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.models.LoggedDevice;
import app.norvator.tv.online.ds.network.LogonCallback;
import tv.norvator.app.networking.LogonManager;
import tv.norvator.app.services.DataDownloaderService;

public class LogonFragment extends SherlockDialogFragment implements LogonCallback {

    /**
     * When true, touching outside the dialog does not cancel it, and onLoginFailException resets
     * the pairing mode to 3 instead of putting back the mode saved at the start of the attempt.
     */
    private boolean mAutoLogon = true;
    /**
     * Allows proceedAfterLogon to postpone navigation, but only when the delay it computes from
     * SPLASH_DELAY is positive.
     */
    private boolean mEnableDelay = false;
    /**
     * Set in onStart and cleared in onStop; goToChannel starts no screen while it is false,
     * although changeActivity still finishes the host activity.
     */
    private boolean mContinueLogon = true;

    private View mMainLayout;
    private View mDevicesListLayout;
    private ListView mDevicesList;
    private LoggedDeviceListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; parseResponse refills it in place, so the adapter must be
     * notified after each refill.
     */
    private LinkedList<LoggedDevice> mLoggedDeviceModel;
    private EditText mLogin;
    private EditText mPass;
    private Button mLoginBtn;
    private TextView mMsg;
    /**
     * Secret read from the too-many-devices response and sent with the unpairing request.
     */
    private String mSecret;
    private Button mCreateAccountBtn;
    private TextView mForgotPwd;

    /**
     * mErrorMsg and error are only read by the switch in proceedAfterLogon, where mErrorMsg is
     * handed to the device list as its JSON.
     */
    private String mErrorMsg;
    private int error;

    /**
     * Pairing mode read at the start of each logon and written back by the failure paths when
     * logon is manual.
     */
    private int mLastPairedDemoMode;

    /**
     * Target splash time in milliseconds; proceedAfterLogon subtracts the elapsed logon time from
     * it.
     */
    private static final int SPLASH_DELAY = 0;
    /**
     * Held here and attached to the dialog in onResume.
     */
    private DialogInterface.OnCancelListener mCancelListener;
    /**
     * Created on the main thread in onCreate and used to post delayed navigation.
     */
    private Handler mHandler;
    /**
     * A null name means the default screen; a non-null name opens that channel's guide or details.
     */
    private String mGoToChannelName;
    private Long mChannelStartTime;
    public View mLoadingBar;
    /**
     * Runs every background task started by this fragment and is disposed in onDetach.
     */
    protected SafeAsyncTaskManager<Void> mTaskManager;
    /**
     * Set when the logon task starts; proceedAfterLogon measures the elapsed time from it.
     */
    private long mStartTime;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Dialog_NoBackground);
        // The null check keeps an existing manager if onCreate runs again on the same instance.
        if (mTaskManager == null) {
            mTaskManager = new SafeAsyncTaskManager<Void>(getClass());
        }

        mHandler = new Handler();
        // setDefaultExecutor is hidden from the public API, so it is reached by reflection; on API
        // levels above 13 it makes plain AsyncTask execution use the thread pool, so logon,
        // unpairing and other tasks can run side by side. Any reflection failure is only logged,
        // and the default executor stays in place.
        if (Build.VERSION.SDK_INT > 13) {

            Method m;
            try {
                m = AsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
                m.invoke(AsyncTask.class, AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onDetach() {
        // Disposes every task started through mTaskManager before the fragment loses its activity,
        // since their callbacks use getSherlockActivity and the views.
        mTaskManager.dispose(true);
        super.onDetach();

    }

    public void setProgramData(String goToChannelName, Long channelStartTime) { // By default after logging on,
                                                                                // goes to the main screen.
                                                                                // This data is for go to
                                                                                // custom cases.
        mGoToChannelName = goToChannelName;
        mChannelStartTime = channelStartTime;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog window resizes when the soft keyboard opens, so the fields and the button
        // stay reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.logon_layout, container);
        mMainLayout = view.findViewById(R.id.mainLayout);
        mDevicesListLayout = view.findViewById(R.id.devicesListLayout);
        mDevicesList = (ListView) view.findViewById(R.id.devicesList);
        mMsg = (TextView) view.findViewById(R.id.textMsg);
        mLogin = (EditText) view.findViewById(R.id.login);
        mPass = (EditText) view.findViewById(R.id.password);
        mLoginBtn = (Button) view.findViewById(R.id.login_btn);
        mLoadingBar = view.findViewById(R.id.loadingBar);
        // The loading bar starts hidden; showLoading(false) only changes the bar.
        showLoading(false);
        mForgotPwd = (TextView) view.findViewById(R.id.forgot_pwd_text);
        mCreateAccountBtn = (Button) view.findViewById(R.id.create_account_btn);

        // A fresh list is made each time the view is created, and parseResponse fills it later.
        mLoggedDeviceModel = new LinkedList<LoggedDevice>();
        mAdapter = new LoggedDeviceListAdapter(getSherlockActivity(), mLoggedDeviceModel);
        mDevicesList.setAdapter(mAdapter);

        mLoginBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                startLogin(mLogin.getText().toString(), mPass.getText().toString());
            }

        });

        mPass.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action of the password field submits; returning true consumes it,
                // and any other action falls back to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    startLogin(mLogin.getText().toString(), mPass.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        mDevicesList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
                // pos is used as an index into mLoggedDeviceModel, the same list that was given to
                // the adapter.
                LoggedDevice lg = mLoggedDeviceModel.get(pos);
                // Unpairing runs in the background; when it succeeds, onPairingResult continues
                // into a new logon.
                mTaskManager.execute(new UnparingAsyncTask(lg.getDeviceId(), getClass()), new Void[0]);

            }
        });

        mCreateAccountBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // Tablets and smartphones each have their own WebPageActivity.
                if (SystemHelper.isTablet(getSherlockActivity()) == true) {

                    intent = new Intent(getActivity(), WebPageActivity.class);
                } else {

                    intent = new Intent(getActivity(), tv.norvator.app.activities.smartphone.WebPageActivity.class);

                }
                intent.putExtra("webPageUrl", System.getProperty("tv.norvator.app.server", "https://account.example/") + "Members/Register");
                getActivity().startActivity(intent);

            }
        });

        mForgotPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (SystemHelper.isTablet(getSherlockActivity()) == true) {

                    intent = new Intent(getActivity(), WebPageActivity.class);
                } else {

                    intent = new Intent(getActivity(), tv.norvator.app.activities.smartphone.WebPageActivity.class);

                }
                // Same base-address rule as the register link, here building the new-password
                // page.
                intent.putExtra("webPageUrl", System.getProperty("tv.norvator.app.server", "https://account.example/") + "Members/GetNewPassword");
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside touches cancel the dialog only when auto logon is off.
        getDialog().setCanceledOnTouchOutside(!mAutoLogon);
        if (mCancelListener != null) {
            // Applied on every resume, so a listener set after the dialog first appears takes
            // effect the next time it resumes.
            getDialog().setOnCancelListener(mCancelListener);
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
        // Pairing mode 0 logs on automatically
        if (preferences.getInt("kPairingMode", 3) == 0) {
            startLogin(null, null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only hosts that implement LogonDialogListener are told the dialog closed.
        if (getSherlockActivity() instanceof LogonDialogListener == true) {
            final LogonDialogListener listener = (LogonDialogListener) getSherlockActivity();
            listener.onFinishedDialog();
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        mCancelListener = cancelListener;
    }

    public void setAutoLogon(boolean mode) {
        mAutoLogon = mode;
    }

    @Override
    public void onStart() {
        super.onStart();
        mContinueLogon = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        mContinueLogon = false;
    }

    private void changeActivity() {
        // Navigates first, then finishes the host activity in every case, including when
        // goToChannel started nothing.
        goToChannel(mGoToChannelName, mChannelStartTime);
        getSherlockActivity().finish();
    }

    private void goToChannel(String name, Long startTime) {

        // Picks one of four targets: a tablet with no channel goes to HomeActivity, a tablet with
        // a channel to TvGuideActivity, a smartphone with no channel to WatchTvActivity, and a
        // smartphone with a channel to ProgramDetailsActivity. startTime is added only when it is
        // non-null.
        if (mContinueLogon == true && SystemHelper.isTablet(getSherlockActivity()) == true) {
            if (name == null) {
                Intent intent = new Intent(getSherlockActivity(), HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
                // Back cannot return to the logon screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("showBanner", true);
                startActivity(intent);
                getSherlockActivity().finish();
            } else {
                Intent i = new Intent(getSherlockActivity(), TvGuideActivity.class);
                i.putExtra("channelName", name);
                if (startTime != null) {
                    i.putExtra("startTime", startTime);
                }
                startActivity(i);
            }
        } else if (mContinueLogon == true) { // smartphone
            if (name == null) {
                Intent intent = new Intent(getSherlockActivity(), WatchTvActivity.class);
                // CLEAR_TOP removes any activities above an existing WatchTvActivity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("showBanner", true);
                startActivity(intent);
                getSherlockActivity().finish();
            } else {
                Intent i = new Intent(getSherlockActivity(), ProgramDetailsActivity.class);
                i.putExtra("channelName", name);
                if (startTime != null) {
                    i.putExtra("startTime", startTime);
                }
                startActivity(i);
            }
        }
    }

    public void runGCMRegistration() {
    }

    public void setEnableDelay(boolean enabled) {
        mEnableDelay = enabled;
    }

    private void parseResponse(String response) {

        // Clearing first means a failed parse leaves only the devices read before the error; for
        // example, if the third device lacks "name", the list holds the first two.
        mLoggedDeviceModel.clear();

        JSONObject object;
        try {
            object = new JSONObject(response);
            // A missing secret throws before any device is read, which leaves the list empty.
            mSecret = object.getString("secret");
            JSONArray devices = object.getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                LoggedDevice ld = new LoggedDevice();
                ld.setDeviceId(device.getString("id"));
                ld.setName(device.getString("name"));
                ld.setType(device.getString("type"));
                mLoggedDeviceModel.add(ld);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showDeviceList(final String response) { // Show list for selecting which device to
                                                         // unregister
        mDevicesListLayout.setVisibility(View.VISIBLE);
        mLoadingBar.setVisibility(View.INVISIBLE);
        parseResponse(response);
        mAdapter.notifyDataSetChanged();
    }

    private void showLoading(boolean status) {
        // showLoading(true) also blocks the window and hides the device list, while false only
        // hides the bar, so callers that restore the form call blockWindow(false) themselves.
        if (status == true) {
            blockWindow(true);
            mDevicesListLayout.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPairingResult(final Exception e, final String result) { // notify of unparing and re-paring
        // When the fragment has no activity, the result is dropped without any change.
        final Activity ctx = getSherlockActivity();
        if (ctx != null) {
            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    // After a successful pairing a fresh logon runs in the background. The
                    // progress value it publishes decides between proceeding and resetting the
                    // pairing mode to 3, and the local database is cleared once the task ends.
                    if (result != null && result.equals("success") == true) {
                        mTaskManager.execute(new SafeAsyncTask<Void, String, Void>(getClass()) {

                            @Override
                            protected void onSafePreExecute() {

                            }

                            @Override
                            protected Void doSafeInBackground(Void... params) {
                                LogonManager.doLogin(ctx, LogonFragment.this);
                                return null;
                            }

                            @Override
                            protected void onSafeProgressUpdate(String... values) {
                                if ("success".equals(values[0])) {
                                    proceedAfterLogon(ctx);
                                } else {
                                    SharedPreferencesHelper.setPairMode(ctx, 3);
                                }
                            }

                            @Override
                            protected void onSafePostExecute(Void result) {
                                DataDownloaderService.clearDB(ctx);
                            }
                        }, new Void[0]);

                    } else if (e.getClass() == TooManyDevicesException.class) {
                        // Here result holds the server JSON with "secret" and "devices" that
                        // parseResponse reads.
                        showDeviceList(result);
                    } else if (e.getClass() == NetworkUnavailableException.class) {
                        mMsg.setTextColor(Color.RED);
                        mMsg.setText(getActivity().getString(R.string.network_no_connection_title));
                        setVisibleGuiElements(true);
                        showLoading(false);
                        blockWindow(false);
                    } else if (e.getClass() == BadCodeException.class) {
                        onNotLoggedInException();
                    }
                }
            });
        }
    }

    @Override
    public void onLoginResult(final Exception e, final String result) { // override for logon result
        final Activity ctx = getSherlockActivity();
        if (ctx != null) {
            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    if (result != null && result.equals("success") == true) proceedAfterLogon(ctx);
                    else if (e.getClass() == LoginFailedException.class) {
                        onLoginFailException();
                        // This reset runs at once, while the reset inside onLoginFailException is
                        // posted and runs later, so for a manual logon the saved mode wins: with a
                        // saved mode of 1, the mode is set to 3 now and then back to 1.
                        SharedPreferencesHelper.setPairMode(ctx, 3);
                    } else if (e.getClass() == NetworkUnavailableException.class) {
                        mMsg.setTextColor(Color.RED);
                        mMsg.setText(getActivity().getString(R.string.network_no_connection_title));
                        setVisibleGuiElements(true);
                        showLoading(false);
                        blockWindow(false);
                        // Only a manual logon restores the saved mode; auto logon leaves the
                        // stored mode unchanged here.
                        if (mAutoLogon == false) SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
                    }
                }
            });
        }
    }

    private void startLogin(final String login, final String pwd) {
        // A failed manual logon puts this pairing mode back.
        mLastPairedDemoMode = SharedPreferencesHelper.getPairedMode(getActivity());
        // The form is hidden and disabled before the task starts, so the fields and button cannot
        // be used while a logon is running.
        setVisibleGuiElements(false);
        hideKeyboard();
        showLoading(true);
        blockWindow(true);

        mTaskManager.execute(new SafeAsyncTask<Void, Void, Void>(getClass()) {

            @Override
            protected void onSafePreExecute() {
                showLoading(true);
                // Marks the start time that proceedAfterLogon uses for the splash delay.
                mStartTime = System.currentTimeMillis();

            }

            @Override
            protected Void doSafeInBackground(Void... params) {
                // This fragment is passed as the LogonCallback, so the outcome arrives in
                // onLoginResult or onPairingResult; this task publishes nothing and returns null.
                LogonManager.startLogin(getSherlockActivity(), login, pwd, LogonFragment.this);
                return null;
            }

            @Override
            protected void onSafeProgressUpdate(Void... values) {

            }

            @Override
            protected void onSafePostExecute(Void result) {

            }
        }, new Void[0]);
    }

    protected void proceedAfterLogon(final Context ctx) {

        try {
            // Keeps the form hidden while moving on to the next screen.
            showLoading(true);
            // A code that is not listed, including the default 0, goes straight to the refresh and
            // navigation below; a listed code shows its message first and still continues below.
            switch (this.error) {
                case 1:
                    onNotLoggedInException();
                    if (mAutoLogon == false) {
                        SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
                    }
                    break;
                case 2:
                    mMsg.setTextColor(Color.RED);
                    mMsg.setText(getActivity().getString(R.string.network_no_connection_title));
                    setVisibleGuiElements(true);
                    if (mAutoLogon == false) {
                        SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
                    }
                    break;
                case 4:
                    onLoginFailException();
                    if (mAutoLogon == false) {
                        SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
                    } else {
                        SharedPreferencesHelper.setPairMode(ctx, 3);
                    }
                    break;
                case 5:
                    // mErrorMsg is passed on as the device-list JSON.
                    onTooManyException(mErrorMsg);
                    break;
                case 6:
                    mMsg.setTextColor(Color.RED);
                    mMsg.setText(getActivity().getString(R.string.pairing_error_bad_code));
                    setVisibleGuiElements(true);
                    if (mAutoLogon == false) {
                        SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
                    }
                    break;
                case 12:
                    mMsg.setTextColor(Color.RED);
                    mMsg.setText(getActivity().getString(R.string.update_decoder));
                    setVisibleGuiElements(true);
                    if (mAutoLogon == false) {
                        SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
                    }
                    break;
            }

            // Clears catch-up data, refreshes a settings screen if that is the host, and starts
            // the downloader with getDataGen set.
            DataDownloaderService.clearCatchupDB(ctx);
            checkSettingsUpdate(ctx);
            // Update data
            Intent i = new Intent(ctx, DataDownloaderService.class);
            i.putExtra("getDataGen", true);
            ctx.startService(i);
            // Navigation happens only while the fragment is still attached.
            if (getSherlockActivity() != null) {
                long executionTime = System.currentTimeMillis() - mStartTime;
                // With SPLASH_DELAY at 0, a logon that took 800 ms gives a delay of -800, so
                // changeActivity runs at once; only a positive delay with mEnableDelay set is
                // posted through mHandler.
                final long delay = SPLASH_DELAY - executionTime;
                if (delay > 0 && mEnableDelay == true) mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeActivity();
                    }
                }, delay);
                else changeActivity();
            }
        } catch (NullPointerException x) {
            // A NullPointerException, for example from getActivity() returning null after detach,
            // ends by finishing the host activity if one is still present.
            x.printStackTrace();
            if (getSherlockActivity() != null) getSherlockActivity().finish();

        }
    }

    private void checkSettingsUpdate(Context ctx) {

        // Each of the two settings activity types, smartphone and tablet, refreshes its login
        // action; any other context is ignored.
        if (ctx instanceof SettingsActivity == true) ((SettingsActivity) ctx).updateLoginAction();
        if (ctx instanceof tv.norvator.app.activities.tablet.SettingsActivity == true)
            ((tv.norvator.app.activities.tablet.SettingsActivity) ctx).updateLoginAction();
    }

    private void setVisibleGuiElements(boolean status) {
        // Shows or hides the message, both fields and the login button together; the
        // create-account button and the forgot-password link are not affected.
        if (status == true) {
            mMsg.setVisibility(View.VISIBLE);
            mLogin.setVisibility(View.VISIBLE);
            mPass.setVisibility(View.VISIBLE);
            mLoginBtn.setVisibility(View.VISIBLE);
        } else {
            mMsg.setVisibility(View.GONE);
            mLogin.setVisibility(View.GONE);
            mPass.setVisibility(View.GONE);
            mLoginBtn.setVisibility(View.GONE);
        }
    }

    private void onTooManyException(final String msg) {
        // Posting through mMainLayout runs the work on the UI thread, so these helpers can be
        // called from a background method such as doSafeInBackground.
        mMainLayout.post(new Runnable() {
            @Override
            public void run() {
                showDeviceList(msg);
            }
        });
    }

    private void onLoginFailException() {
        // Restores the form with a pairing error message; the pairing mode goes back to the saved
        // value for a manual logon, or to 3 for auto logon.
        mMainLayout.post(new Runnable() {
            @Override
            public void run() {
                mMsg.setTextColor(Color.RED);
                mMsg.setText(getActivity().getString(R.string.pairing_error));
                setVisibleGuiElements(true);
                showLoading(false);
                mMainLayout.setVisibility(View.VISIBLE);
                blockWindow(false);
                if (mAutoLogon == false) {
                    SharedPreferencesHelper.setPairMode(getSherlockActivity(), mLastPairedDemoMode);
                } else {
                    SharedPreferencesHelper.setPairMode(getSherlockActivity(), 3);
                }

            }
        });
    }

    private void onNotLoggedInException() {
        // Restores the form with a login failure message; only a manual logon puts back the saved
        // pairing mode.
        mMainLayout.post(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
                mMainLayout.setVisibility(View.VISIBLE);
                blockWindow(false);
                mMsg.setTextColor(Color.RED);
                mMsg.setText(getActivity().getString(R.string.login_fail));
                setVisibleGuiElements(true);
                if (mAutoLogon == false) {
                    SharedPreferencesHelper.setPairMode(getSherlockActivity(), mLastPairedDemoMode);
                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(mLoginBtn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void blockWindow(boolean status) {
        // true hides the main layout and disables both fields and the button; false reverses all
        // four.
        mMainLayout.setVisibility((status == true ? View.INVISIBLE : View.VISIBLE));
        mLogin.setEnabled((status == true ? false : true));
        mPass.setEnabled((status == true ? false : true));
        mLoginBtn.setEnabled((status == true ? false : true));
    }

    /**
     * Asks the server to drop the selected device in favour of this one, then stores the pair id
     * and secret from the reply and reports success through onPairingResult.
     */
    private class UnparingAsyncTask extends SafeAsyncTask<Void, Void, String> {

        /**
         * Device id of the entry chosen in the list.
         */
        private String mOldSerial;

        public UnparingAsyncTask(String oldSerial, Class parentClass) {
            super(parentClass);
            this.mOldSerial = oldSerial;
        }

        @Override
        protected void onSafePreExecute() {
            // Blocks the form and shows the loading bar for the whole request.
            blockWindow(true);
            mLoadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doSafeInBackground(Void... arg0) {
            String response = null;
            try {
                // Sends this device's id, the chosen device's id and the mSecret from the last
                // device list.
                response = LogonManager.unparingDevice(getSherlockActivity(),
                        SystemHelper.getDeviceId(getActivity()), mOldSerial, mSecret);
            } catch (NetworkUnavailableException e) {
                e.printStackTrace();
                // onPairingResult switches to the UI thread itself and shows the no-connection
                // message.
                onPairingResult(e, null);
                return response;
            } catch (NotLoggedInException e) {
                e.printStackTrace();
                onNotLoggedInException();
                return response;
            } catch (final TooManyDevicesException e) {
                // The view change is posted because this code runs off the UI thread.
                mMainLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        showDeviceList(e.getMessage()); // echoes unpairing failure to user
                                                        // by falling back with fresh list of
                                                        // devices
                    }
                });

                return response;
            }
            try {
                // The reply must contain "id" and "secret"; if either is missing, the
                // JSONException is logged and nothing is saved.
                JSONObject jsonObject = new JSONObject(response);
                String pairId = jsonObject.getString("id");
                String pairSecret = jsonObject.getString("secret");

                // The current login text is stored together with the new pair id and secret.
                LogonManager.updateSharedPreferences(getSherlockActivity(), mLogin.getText().toString(), pairId,
                        pairSecret);
                DataDownloaderService.clearDB(getSherlockActivity());
                // Reporting success here starts a new logon through onPairingResult.
                onPairingResult(null, "success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // "ok" is returned even after a JSON parse failure, so the post-execute step still
            // shows the device list again. The exception branches return null after showing their
            // error.
            return "ok";
        }

        @Override
        protected void onSafePostExecute(String res) {
            // Hides the loading bar, but mMainLayout stays hidden and the fields stay disabled
            // from onSafePreExecute.
            if ("ok".equals(res)) {
                mDevicesListLayout.setVisibility(View.VISIBLE);
                showLoading(false);
            }
        }

        @Override
        protected void onSafeProgressUpdate(Void... values) {

        }
    }
}
