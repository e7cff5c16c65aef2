/*
 * Static helpers shared across the TV screens: time arithmetic for program lists and durations,
 * image URLs built from the base URL that BaseUrlHelper returns, dp-to-px conversion, ellipsized
 * text, and live-channel playback. Playback starts in playChannel, which checks permission and
 * then either broadcasts to PlayerReceiver, shows a toast, or enters the buy-offer path. That path
 * queries the products the user does not own, joins their names and builds a themed dialog whose
 * cancel and dismiss both run the caller's callback. Static fields hold the dp scale, a reused
 * formatter and Date, and the most recently created dialogs.
 */
package app.norvator.tv.online.ds.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.norvator.tv.online.R;
import app.norvator.tv.online.data.UniversalDataCalls;
import app.norvator.tv.online.ds.managers.PermissionManager;
import app.norvator.tv.online.ds.managers.ReplayManager;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Product;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.network.BaseUrlHelper;
import app.norvator.tv.online.ds.network.ImageArtHelper;
import app.norvator.tv.online.ds.network.ImageLoadHelper;
import app.norvator.tv.online.ds.network.NetworkHelper;
import app.norvator.tv.online.ds.statistics.LiveDictionary;
import app.norvator.tv.online.ds.statistics.StatisticsManager;
import app.norvator.tv.online.ds.transactions.AllProductsTransaction;
import app.norvator.tv.online.ds.views.CookieNetworkImageView;
import app.norvator.tv.online.ds.views.RecordingsDialog;
import app.norvator.tv.online.listeners.ProductAQueryListener;
import app.norvator.tv.online.misc.ServerParams;
import app.norvator.tv.online.views.ThemedAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Miscellaneous global elementary static utils
 */

public class Utils {

	/**
	 * Cut point for getEllipsizedText: longer texts are either truncated to this many characters
	 * or shown whole with a 'less' label.
	 */
	private static final int ELLIPSIZED_TEXT_LEN = 250;

	// Very small inner utils for getting dp in pxs
	private static float dip = -1;

	/**
	 * Guards the lazy computation of dip; once set, the first computed scale is kept for the rest
	 * of the process.
	 */
	private static boolean mIsDipCalc = false;

	private static RecordingsDialog mNoOwnerDialog = null;
	private static RecordingsDialog mVodAvailableSoonDialog = null;

	/**
	 * Formatter and scratch Date reused by getProgramDurationReadableString instead of allocating
	 * new ones on each call.
	 */
	private static SimpleDateFormat df 			= new SimpleDateFormat("HH:mm");
	private static Date				tmpDate		= new Date();
	
	private static SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("dd MMMM yyyy, HH:mm - ");

	/**
	 * Returns the start of the program-list window for the day containing time. It is midnight,
	 * except when that day lies exactly replayDays before today by day-of-month difference; then
	 * it is the next full hour, e.g. now 14:25 gives 15:00. A replayDays of 0 always yields
	 * midnight.
	 */
	public static long getStartTimeForProgramList(long time , Context ctx)
	{
		int replayDays = ReplayManager.checkReplayParameter(ctx);
		Calendar   c = Calendar.getInstance();
		Calendar   now = Calendar.getInstance();
		Date date = new Date(time);
		c.setTime(date);


		if (replayDays!= 0 && (now.get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH)) == replayDays)
		{
			// At 23:xx this sets hour 24, which the lenient default Calendar rolls over to
			// midnight of the following day.
			c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) + 1);
		}
		else {
			c.set(Calendar.HOUR_OF_DAY, 0);
		}
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);

		
		// MINUTE and SECOND were cleared but MILLISECOND was not, so dividing then multiplying by
		// 1000 drops the leftover milliseconds.
		return c.getTimeInMillis()/1000 * 1000;
	}
	
	/**
	 * Same calendar day as start, at 20:00:00 in the default time zone (the Date setters work in
	 * local time), with milliseconds truncated.
	 */
	public static long getStartTimeForTonightPrograms(long start ) {
		Date d = new Date(start);
		d.setHours(20);
		d.setMinutes(0);
		d.setSeconds(0);
		return d.getTime()/1000*1000;
	
	}
	
	/**
	 * Formats as MM:SS, or HH:MM:SS once there is at least one hour; e.g. 3725 gives "01:02:05"
	 * and 125 gives "02:05".
	 */
	public static String getDuration(int seconds) {
		
		int h = seconds / 3600;
		String hourString = String.format("%02d", h);

		seconds = seconds % 3600;
		String minuteString = String.format("%02d", seconds / 60);

		String secString = String.format("%02d", seconds % 60);

		
		// The hour part is dropped only when it formats to "00".
		return (("00".equals(hourString)) ? ("") : (hourString + ":")) + minuteString + ":" + secString;
	}

	/**
	 * Each call builds a new dialog and overwrites the field with it.
	 */
	public static void showVodCommingSoonDialog(Context ctx) {

		mVodAvailableSoonDialog = new RecordingsDialog(ctx, ctx.getString(R.string.vod_comming_soon));
		mVodAvailableSoonDialog.show();
	}

	public static void showVodCommingSoonDialog(Context ctx, DialogInterface.OnClickListener listner) {

		mVodAvailableSoonDialog = new RecordingsDialog(ctx, ctx.getString(R.string.vod_comming_soon), listner);
		mVodAvailableSoonDialog.show();
	}

	public static void showNoOwnerDialog(Context ctx) {

		mNoOwnerDialog = new RecordingsDialog(ctx, ctx.getString(R.string.vod_unavailable));
		mNoOwnerDialog.show();

	}

	public static void showNoOwnerDialog(Context ctx, DialogInterface.OnClickListener listner) {

		mNoOwnerDialog = new RecordingsDialog(ctx, ctx.getString(R.string.vod_unavailable), listner);
		mNoOwnerDialog.show();
	}

	/**
	 * Maps a wall-clock time onto the SystemClock.uptimeMillis timebase by applying the current
	 * offset between the two clocks; a time 5000 ms ahead maps to uptimeMillis() + 5000.
	 */
	public static long uptime(long currentTimeMillis) {
		return currentTimeMillis - System.currentTimeMillis()
				+ SystemClock.uptimeMillis();
	}

	
	public static String getProgramDurationReadableString(Program pr) {
		
		long start = pr.getStartTime();
		String res = "";
		// Start times below 100000 ms count as unset and render as a placeholder range.
		if (start < 100000L) {
			res = "00:00 - 00:00";
		}
		else{
			
			// Start is formatted and appended before the shared Date is overwritten with the end
			// time.
			tmpDate.setTime(start);
			res += df.format(tmpDate) + " - ";
			tmpDate.setTime(pr.getEndTime());
			res += df.format(tmpDate);
		}
		
		return res;
	}
	
	public static String removeSpecialCharactersFromUrl(String url) {
		// Replaces each of % : \ / + < > | " with one underscore, so the length stays the same.
		return url.replaceAll("[%\\:\\\\\\/\\+\\<\\>\\|\\\"]", "_");
	}
	
	public static String getUrlToImageForChannel(Context ctx, String channelName) {
		return getUrlToImageForChannel(ctx, channelName, "_w84.png");
	}
	
	/**
	 * Returns null without a name or base URL; otherwise it strips the same characters except %,
	 * URI-encodes the rest and appends the suffix, e.g. "A/B TV" becomes "AB%20TV" and then base +
	 * "/mmchan/channelicons/AB%20TV_w84.png".
	 */
	public static String getUrlToImageForChannel(Context ctx, String channelName, String type) {

		String baseUrl = BaseUrlHelper.getBaseUrl(ctx);
		if (channelName == null || baseUrl == null)
			return null;
		
		
		String url = channelName.replaceAll("[\\:\\\\\\/\\+\\<\\>\\|\\\"]", "");
		url = Uri.encode(url);
		
		// A slash is added only when the base URL lacks a trailing one.
		String res = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "mmchan/channelicons/" + url + type;
		return res;
	}






	private static void configureDipScale(Context context) {
		// figure out what the DisplayMetrics density
		// multiplier should use for converting dp to
		// px
		DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		// Converting 1 dp gives the px-per-dp factor, e.g. 2.0 on a 320 dpi screen.
		dip = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
	}

	/**
	 * Converts a dp value to px according to the current
	 * DisplayMetrics.density multiplier
	 * 
	 * @param ctx context used to read the display metrics
	 * @param dpValue value in dp
	 * @return value in px
	 */
	public static int dip(Context ctx, float dpValue) {
		if (!mIsDipCalc) {
			configureDipScale(ctx);
			mIsDipCalc = true;
		}
		// The cast truncates: 10.5 dp at scale 1.5 gives 15.75, returned as 15.
		return (int) (dip * dpValue);
	}

	/**
	 * Builds a full HTML page whose script writes a delivery-script tag for the zone, choosing the
	 * scheme to match the page and adding a random cache-buster; zoneId is inserted between single
	 * quotes inside the script.
	 */
	public static String getAdBody(String zoneId){
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"" +
				" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html" +
				" xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta name=\"viewport\"" +
				" content=\"width=device-width, height=device-height, initial-scale=1\"" +
				" /><style type='text/css'>body { margin: 0; width: 100%; height:100%;}" +
				"img { margin-left:auto; margin-right:auto; width: 100%; height: auto;}</style>" +
				"<script type=\"text/javascript\"> " +
				"/*document.ontouchmove=function(event){   //no bouncing!   " +
				"  event.preventDefault();    }*/ " +
				"var m3_u = (location.protocol=='https:'?'https://ads.example/openx/www/delivery/ajs.php'" +
				":'http://ads.example/openx/www/delivery/ajs.php'); " +
				"var m3_r = Math.floor(Math.random()*99999999999); " +
				"var zoneId = " + "'"	+ zoneId + "'; " +
				"if (!document.MAX_used) document.MAX_used = ','; " +
				"document.write(\"<center>\"); " +
				"document.write (\"<scr\"+\"ipt type='text/javascript' src='\"+m3_u); " +
				"document.write (\"?zoneid=\"+zoneId+\"&amp;charset=UTF-8&amp;withtext=0&amp;block=1\"); " +
				"document.write ('&amp;cb=' + m3_r); " +
				"if (document.MAX_used != ',') document.write " +
				"(\"&amp;exclude=\" + document.MAX_used); " +
				"document.write ('&amp;charset=UTF-8'); " +
				"document.write (\"&amp;loc=\" + escape(window.location)); " +
				"if (document.referrer) document.write (\"&amp;referer=\" + escape(document.referrer)); " +
				"if (document.context) document.write (\"&context=\" + escape(document.context)); " +
				"if (document.mmm_fo) document.write (\"&amp;mmm_fo=1\"); " +
				"document.write (\"'><\\/scr\"+\"ipt><\\/center>\");" +
				"</script></head> " +
				"<body></body></html>";

	}
	public static String getWebVodUrlFromBaseUrl(String url) {

		// Replaces every occurrence of "iphone", not only the first.
		return url.replace("iphone","webvod");
	}

	/**
	 * Walks every running service and returns true on the first whose class name matches exactly.
	 */
	public static boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("tr.ixvoza.app.services.StbCommunicationService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 
	 * @param ctx
	 * @param s
	 * @param removeEllipses if true and the text is long, returns the whole text
	 * followed by a 'less' label
	 * @param removeEllipses if false and the text is long, returns the text
	 * ellipsed with a 'more' label after it
	 * @return
	 */
	
	public static CharSequence getEllipsizedText(Context ctx, String s, boolean removeEllipses) {
		// Null or short text is returned unchanged as a plain string.
		CharSequence text = s;
		String more = ctx.getString(R.string.more);
		String less = ctx.getString(R.string.less);
		String color = Integer.toString(ctx.getResources().getColor(R.color.primary_color), 16);

		// The threshold includes the label length: with a 4-character label, text must exceed 254
		// characters before it is cut to 250 plus "..." and the underlined label.
		if (!removeEllipses && s != null && s.length() > (more.length() + ELLIPSIZED_TEXT_LEN)) {
			text = Html.fromHtml( s.substring(0, ELLIPSIZED_TEXT_LEN) + "... <font color='#"+ color + "'><u>"+more+"</u></font>");
		} else if (s != null && s.length() > ELLIPSIZED_TEXT_LEN) {
			text = Html.fromHtml( s.substring(0, s.length()) +  "   <font color='#"+ color + "'><u>"+less+"</u></font>");
		}
		return text;
	}

	public static int stationIdFromLangStationId(Long lsid) {
		
		// Takes bits 6 to 21 of the combined id: 0x12345 shifted right by 6 is 0x48D, i.e. 1165.
		return (int)((long)lsid >> 6) & 0xFFFF;
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	/**
	 * Square logos get a width suffix and wide ones a height suffix, both sized from integer
	 * resources, e.g. a width of 120 gives "_w120.png"; returns null without an id or base URL.
	 */
	public static String getUrlToImageForOwner(Context ctx, String ownerId, boolean squareNotWide) {
		String baseUrl = BaseUrlHelper.getBaseUrl(ctx);
		if (ownerId == null || baseUrl == null)
			return null;
		
		
		String url = ownerId;
		url = Uri.encode(url);
		String partner = "_w%1s.png";
		if(squareNotWide) {
			partner = String.format(partner,
					ctx.getResources().getInteger(R.integer.owner_square_width));

		} else {
			partner = "_h%1s.png";
			partner = String.format(partner,
					ctx.getResources().getInteger(R.integer.owner_partners_rectangle_height));
		}

		String res = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "mmchan/partners/" + url + partner;

		return res;
	}

	public static String getImageForOwnerPage(Context ctx, String ownerId) {
		String baseUrl = BaseUrlHelper.getBaseUrl(ctx);
		if (ownerId == null || baseUrl == null)
			return null;


		String url = ownerId;
		url = Uri.encode(url);

		// Always the height variant with a _white suffix, under the same partners path.
		String partner = "_h%1s_white.png";
		partner = String.format(partner,
				ctx.getResources().getInteger(R.integer.owner_partners_rectangle_height));
		String res = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "mmchan/partners/" + url + partner;

		return res;
	}

	/**
	 * Returns silently without the WatchLiveTv permission. Without a live subscription it opens
	 * the purchase flow; an enabled channel is broadcast for playback and its statistics event is
	 * published; otherwise a toast explains why the channel is unavailable.
	 */
	public static void playChannel(final Context ctx, Channel ch, Program pr, LiveDictionary liveDictionary) {
		if(!PermissionManager.isAllowed(ctx,PermissionManager.Action.WatchLiveTv))
			return;

		boolean mirror = false;
		// The station id is passed as text and parsed back into a long by showBuyOfferDialog.
		if (ch.getSubscribeLive() <= 0)
			showBuyOfferDialog(ctx, ch.getName(), String.valueOf(ch.getStationId()));
		else if (Channel.shouldEnableChannel(ctx, (int) ch.getFlags(), mirror)) {

			Intent intent = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
			// Only this part's receiver starts playback (tv.norvator.app's PlayerReceiver takes the
			// same action).
			intent.setClass(ctx, app.norvator.tv.online.receivers.PlayerReceiver.class);

			intent.putExtra("tr.ixvoza.app.playback.CHANNEL_ID", ch.getStationId());
			intent.putExtra("tr.ixvoza.app.playback.IS_MIRROR", mirror);
			intent.putExtra("tr.ixvoza.app.playback.FLAGS", ch.getFlags());
			ctx.sendBroadcast(intent);

			if (liveDictionary != null)
				StatisticsManager.getInstance(ctx).publishEvent(liveDictionary);

		} else {

			int message = R.string.channel_unavailable_3g;

			// mirror is false here, so Wi-Fi availability alone decides between the two messages.
			if (mirror || NetworkHelper.isWifiAvailable(ctx)) {
				message = R.string.channel_unavailable_wifi;
			}

			Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showCantBeCastedDialog(Context ctx) {
		ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);
		dialog.setMessage(ctx.getString(R.string.channel_not_allowed_to_cast));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Show Buy Offer Dialog for Live product using callback
	 */

	public static void showBuyOfferDialog(final Context ctx, final String channelName, String stationId ) {
		// A no-op Runnable lets the dialog listeners call run without a null check.
		showBuyOfferDialog( ctx,  channelName,  stationId , new Runnable() {
			@Override
			public void run() {

			}
		} );
	}


	/**
	 * Show Buy Offer Dialog for Live product using callback
	 */

	public static void showBuyOfferDialog(final Context ctx, final String channelName, String stationId , final Runnable onExitDialog) {

		// Long.parseLong throws NumberFormatException for a non-numeric stationId; the dialog is
		// built later, in whichever callback the query invokes.
		AllProductsTransaction.getNotUserProducts( ctx,Long.parseLong(stationId)
				,AllProductsTransaction.FLAG_LIVE_TV,new ProductAQueryListener<Product>()
				{
					@Override
					public void onCompleted(List<Product> results)
					{
						// Names of unowned products are joined with the "or" string, e.g. Basic
						// and Plus become "Basic" + or + "Plus"; an empty list leaves the name
						// empty.
						List <Product> liveProducts = flitrForNotOwned(results);


							String productName = "";

							if (liveProducts.size() > 0){
							productName = liveProducts.get(0).getName();
							for(int i= 1 ; i< liveProducts.size();i++){

								productName += ctx.getString(R.string.or) + liveProducts.get(i).getName();
							}
							}

						buildDialogMissingProduct(productName,ctx,channelName,onExitDialog);
					}

					@Override
					public void onCompleted(Product results) {
						// The single-product callback uses the name as is, without the ownership
						// filter.
						buildDialogMissingProduct(results.getName(),ctx,channelName,onExitDialog);
					}

				});
	}
	/**
	 * Keeps only the products the user doesn't own yet
	 */
	private static List<Product> flitrForNotOwned(List<Product> results) {

		// Builds a new list, so the caller's list is left unchanged.
		List<Product> products = new ArrayList<Product>();

		for (Product y : results)
		{
			if (!y.isOwned ())
				products.add(y);
		}

		return products;
	}
	/**
	 * Show Buy Offer Dialog for Live product using callback
	 */
	private static void buildDialogMissingProduct(String productName ,final Context ctx,String channelName, final Runnable onExitDialog ) {
		String channelIconUrl = getUrlToImageForChannel(ctx, channelName);
		View title = LayoutInflater.from(ctx).inflate(R.layout.dialog_offer_title, null);
	
		CookieNetworkImageView channelIconView = (CookieNetworkImageView) title.findViewById(R.id.channel_icon);
		
		TextView channelNameView = (TextView) title.findViewById(R.id.channel_name);
		
		TextView availabilityInfoView = (TextView) title.findViewById(R.id.availabilityInfo);
		
		// The same placeholder is used while loading and on error.
		int defaultResId = ImageArtHelper.resIdChannel();
		int errorResId = defaultResId;

		final ImageLoadHelper imageLoadHelper = new ImageLoadHelper();
		imageLoadHelper
				.image(channelIconView)
				.url(channelIconUrl)
				.defaultResId(defaultResId)
				.errorResId(errorResId)
				.load(ctx);

		channelNameView.setText(channelName);

		// Without a call-center parameter the text points to the default share URL; otherwise it
		// shows that parameter, which is read a second time.
		if(ServerParams.checkCallCenterParameter(ctx)== null) {
			availabilityInfoView.setText(String.format(
					ctx.getString(R.string.alertdialog_please_upgrade_product_livetv_with_website_address)
					, productName, ctx.getResources().getString(R.string.share_default_url)));
		} else {
			availabilityInfoView.setText(String.format(
					ctx.getString(R.string.alertdialog_please_upgrade_product_livetv_with_callcenter_number)
					, productName, ServerParams.checkCallCenterParameter(ctx)));
		}
		

		ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);
		dialog.setView(title);
		// Touching outside does not close the dialog; only the buttons or back do.
		dialog.setCanceledOnTouchOutside(false);
		final String brandName = ctx.getString(R.string.brand_name);
		dialog.setPositiveButton(ctx.getString(R.string.go_to_website, brandName),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						UniversalDataCalls.goToLcm(ctx);
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Both listeners run onExitDialog; because cancelling a Dialog also dismisses it, the
		// cancel button reaches the callback through both.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				onExitDialog.run();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				onExitDialog.run();
			}
		});

		dialog.show();
	}

}
