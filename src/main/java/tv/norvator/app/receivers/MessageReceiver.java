/*
 * Handles incoming push-message broadcasts. It always clears the cached inbox first. Unless
 * notifications have been switched off through setNotification, it then parses the extras into a
 * message and posts a system notification. Tapping that notification opens the logon activity with
 * a custom-scheme URI naming an EPG channel or a VOD item, when the message is one of those kinds.
 * If the screen is off, it is briefly woken.
 */
package tv.norvator.app.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.net.URLEncoder;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.LogonActivity;
import tv.norvator.app.models.GCMMessage;
import tv.norvator.app.models.InboxMsgs;

/**
 * GCM messages receiver, that receive notifications from server and displays them on notification bar.
 *
 */
public class MessageReceiver extends BroadcastReceiver {

	public static final String MESSAGE_RECEIVED = "tv.norvator.app.GCM_MSG_RECEIVE";
	
	/**
	 * Static and volatile so that a change made through setNotification on any thread is seen by
	 * later broadcasts.
	 */
	private static volatile boolean sNotify = true;

	private static final String CHANNEL_ID = "messages";
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// clears messages cache
		InboxMsgs.clearMessages(context);
		
		if(sNotify) {
			// parse GCM msg
			GCMMessage message = GCMMessage.parseBundle(intent.getExtras());
			// shows notification in Android notification bar
			showNotification(context, message);
		} else {
			Log.w(getClass().getSimpleName(), "Notification display suppressed");
		}
	}
	
	private void showNotification(Context context, GCMMessage message) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent activityIntent = new Intent(context, LogonActivity.class);
		
		// if it's EPG we should start channel
		if(message instanceof GCMMessage.EpgGcm) {
			GCMMessage.EpgGcm epgMsg = (GCMMessage.EpgGcm) message;
			// Values are URL-encoded so characters such as & or = in a channel name or id can't
			// break the query string.
			String ch = URLEncoder.encode(epgMsg.getChannelName());
			String locId = URLEncoder.encode(epgMsg.getLocId());
			activityIntent.setData(Uri.parse("norvator://?channel="+ch+"&l="+locId+"&s=1"));
		} else if(message instanceof GCMMessage.VodGcm) {
			activityIntent.setData(Uri.parse("norvator://?m="+URLEncoder.encode(((GCMMessage.VodGcm) message).getId())));
		}
		// FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code, so a
		// tap carries this message's URI; FLAG_IMMUTABLE keeps other apps from changing it.
		PendingIntent startIntent =	PendingIntent.getActivity(context, 0, 
																	activityIntent,
																PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// Falls back to a default string when the message carries no text.
		String msgText = message.getText() == null ? context.getString(R.string.imc_def_msg) : message.getText(); 

		msgText = msgText + " ";
		Notification.Builder builder;
		// From Android O on, a notification must belong to a channel; creating the channel on
		// every call is allowed when the id already exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.inbox),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Notification n = builder
				.setSmallIcon(tr.ixvoza.app.R.drawable.home_icon)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(message.getSender())
				.setContentText(msgText + message.toString())
				.getNotification();

		
		n.defaults = Notification.DEFAULT_ALL;
		n.contentIntent = startIntent;
		n.tickerText = msgText + message.toString();
		n.defaults = Notification.DEFAULT_ALL;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		
		PowerManager pM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pM.isScreenOn();

		if(!isScreenOn) {
			PowerManager.WakeLock wl = pM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getClass().getName());
			// The timeout releases the wake lock after 5 seconds without an explicit release call.
			wl.acquire(5000);
		}

		// The id is the same every time, so each new notification replaces the previous one rather
		// than stacking.
		nm.notify(getClass().hashCode(), n);
	}

	/**
	 * Enables or disables showing notifications.
	 *
	 */
	public static void setNotification(boolean on) {
		sNotify = on;
	}
}
