/*
 * Shows the login dialog and drives sign-in by a four-digit pairing code, by login and password,
 * anonymously, from a stored session, or through a single sign-on web page. Each path ends in a
 * LogonManagerV2 call run on mTaskManager, which reports back through onPairingResult or
 * onLoginResult; those switch to the UI thread and either show errors and re-enable the form or
 * call proceedAfterLogon. After logon the set-top-box list is fetched and a box is chosen, asking
 * the user through DevicesFragment when several exist. showFirstPage then waits out the splash
 * delay before handing over to the start view or an update screen. When the server reports too
 * many paired devices, the device list lets the user unpair one, which stores new pairing data and
 * re-enters the success path.
 */
package app.norvator.tv.online.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.activities.FullScreenPlayer;
import app.norvator.tv.online.activities.LogonActivity;
import app.norvator.tv.online.activities.WebPageActivity;
import app.norvator.tv.online.activities.smartphone.ProgramDetailsActivity;
import app.norvator.tv.online.activities.smartphone.SettingsActivity;
import app.norvator.tv.online.activities.smartphone.WatchTvActivity;
import app.norvator.tv.online.activities.tablet.HomeActivity;
import app.norvator.tv.online.activities.tablet.TvGuideActivity;
import app.norvator.tv.online.adapters.LoggedDeviceListAdapter;
import app.norvator.tv.online.ds.exceptions.BadCodeException;
import app.norvator.tv.online.ds.exceptions.LoginFailedException;
import app.norvator.tv.online.ds.exceptions.NetworkUnavailableException;
import app.norvator.tv.online.ds.exceptions.NotLoggedInException;
import app.norvator.tv.online.ds.exceptions.ServerUnavailableException;
import app.norvator.tv.online.ds.exceptions.TooManyDevicesException;
import app.norvator.tv.online.ds.exceptions.UnknownCauseException;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.managers.UpdateAppManager;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.misc.SafeAsyncTaskManager;
import app.norvator.tv.online.ds.misc.UIHelper;
import app.norvator.tv.online.ds.models.LoggedDevice;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.LogonCallback;
import app.norvator.tv.online.ds.network.LogonManagerV2;
import app.norvator.tv.online.ds.network.SsoHelper;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.services.DataChangeService;
import app.norvator.tv.online.ds.services.StbCommunicationService;
import app.norvator.tv.online.ds.transactions.BaseURLTransaction;
import app.norvator.tv.online.ds.transactions.DevicesListTransaction;
import app.norvator.tv.online.listeners.ClickListener;
import app.norvator.tv.online.listeners.UpdateAppListener;
import app.norvator.tv.online.misc.DevicesManagement;
import app.norvator.tv.online.misc.OpenStartViewUtil;
import app.norvator.tv.online.misc.ServerParams;
import app.norvator.tv.online.ui.NetworkDialogHelper;
import app.norvator.tv.online.ui.ServerFailDialogHelper;
import app.norvator.tv.online.ui.UnknownFailDialogHelper;
import app.norvator.tv.online.views.ThemedAlertDialog;
import app.norvator.tv.online.vod.activities.smartphone.VodDetailsActivity2;
import app.norvator.tv.online.vod.activities.tablet.VodLandingPageActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LogonCallback for server results and ClickListener for the box-picker dialog. The
 * dialog is dismissed in onPause, so it does not outlive a pause of its host.
 */
public class LogonFragment extends SafeDialogFragment implements LogonCallback, ClickListener {
	/**
	 * Minimum time in milliseconds between the start of a login and leaving the dialog;
	 * showFirstPage pads the wait up to this value.
	 */
	private static final int SPLASH_DELAY = 3000; // 3 sec

	/**
	 * These four flags pick which login paths the form offers: demo (anonymous) auto logon, the
	 * four code boxes, the login/password form, and the SSO web page.
	 */
	private static boolean APP_SERVE_DEMO_USERS = false;
	private static boolean APP_SERVE_DIGIT_LOGIN = false;
	private static boolean APP_SERVE_LOGIN_PASS_LOGIN = true;
	private static boolean APP_SERVE_SSO = false;

	/**
	 * Set by startLogin(code, password, sso) and cleared when its background task finishes;
	 * loginViaCode ignores new codes while it is true, so a code typed or redirected twice starts
	 * only one login.
	 */
	private boolean mCodeLoginInProgress;
    /**
     * When true, onResume may start a login without user input, and the dialog cannot be cancelled
     * by touching outside it.
     */
    private boolean mAutoLogon = true;
    private boolean mEnableDelay = true;
	/**
	 * True between onStart and onStop; goToChannel opens nothing while the fragment is stopped.
	 */
	private boolean mContinueLogon = true;
	private Handler mHandler;
	/**
	 * Four code boxes, each meant to hold one character; their text is joined by getPairCode.
	 */
	private EditText[] mCodeText;
	private EditText mLoginText;
	private EditText mPasswordText;
    private View mDevicesListLayout;
	private View mPairView;
	private View mLoginPasswordView;
	private Button mLoginBtn;
	private TextView mPairingMsg;
    private TextView mMsg;
    private Button mCreateAccountBtn;
    private Button mForgotPwd;
    private View mLoginPasswordModeView;
	private View mMainLayout;
	private NetworkDialogHelper mNetworkDialogHelper;
	/**
	 * Time the current login started; showFirstPage subtracts it from SPLASH_DELAY.
	 */
	private long mStartTime;
	/**
	 * Backing list of the devices adapter; parseResponse clears and refills it, and the adapter
	 * must be notified afterwards.
	 */
	private List<LoggedDevice> mModel;
	private LoggedDeviceListAdapter mAdapter;
	private ListView mDevicesList;
	/**
	 * Pairing code and secret kept for UnparingAsyncTask, which sends both when a device is
	 * removed; mPairCode is null after a login/password attempt.
	 */
	private String mPairCode;
	private String mSecret;
	private int mLastPairedDemoMode;

	private String mGoToChannelName;
    private Long mChannelStartTime;
	private String mGoToMovieId;
	private String mGoToLocId;
	private String mErrorMsg;
	private boolean mGoToStream;

	private WebView mWebView;
	/**
	 * State value filled in by SsoHelper.buildSsoUrl; every SSO redirect check in the WebView
	 * client passes it to SsoHelper.checkSsoRedirect.
	 */
	private long mState;
	private DialogInterface.OnCancelListener mCancelListener;
	private ThemedAlertDialog mNoNetworkDialog;
	public View mLoadingBar;
	public DevicesFragment mDevicesFragment;
	private int error;

	@SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.Dialog_NoBackground);
		// Created in onCreate on the main thread; used for the delayed switch in showFirstPage.
		mHandler = new Handler();

		// On API levels above 13, the AsyncTask.setDefaultExecutor method is called by reflection
		// so that tasks started with execute() use the thread pool rather than running one after
		// another; any reflection failure is only logged and the default executor stays in place.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method m = AsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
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

    /**
     * Stores a channel and an optional start time; showFirstPage URL-decodes the channel name when
     * the activity has no launch URI.
     */
    public void setProgramData(String channelName, Long startTime){
        mGoToChannelName = channelName;
        mChannelStartTime = startTime;

    }

	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Closes the no-network dialog and this dialog whenever the host pauses; isAdded keeps it from
	 * dismissing a fragment that is not attached.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mNoNetworkDialog != null) {
			mNoNetworkDialog.dismiss();
		}
		if (isAdded()) {
			dismiss();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Caches every view used later; the listeners below and all helper methods depend on these
		// lookups.
		View view = inflater.inflate(R.layout.logon_layout, container);
		mWebView = (WebView) view.findViewById(R.id.ssoWebView);
		mMainLayout = view.findViewById(R.id.mainLayout);
		mPairView = view.findViewById(R.id.pairingCodeView);
		mLoginPasswordView = view.findViewById(R.id.loginPasswordView);
		mLoginPasswordModeView = view.findViewById(R.id.btnLogonWithPassword);
		mLoadingBar = view.findViewById(R.id.loadingBar);
		mCodeText = new EditText[4];
		mCodeText[0] = (EditText) view.findViewById(R.id.editCode1);
		mCodeText[1] = (EditText) view.findViewById(R.id.editCode2);
		mCodeText[2] = (EditText) view.findViewById(R.id.editCode3);
		mCodeText[3] = (EditText) view.findViewById(R.id.editCode4);
		mLoginText = (EditText) view.findViewById(R.id.login);
		mPasswordText = (EditText) view.findViewById(R.id.password);
		mLoginBtn = (Button) view.findViewById(R.id.login_btn);
        mMsg = (TextView) view.findViewById(R.id.textMsg);
		mPairingMsg = (TextView) view.findViewById(R.id.textPairingMsg);
		mForgotPwd = (Button) view.findViewById(R.id.password_forgot_btn);
		mCreateAccountBtn = (Button) view.findViewById(R.id.create_account_btn);
		mLoginPasswordModeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginPassFields();
			}
		});
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the raw field text, even when empty; the empty-field messages are chosen
				// later in onPairingResult.
				loginViaLoginAndPassword(mLoginText.getText().toString(), mPasswordText.getEditableText().toString());
			}
		});

		// With digit login the code boxes get their watchers; otherwise the login/password form is
		// shown straight away.
		if (APP_SERVE_DIGIT_LOGIN) {
			// Prepare code text boxes
			prepareCodeFields();
		} else {
			showLoginPassFields();
		}

		// Without login/password support, the switch button and its separator lines are hidden.
		if (!APP_SERVE_LOGIN_PASS_LOGIN) {
			mLoginPasswordModeView.setVisibility(View.GONE);
			view.findViewById(R.id.topLine).setVisibility(View.GONE);
			view.findViewById(R.id.bottomLine).setVisibility(View.GONE);
		}

		mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				boolean consumed = false;
				// The keyboard's Go action on the password field submits the form the same way as
				// the button.
				if (i == EditorInfo.IME_ACTION_GO) {
					mLoginBtn.performClick();
					consumed = true;
				}
				return consumed;
			}
		});

		mDevicesListLayout = view.findViewById(R.id.devicesListLayout);
		mModel = new LinkedList<>();
		mDevicesList = (ListView) view.findViewById(R.id.listDevices);
		// The adapter shares mModel, so any later change to that list needs notifyDataSetChanged.
		mAdapter = new LoggedDeviceListAdapter(getActivity(), mModel);
		mDevicesList.setAdapter(mAdapter);
		mDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Tapping a device starts unpairing it; the list stays disabled until
				// UnparingAsyncTask reports back.
				LoggedDevice lg = mModel.get(pos);
				mTaskManager.execute(new UnparingAsyncTask(lg.getDeviceId(), getClass()));
				mDevicesList.setEnabled(false);
			}
		});
		mCreateAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent noAdsIntent = new Intent(getActivity(), WebPageActivity.class);
				noAdsIntent.putExtra("webPageUrl", "https://accounts.example/Members/Register");
				getActivity().startActivity(noAdsIntent);
			}
		});
		mForgotPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent noAdsIntent = new Intent(getActivity(), WebPageActivity.class);
				noAdsIntent.putExtra("webPageUrl", "https://accounts.example/Members/GetNewPassword");
				getActivity().startActivity(noAdsIntent);
			}
		});

		// Only the WebView client is set up here; the SSO page itself is loaded by openSsoPage,
		// called from onResume.
		if (APP_SERVE_SSO) {
			prepareSSOWebView();
		}

		return view;
	}

	private void prepareCodeFields() {
		for (int i = 0; i < mCodeText.length; i++) {
			prepareCodeField(i);
		}
	}

	/**
	 * Joins the four boxes, using "0" for an empty box, so each box holding one character or none
	 * adds exactly one digit; for example boxes 1, empty, 3, 4 give 1034.
	 */
	private String getPairCode() {
		StringBuffer sb = new StringBuffer();
		String number;
		for (int i = 0; i < mCodeText.length; i++) {
			number = mCodeText[i].getEditableText().toString();
			if (number == null || number.length() == 0) {
				number = "0";
			}
			sb.append(number);
		}
		return sb.toString();
	}

	private void prepareCodeField(final int position) {
		mCodeText[position].addTextChangedListener(new TextWatcher() {
			// Text the box held before the latest keystroke; afterTextChanged uses it to keep only
			// the newly typed character.
			protected CharSequence mLastTypedText = "";

			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				// Filling any box but the last moves focus to the next one.
				if (position < mCodeText.length - 1) {
					if (s.length() != 0) {
						mCodeText[position + 1].requestFocus();
					}
				} else {
					// Filling the last box wraps focus to the first and logs in when the joined
					// code has exactly four characters; while a box briefly holds two characters
					// the length is five, and the login waits until afterTextChanged trims it.
					if (s.length() != 0) {
						mCodeText[0].requestFocus();
						if (getPairCode().length() == 4) {
							loginViaCode(getPairCode(), false);
						}
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			public void afterTextChanged(Editable s) {
				// Keeps one character per box: typing 7 into a box holding 5 gives 57, the old 5
				// is removed and 7 is set, which re-enters this watcher with length 1 and records
				// 7. replaceFirst treats the old text as a regular expression.
				if (1 < s.length()) {
					String code = s.toString().replaceFirst(mLastTypedText.toString(), "");
					mCodeText[position].setText(code);
				} else {
					mLastTypedText = s.toString();
				}
			}
		});
	}

	/**
	 * Clears ServerRequestHelper's cache before starting a code login; repeated calls while one is
	 * in progress are ignored.
	 */
	protected void loginViaCode(String code, boolean isSSO) {
		if (!mCodeLoginInProgress) {
			Log.i("LogonFragment", "Code login: " + code);
			ServerRequestHelper.clearCache(getActivity());
			startLogin(code, null, isSSO);
		}
	}

	public void loginViaLoginAndPassword(String login, String password) {
		startLogin(login, password, false);
	}

	/**
	 * Passes neither code nor password; onLoginResult also falls back to this after a
	 * LoginFailedException.
	 */
	public void loginAnonymous() {
		startLogin(null, null, false);
	}

	/**
	 * Logs in with the stored pairing without touching the form; see startLogin().
	 */
	public void loginAsIs() {
		startLogin();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Touching outside cancels the dialog only when it was opened for a manual login.
		getDialog().setCanceledOnTouchOutside(!mAutoLogon);
		if (mCancelListener != null) {
			getDialog().setOnCancelListener(mCancelListener);
		}
		int pairingMode;
		// Pairing mode defaults to 3 when none is stored; mode 0 together with auto logon reuses
		// the saved pairing through loginAsIs.
		pairingMode = getActivity().
				getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).
				getInt("kPairingMode", 3);
		boolean hideForm = false;

		// Only the first matching branch runs: stored mode 0 first, then demo users, then SSO for
		// manual logons; each hides the forms and starts its own login.
		if (pairingMode == 0 && mAutoLogon) {
			mPairView.setVisibility(View.GONE);
			mLoginPasswordView.setVisibility(View.GONE);
			mDevicesListLayout.setVisibility(View.GONE);
			hideForm = true;
			loginAsIs();
		} else if (APP_SERVE_DEMO_USERS && mAutoLogon) {
			mPairView.setVisibility(View.GONE);
			mLoginPasswordView.setVisibility(View.GONE);
			mDevicesListLayout.setVisibility(View.GONE);
			hideForm = true;
			loginAnonymous();
		} else if (APP_SERVE_SSO && !mAutoLogon) {
			mPairView.setVisibility(View.GONE);
			mLoginPasswordView.setVisibility(View.GONE);
			mDevicesListLayout.setVisibility(View.GONE);
			hideForm = true;
			openSsoPage();
		}
		// With the forms hidden only the loading bar remains, and the window is moved down by a
		// quarter of the screen height: for 1920 px, (int)(1920 × 0.5) / 2 = 480.
		if (hideForm) {
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams param = window.getAttributes();
			DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
			int heightInPixels = metrics.heightPixels;
			param.y = (int) (heightInPixels * 0.50) / 2;
			window.setAttributes(param);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-armed on each start; onStop clears it so goToChannel does nothing while the fragment
		// is stopped.
		mContinueLogon = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		mContinueLogon = false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mCancelListener = listener;
	}

	/**
	 * Enables or disables every input together; called with true when a login starts and with
	 * false on the failure paths.
	 */
	private void blockWindow(boolean shouldBlock) {
		for (int i = 0; i < mCodeText.length; i++) {
			mCodeText[i].setEnabled(!shouldBlock);
		}

		mLoginPasswordModeView.setEnabled(!shouldBlock);
		mLoginText.setEnabled(!shouldBlock);
		mPasswordText.setEnabled(!shouldBlock);
		mLoginBtn.setEnabled(!shouldBlock);
	}

	/**
	 * Must be called before the dialog resumes to affect onResume's branch choice and the
	 * outside-touch setting.
	 */
	public void setAutoLogon(boolean autoLogon) {
		this.mAutoLogon = autoLogon;
	}

	/**
	 * Always starts the parameter check; the dialog is dismissed here only when goToActivity is
	 * true, and otherwise by the ServerParams callbacks.
	 */
	private void changeActivity(boolean goToActivity) {
		checkParameters();
		if (goToActivity)
			dismiss();
	}

	private void checkParameters() {
		if (getActivity() != null) {
			// Starts DataChangeService with request code 3, then asks ServerParams whether an app
			// update is required.
			Intent updateIntent = new Intent(getActivity(), DataChangeService.class);
			updateIntent.putExtra("request", 3);
			getActivity().startService(updateIntent);
			ServerParams.getParams(getActivity(), new UpdateAppListener() {
				@Override
				public void updateApp() {
					FragmentActivity activity = getActivity();
					if (activity != null) {
						UpdateAppManager.getInstance(activity).openView(activity);
						// dismissAllowingStateLoss lets the dismissal go ahead even after the
						// activity has saved its state, where a plain dismiss would throw.
						dismissAllowingStateLoss();
					}
				}

				@Override
				public void noNeedToUpdateApp() {
					FragmentActivity activity = getActivity();
					if (activity != null) {
						OpenStartViewUtil ov = new OpenStartViewUtil(activity.getIntent());
						ov.openView(activity);
						dismissAllowingStateLoss();
					}
				}
			});
		}
	}

	/**
	 * Tablets open the VOD landing page and phones the details screen; each receives the id under
	 * its own extra key.
	 */
	public void goToMovie(String movieId) {
		if (UIHelper.isTablet(getActivity())) {
			Intent vodIntent = new Intent(getActivity(), VodLandingPageActivity.class);
			vodIntent.putExtra("vodId", movieId);
			startActivity(vodIntent);
		} else {
			Intent vodIntent = new Intent(getActivity(), VodDetailsActivity2.class);
			vodIntent.putExtra(VodDetailsActivity2.VOD_ID, movieId);
			startActivity(vodIntent);
		}
	}

	/**
	 * Without a channel, the home or watch screen is brought to the top and the current activity
	 * is finished. With a channel, the guide or program details screen opens, and startTime is
	 * added only when it is non-null.
	 */
	private void goToChannel(String channel, Long startTime) {
		if (mContinueLogon) {
			if (UIHelper.isTablet(getActivity())) {
				if(channel == null){
					Intent intent = new Intent(getActivity(), HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					getActivity().finish();
				}else {
					Intent i = new Intent(getActivity(), TvGuideActivity.class);
					i.putExtra("channelName", channel);
					if (startTime != null) {
						i.putExtra("startTime", startTime);
					}
					startActivity(i);
				}
			} else {
				if(channel == null){
					Intent intent = new Intent(getActivity(), WatchTvActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					getActivity().finish();
				}else {
					Intent i = new Intent(getActivity(), ProgramDetailsActivity.class);
					i.putExtra("channelName", channel);
					if (startTime != null) {
						i.putExtra("startTime", startTime);
					}
					startActivity(i);
				}
			}
		}
	}

	/**
	 * When false, showFirstPage switches at once instead of padding the wait up to SPLASH_DELAY.
	 */
	public void setEnableDelay(boolean enableDelay) {
		this.mEnableDelay = enableDelay;
	}

	/**
	 * The dialog's button cancels it and finishes the host activity; any exception thrown while
	 * showing it is only logged.
	 */
	private void displayNoNetworkDialog() {
		Context ctx = getActivity();
		if (!isDetached() && ctx != null) {
			NetworkDialogHelper networkDialogHelper = new NetworkDialogHelper(ctx,
                    new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Activity activity = getActivity();
                            if (!isDetached() && activity != null) {
                                activity.finish();
                            }
                        }
                    });
			if (getActivity() != null) {
				try {
					networkDialogHelper.showDialog(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Like displayUnknownFailDialog, shows nothing once the fragment is detached or has no
	 * activity.
	 */
	private void displayServerFailDialog() {
		Activity activity = getActivity();
		if (!isDetached() && activity != null) {
			ServerFailDialogHelper.showDefault(activity);
		}
	}

	private void displayUnknownFailDialog() {
		Activity activity = getActivity();
		if (!isDetached() && activity != null) {
			UnknownFailDialogHelper.showDefault(activity);
		}
	}

	/**
	 * Reads the too-many-devices reply: the pairing secret goes to mSecret and each device becomes
	 * a LoggedDevice named by its id when name is missing, so {"id":"a1"} is listed as a1. On
	 * malformed JSON the error is logged and mModel keeps whatever was added before the failure.
	 */
	private void parseResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			mSecret = object.getString("secret");
			JSONArray devices = object.getJSONArray("devices");
			mModel.clear();
			for (int i = 0; i < devices.length(); i++) {
				JSONObject device = devices.getJSONObject(i);
				LoggedDevice ld = new LoggedDevice();
				ld.setDeviceId(device.getString("id"));
				String name = device.optString("name", null);
				if (name == null) {
					name = device.getString("id");
				}
				ld.setName(name);
				ld.setType(device.optString("type"));
				mModel.add(ld);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the forms for the device list, then refills mModel before notifying the adapter, which
	 * reads mModel when it redraws.
	 */
	private void showDeviceList(String response) {
		mDevicesListLayout.setVisibility(View.VISIBLE);
		mDevicesList.setEnabled(true);
		mLoadingBar.setVisibility(View.INVISIBLE);
		mPairView.setVisibility(View.INVISIBLE);
		mLoginPasswordView.setVisibility(View.INVISIBLE);
		parseResponse(response);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Hiding the bar leaves the device list's visibility unchanged; only showing the bar also
	 * hides the list.
	 */
	private void showLoading(boolean show) {
		if (show) {
			mLoadingBar.setVisibility(View.VISIBLE);
			mDevicesListLayout.setVisibility(View.GONE);
		} else {
			mLoadingBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPairingResult(final Exception exception, final String result) {
		if (getActivity() != null) {
			final Context activity = getActivity();
			// Work is posted with runOnUiThread, so this callback may be invoked from a background
			// thread, as UnparingAsyncTask does.
			getActivity().runOnUiThread(new Runnable() {
                @Override
				public void run() {
                    // A successful pairing clears the cache and then performs a full login in the
                    // background.
                    if (result != null && result.equals("success")) {
                        ServerRequestHelper.clearCache(getActivity());
                        mTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, String, Void>(getClass()) {
							private Exception mLoginException;

							@Override
							protected Void doSafeInBackground(Void... params) {
								// doLogin reports through the nested callback; the exception is
								// kept in a field, and the result is passed through
								// publishProgress to onSafeProgressUpdate.
								LogonManagerV2.doLogin(activity, new LogonCallback() {
									@Override
									public void onPairingResult(Exception exception, String result) {
										// Not used here
									}

									@Override
									public void onLoginResult(Exception exception, String result) {
										mLoginException = exception;
										final String[] ss = {result};
										publishProgress(ss);
									}
								});
								return null;
							}

							@Override
							protected void onSafeProgressUpdate(String... values) {
								// Failure re-enables the form and picks a dialog from the stored
								// exception; instanceof here also matches subclasses.
								if ("success".equals(values[0])) {
									proceedAfterLogon(activity);
								} else {
									showLoading(false);
									blockWindow(false);
									if (mLoginException instanceof NetworkUnavailableException) {
										displayNoNetworkDialog();
									} else if (mLoginException instanceof ServerUnavailableException) {
										displayServerFailDialog();
									} else {
										displayUnknownFailDialog();
									}
								}
							}

							@Override
							protected void onSafePreExecute() {
							}

							@Override
							protected void onSafePostExecute(Void result) {

							}
						});

                    } else { // Show error

                        blockWindow(false);

                        // These are exact class comparisons, so a subclass of these exceptions
                        // matches no branch; for too many devices, result carries the reply that
                        // lists the paired devices.
                        if (exception.getClass() == TooManyDevicesException.class) {
                            showDeviceList(result);
                        } else if (exception.getClass() == NetworkUnavailableException.class) {
                            displayNoNetworkDialog();
                        } else if (exception.getClass() == LoginFailedException.class || exception.getClass() == BadCodeException.class) {
                            // The text message prefers empty-field hints: an empty login first,
                            // then an empty password, else a generic failure; the incorrect-code
                            // message is shown as well.
                            if (mLoginText.getText().length() == 0) {
                                mMsg.setText(getString(R.string.login_empty_login));
                                mMsg.setVisibility(View.VISIBLE);

                            } else if (mPasswordText.getText().length() == 0) {
                                mMsg.setText(getString(R.string.login_empty_password));
                                mMsg.setVisibility(View.VISIBLE);
                            } else {
                                mMsg.setText(getString(R.string.login_fail));
                                mMsg.setVisibility(View.VISIBLE);
                            }
                            mPairingMsg.setVisibility(View.VISIBLE);
                            mPairingMsg.setText(getString(R.string.incorrect_pair_code));
                            showLoading(false);
                            blockWindow(false);

                        } else if (exception.getClass() == ServerUnavailableException.class) {
                            showLoading(false);
                            displayServerFailDialog();
                        } else if (exception.getClass() == UnknownCauseException.class) {
                            showLoading(false);
                            displayUnknownFailDialog();
                        }
                    }
                }
			});
		}
	}

	@Override
	public void onLoginResult(final Exception exception, final String result) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
                @Override
				public void run() {
                    if (result != null && result.equals("success")) {
                        proceedAfterLogon(getActivity());
                    } else {
                        // A failed login stores pairing mode 3 and retries as an anonymous login.
                        if (exception.getClass() == LoginFailedException.class) {
                            SharedPreferencesHelper.setPairMode(getActivity(), 3);
                            startLogin(null, null, false);
                        } else if (exception.getClass() == NetworkUnavailableException.class) {
                            displayNoNetworkDialog();
                        } else if (exception.getClass() == ServerUnavailableException.class) {
                            displayServerFailDialog();
                        } else if (exception.getClass() == UnknownCauseException.class) {
                            displayUnknownFailDialog();
                        }

                    }

                }
			});
		}
	}
	

	/**
	 * Blocks the form and records the start time before the background call;
	 * LogonManagerV2.startLogin reports back through this fragment's LogonCallback methods.
	 */
	private void startLogin(final String codeOrLogin, final String password, final boolean isSSO) {
        showLoading(true);
        blockWindow(true);
        mStartTime = System.currentTimeMillis();
        mCodeLoginInProgress = true;
        mPairingMsg.setVisibility(View.GONE);
        // The pair code is kept only for code and anonymous logins, where no password is given,
        // because unpairing sends it later; a login/password attempt clears it.
        if (password == null) {
            mPairCode = codeOrLogin;
        } else {
            mPairCode = null;
        }
        mTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void>(getClass()) {

			@Override
			protected void onSafePreExecute() {
			}

			@Override
			protected Void doSafeInBackground(Void... params) {
				LogonManagerV2.startLogin(getActivity(), codeOrLogin, password, isSSO, LogonFragment.this);
				return null;
			}

			@Override
			protected void onSafePostExecute(Void result) {
				// Clearing the flag here lets loginViaCode accept codes again once the background
				// call has returned.
				mCodeLoginInProgress = false;
			}

			@Override
			protected void onSafeProgressUpdate(Void... values) {

			}

		});

	}

	/**
	 * Used for the stored session: shows loading and times the login, but does not block the form
	 * or touch mCodeLoginInProgress.
	 */
	private void startLogin() {
		mTaskManager.execute(new SafeAsyncTaskManager.SafeAsyncTask<Void, Void, Void>(getClass()) {
			@Override
			protected void onSafePreExecute() {
                showLoading(true);
                mStartTime =  System.currentTimeMillis();
            }

			@Override
			protected Void doSafeInBackground(Void... params) {
				LogonManagerV2.doLogin(getActivity(), LogonFragment.this);
				return null;
			}

			@Override
			protected void onSafePostExecute(Void result) {}

			@Override
			protected void onSafeProgressUpdate(Void... values) {

			}
		});
	}

	/**
	 * Applies pair-mode handling for the current error value, then refreshes any hosting settings
	 * screen and starts the set-top-box check. Cases 2 and 5 return early, showing the network
	 * dialog or the device list instead; in the other listed cases without auto logon,
	 * mLastPairedDemoMode is stored as the pair mode. Any NullPointerException in this sequence is
	 * logged and finishes the host activity.
	 */
	protected void proceedAfterLogon(Context ctx) {
		try {
			showLoading(true);
			switch (error) {
			case 1:
				if (!mAutoLogon) {
					SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
				}
				break;
			case 2:
				if (!mAutoLogon) {
					SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
				}
				mNetworkDialogHelper.showDialog(false);
				return;
			case 4:
				if (!mAutoLogon) {
					SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
					break;
				}
				// With auto logon, case 4 stores pair mode 3 instead.
				SharedPreferencesHelper.setPairMode(ctx, 3);
				break;
			case 5:
				showDeviceList(mErrorMsg);
				return;
			case 6:
				if (!mAutoLogon) {
					SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
				}
				break;
            case 12:
				if (!mAutoLogon) {
                    SharedPreferencesHelper.setPairMode(ctx, mLastPairedDemoMode);
                }
				break;
									
			default:
				break;
		}
			checkSettingsUpdate(ctx);
			checkSTB(ctx);

		} catch (NullPointerException e) {
			e.printStackTrace();
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	/**
	 * The phone and tablet settings activities both refresh their login action when they host this
	 * dialog.
	 */
	private void checkSettingsUpdate(Context ctx) {
		if (ctx instanceof SettingsActivity) {
			((SettingsActivity) ctx).updateLoginAction();
		}
        if (ctx instanceof app.norvator.tv.online.activities.tablet.SettingsActivity) {
            ((app.norvator.tv.online.activities.tablet.SettingsActivity) ctx).updateLoginAction();
        }

	}

	/**
	 * Clears any earlier password, hides the code boxes, and focuses the login field.
	 */
	private void showLoginPassFields() {
		mPasswordText.setText(null);
		mPairView.setVisibility(View.GONE);
		mLoginText.requestFocus();
		mLoginPasswordView.setVisibility(View.VISIBLE);

		if ("https://accounts.example/Members/Register".contentEquals("")) {
			mCreateAccountBtn.setVisibility(View.GONE);
		}

        if ("https://accounts.example/Members/GetNewPassword".contentEquals("")) {
            mForgotPwd.setVisibility(View.GONE);
        }
	}

	protected void showWebView(boolean show) {
		// INVISIBLE keeps the WebView's space in the layout.
		mWebView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	private void prepareSSOWebView() {
		// JavaScript is enabled and all cookies are removed first, so the SSO page starts without
		// an earlier session's cookies; cookie errors are only logged.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setInitialScale(0);
		try {
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		} catch (Exception e) {
			Log.e(getClass().getName(), "" + e.getMessage());
		}
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("LogonWebView", "Redirect url: " + url);
				if (url != null) {
					String code = SsoHelper.checkSsoRedirect(url, Long.toString(mState));
					if (code != null) {
						showWebView(false);
						loginViaCode(code, true);
					} else {
						mWebView.loadUrl(url);
					}
				} else {
					mWebView.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.w("LogonWebView", "Error: " + errorCode + ", url: " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showLoading(false);
				// Checked again when a page finishes, which also covers URLs loaded without
				// passing through shouldOverrideUrlLoading, such as the first loadUrl; otherwise
				// the page is revealed.
				String code = SsoHelper.checkSsoRedirect(url, Long.toString(mState));
				if (code != null) {
					showWebView(false);
					loginViaCode(code, true);
				} else {
					showWebView(true);
				}
				Log.d("LogonWebView", "Page finished: " + url);
				// On tablets the WebView is resized to the display's full width and height.
				if (UIHelper.isTablet(getActivity())) {
					try { // Fullscreen SSO page on tablets
						int w = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
						int h = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
						ViewGroup.LayoutParams params = view.getLayoutParams();
						params.height = h;
						params.width = w;
						view.requestLayout();
					} catch (NullPointerException npe) {
						npe.printStackTrace();
					}
				}
				view.requestFocus(View.FOCUS_DOWN);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The page stays hidden while it loads and is revealed in onPageFinished.
				showLoading(true);
				showWebView(false);
				Log.d("LogonWebView", "Page loading: " + url);
				if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 14) {
					// On API 11-13 also check for the SSO redirect when the page starts loading
					if (url != null) {
						String code = SsoHelper.checkSsoRedirect(url, Long.toString(mState));
						if (code != null) {
							showWebView(false);
							loginViaCode(code, true);
						}
					}
				}
			}
		});
	}

	/**
	 * Resolves and stores the base URL off the main thread, then builds the SSO address; a failed
	 * lookup returns null and no page is loaded.
	 */
	private void openSsoPage() {
		final Context ctx = getActivity();
		if (ctx == null) {
			Log.w("LogonFragment", "openSsoPage getActivity() returns null");
		} else {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					try {
						BaseUrlHelper.setBaseUrl(ctx,
								BaseURLTransaction.getBaseURL(ctx, RequestsHelper.getDeviceId(ctx, true)));
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					return BaseUrlHelper.getBaseUrl(ctx);
				}

				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						// buildSsoUrl returns the state through a one-element array, which is
						// saved in mState for the redirect checks in the WebView client.
						long[] state = new long[1];
						String ssoUrl = SsoHelper.buildSsoUrl(ctx, state);
						mWebView.loadUrl(ssoUrl);
						mState = state[0];
					}
				}
			}.execute();
		}
	}

	private void showFirstPage(@NonNull Context ctx) {

		int pairingMode = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).getInt("kPairingMode", 3);
		// Stored pairing mode 0 also starts the set-top-box communication service and fetches the
		// parental level.
		if (pairingMode == 0) {
			// Start service for communication with the STB
			ctx.startService(new Intent(ctx, StbCommunicationService.class));
			// The account's parental level, which the players check programmes against
			app.norvator.tv.online.parentalcontrol.ParentalControlManager.getInstance().savePGLevelFromServer(ctx);
		}

		if (getActivity() != null) {
			Uri uri = getActivity().getIntent().getData();
			boolean gotoCode = false;
			// A launch URI supplies deep-link targets: channel, movie (m), a stream flag set
			// whenever s is present, and location (l).
			if (uri != null) {
				// App was opened by URI schema
				mGoToChannelName = uri.getQueryParameter("channel");
				mGoToMovieId = uri.getQueryParameter("m");
				mGoToStream = uri.getQueryParameter("s") != null;
				mGoToLocId = uri.getQueryParameter("l");
			} else if (!(getActivity() instanceof LogonActivity)) {
				// Logon was opened as dialog from another activity
				gotoCode = true;
			}
			try {
				// Decoding applies only when there is no URI, that is, to values stored earlier
				// such as those from setProgramData.
				if (uri == null && mGoToChannelName != null) {
					mGoToChannelName = URLDecoder.decode(mGoToChannelName, "UTF-8");
				}
				if (uri == null && mGoToLocId != null) {
					mGoToLocId = URLDecoder.decode(mGoToLocId, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Pads the wait up to SPLASH_DELAY: a login started 1200 ms ago waits 1800 ms more;
			// after 3000 ms or more, or with the delay disabled, the switch happens now.
			long delay = SPLASH_DELAY - (System.currentTimeMillis() - mStartTime);
			if (delay > 0 && mEnableDelay) {
				final boolean finalGotoCode = gotoCode;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The activity may be gone by the time the delayed runnable fires.
						if (getActivity() != null) {
							changeActivity(finalGotoCode);
						}
					}
				}, delay);
			} else {
				changeActivity(gotoCode);
			}
		} else if (ctx instanceof FullScreenPlayer) {
			((FullScreenPlayer) ctx).finish();
		}
	}

	/**
	 * Stores the raw devices reply, then picks the box: with none the selection is cleared, one
	 * box is selected automatically, and with several a non-cancellable DevicesFragment lets the
	 * user choose, resuming in onClick.
	 */
	private void checkSTB(@NonNull final Context ctx) {
		DevicesListTransaction.getDevicesList(getActivity(), new AQueryOnCompleteListener<String>() {
			@Override
			public void onCompleted(List<String> transResult) {}

			@Override
			public void onCompleted(Object results) {
				String result = (String) results;
				SharedPreferencesHelper.setABoxResponse(getActivity(), result);
				List<String> names = DevicesManagement.parseDevicesResponse(result);
				if (names.size() == 0) {
					SharedPreferencesHelper.setSelectedABox(getActivity(), null);
					showFirstPage(ctx);
				} else if (names.size() == 1) {
					SharedPreferencesHelper.setSelectedABox(getActivity(), names.get(0));
					showFirstPage(ctx);
				} else {
					mDevicesFragment = new DevicesFragment();
					mDevicesFragment.setStbDevices(names);
					mDevicesFragment.setCancelable(false);
					mDevicesFragment.setCickListener(LogonFragment.this);
					mDevicesFragment.show(getFragmentManager(), "DevicesFragment");
				}
			}
		});

	}

	/**
	 * Called by DevicesFragment after a choice; closes it and continues to the first page.
	 */
	@Override
	public void onClick() {
		mDevicesFragment.dismiss();
		mDevicesFragment = null;
		Context ctx = getActivity();
		if (ctx != null) {
			showFirstPage(ctx);
		} else {
			Log.w("LogonFragment", "No activity in onClick");
		}
	}

	/**
	 * Removes the chosen device from the pairings using mSecret and mPairCode. The result string
	 * drives onSafePostExecute: ok, network, server or unknown; null means the server again
	 * reported too many devices and the list was shown again from its message.
	 */
	private class UnparingAsyncTask extends SafeAsyncTaskManager.SafeAsyncTask<Void, Void, String> {
        private String mOldSerial;

        public UnparingAsyncTask(String oldSerial, Class<?> parentClass) {
            super(parentClass);
            mOldSerial = oldSerial;
        }

		@Override
		protected String doSafeInBackground(Void... params) {
			String response;
			try {
				response = LogonManagerV2.unparingDevice(getActivity(), RequestsHelper.getDeviceId(getActivity()), mOldSerial, mSecret,
						mPairCode);
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
				return "network";
			} catch (NotLoggedInException e) {
				e.printStackTrace();
				return "unknown";
			} catch (final TooManyDevicesException e) {

				// The list is updated on the UI thread by posting to a view; returning null leaves
				// onSafePostExecute doing nothing.
				mMainLayout.post(new Runnable() {
					@Override
					public void run() {
						showDeviceList(e.getMessage());
					}
				});
				return null;
			} catch (ServerUnavailableException e) {
				e.printStackTrace();
				return "server";
			} catch (UnknownCauseException e) {
				e.printStackTrace();
				return "unknown";
			}
			try {
				JSONObject jsonObject = new JSONObject(response);
				String pairId = jsonObject.getString("id");
				String pairSecret = jsonObject.getString("secret");

				// Stores the new pair id and secret with mode 0, clears cached responses, and
				// continues as a successful pairing, which logs in.
				LogonManagerV2.updateSharedPreferences(getActivity(), null, pairId, pairSecret, 0);
				ServerRequestHelper.clearCache(getActivity());
				onPairingResult(null, "success");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returned even if the reply could not be parsed. "ok" re-enables the list and inputs;
			// error paths re-enable the list and show a message.
			return "ok";
		}

		@Override
		protected void onSafePostExecute(String result) {
			if ("ok".equals(result)) {
				mDevicesListLayout.setVisibility(View.VISIBLE);
				mDevicesList.setEnabled(true);
				showLoading(false);
				blockWindow(false);
			} else if (result != null) {
				// On errors the list is re-enabled for another try, and a dialog matching the
				// result is shown.
				mDevicesList.setEnabled(true);
				if ("network".equals(result)) {
					displayNoNetworkDialog();
				} else if ("server".equals(result)) {
					displayServerFailDialog();
				} else {
					displayUnknownFailDialog();
				}
			}
		}

		@Override
		protected void onSafePreExecute() {
		}

		@Override
		protected void onSafeProgressUpdate(Void... values) {

		}

	}
}
