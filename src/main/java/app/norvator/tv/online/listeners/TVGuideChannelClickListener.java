/*
 * TV guide clicks on a channel, program or stream button, plus a long click, each with the view
 * and an int index or id.
 */
package app.norvator.tv.online.listeners;

import android.view.View;

public interface TVGuideChannelClickListener {

	void onChannelClick(View programme, int ch);

	void onProgramClick(View programme, int index);

	void onStreamClick(View streamButton, int streamId);

	void onLongClick(View v, int chIndex);

}
