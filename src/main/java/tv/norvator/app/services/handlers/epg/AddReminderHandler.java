/*
 * Registers a reminder for one program with the backend. The constructor holds the values until
 * execute passes them to addReminder. That method publishes a statistics event and posts a JSON
 * body to the reminder endpoint. When the server answers ok, it runs RemindersHandler to refresh
 * the stored reminders. Loading broadcasts bracket the whole call.
 */
package tv.norvator.app.services.handlers.epg;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.misc.SystemHelper;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;
import tv.norvator.app.statistics.ReminderDictionary;
import tv.norvator.app.statistics.StatisticsManager;

public class AddReminderHandler extends DataDownloaderHandler {
	
	private String mChannelName;
	private String mProgramTitle;
	private long mProgramStartTime;
	private String mProgramLocId;

	public AddReminderHandler(Context ctx, String channelName, String programTitle, long programStartTime, String programLocId) {
		super(ctx);
		
		this.mChannelName = channelName;
		this.mProgramTitle = programTitle;
		this.mProgramStartTime = programStartTime;
		this.mProgramLocId = programLocId;
	}

	@Override
	public void execute() {
		addReminder(mChannelName, mProgramTitle, mProgramStartTime, mProgramLocId);
	}
	
	/**
	 * Public, so callers can add a reminder with values other than the stored fields. The
	 * loading-off broadcast at the end is also sent when the request throws one of the two caught
	 * exceptions.
	 */
	public final void addReminder(String channelName, String programTitle, long programStartTime, String programLocId) {
		sendLoadingBroadcast(true);
		
		StatisticsManager.getInstance(mCtx).publishEvent(new ReminderDictionary("norvator", programTitle, channelName));
		
		JSONObject jBody = new JSONObject();
		try {
			jBody.put("channelName", channelName);
			jBody.put("programName", programTitle);
			jBody.put("date", programStartTime);
			jBody.put("locId", programLocId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = jBody.toString();			
		
		WebServiceRequest request = new WebServiceRequest("remind.aspx", body, mCtx);
		request.addParameter("u", SystemHelper.getDeviceId(mCtx));
		request.addParameter("a", "vft");
		
		try {
			String response = request.execute();
			
			// The answer is accepted both as bare ok and as the quoted JSON string "ok". Any other
			// text leaves the reminder list untouched.
			if (response.equals("ok") || response.equals("\"ok\"")) {
				new RemindersHandler(mCtx).execute();
			}
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		}catch (NetworkUnavailableException e) {
			e.printStackTrace();
		}
		sendLoadingBroadcast(false);
	}

}
