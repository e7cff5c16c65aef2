/*
 * Lists the audio and subtitle streams of the current PRMediaPlayer media description, applies a
 * chosen stream, and shows the choices in a dialog. getAvailableStreamsV1 turns the player's
 * streams into StreamIndex items. createDialog splits these by type into two horizontal lists. A
 * click marks one item selected, clears the rest of its type and hands the item to the Player. The
 * static fields hold the player and the lists of the most recently built dialog, and the click
 * listeners read them.
 */
package app.norvator.tv.online.ds.streaming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.norvator.tv.online.R;
import app.norvator.tv.online.playback.Player;

import com.microsoft.playready.AudioInfo;
import com.microsoft.playready.MediaDescription;
import com.microsoft.playready.MediaException;
import com.microsoft.playready.MediaStream;
import com.microsoft.playready.PRMediaPlayer;
import com.microsoft.playready.TextInfo;

import java.util.ArrayList;
import java.util.Map;

public class DubsAndSubsHandler {
	static Player mPlayer;
	static RecyclerView mAudioList;
	static RecyclerView mSubsList;

	/**
	 * Deselects every stream of the given type except the one at index, leaving other types alone.
	 * With audio at 0 and 1 and text at 2, index 1 with AUDIO clears only stream 0; index -1
	 * clears both audio streams.
	 */
	public static void unselectEverythingElse(MediaDescription mediaDescription, int index, MediaStream.StreamType streamType)
	{
		if(mediaDescription == null || streamType == null)
			return;
		
		int streamCount = mediaDescription.getStreamCount();
		
		for(int i = 0; i < streamCount; i++)
		{
			MediaStream stream = mediaDescription.getStreamAt(i);
			if(i != index) {
				if(stream.getStreamType().equals(streamType))
					stream.setSelected(false);
			}
		}
	}

	/**
	 * Same rule over a StreamIndex list, where index is a position in that list.
	 */
	public static void unselectEverythingElse (ArrayList<StreamIndex> model, int index, MediaStream.StreamType streamType) {
		for (int i = 0; i < model.size(); i++) {
			StreamIndex m = model.get(i);
			if (i != index) {
				if(m.getType().equals(streamType)) {
					m.setIsSelected(false);
				}
			}
		}
	}

	/**
	 * Returns the position of the first stream whose name matches exactly, or -1 when nothing
	 * matches or either argument is null.
	 */
	public static int findIndexByName(MediaDescription mediaDescription, String name)	{
		if(mediaDescription == null || name == null)
			return -1;
		
		int streamCount = mediaDescription.getStreamCount();

		for(int i = 0 ; i < streamCount; i++)		{
			MediaStream stream = mediaDescription.getStreamAt(i);
			if(stream.getName().equals(name))
				return i;
		}
		return -1;
	}
	
	public static void setStream(StreamIndex select, PRMediaPlayer player) {
		if (select == null || player == null) {
			return;
		}
		MediaDescription mediaDescription = player.getCurrentMediaDescription();
		
		int index = findIndexByName(mediaDescription, select.getName());
		if(index != -1)
			mediaDescription.getStreamAt(index).setSelected(true);
		// If the name was not found, index is -1, so every stream of that type is deselected and
		// the selection is still sent.
		unselectEverythingElse(mediaDescription, index, select.getType());

		// Any failure to apply the selection is printed and ignored, and the caller gets no
		// signal.
		try {
			player.updateMediaSelection(mediaDescription);
		} catch (MediaException e) {
			e.printStackTrace();
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Returns an empty list, never null, when there is no player or no current media description.
	 */
	public static ArrayList<StreamIndex> getAvailableStreamsV1(PRMediaPlayer mediaPlayer) {
		ArrayList<StreamIndex> ret = new ArrayList<StreamIndex>();
		if (mediaPlayer == null || mediaPlayer.getCurrentMediaDescription() == null) {
			return ret;
		}
		int streamCount = mediaPlayer.getCurrentMediaDescription().getStreamCount();
		for (int i = 0; i < streamCount; i++) {
			MediaStream stream = mediaPlayer.getCurrentMediaDescription().getStreamAt(i);
			Map<String, String> map = stream.getStreamAttributes();
			String subtype = null;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey().equals("Subtype")) {
					subtype = entry.getValue();
				}
			}
			String language = null;
			// Language comes from the first media representation, cast to AudioInfo or TextInfo by
			// stream type; other types get a null language.
			switch (stream.getStreamType()) {
				case AUDIO:
					AudioInfo audioInfo = ((AudioInfo) stream.getMediaRepresentationAt(0));
					language = audioInfo.getLanguage();
					break;
				case TEXT:
					language = ((TextInfo) stream.getMediaRepresentationAt(0)).getLanguage();
					break;
				default:
					break;
			}
			StreamIndex streamIndex = new StreamIndex(stream.getName(), language, stream.getStreamType(), subtype, stream.isSelected());
			ret.add(streamIndex);
		}
		return ret;
	}

	/**
	 * The context must be an Activity, because the layout inflater is taken from it by cast.
	 */
	@SuppressLint("InflateParams")
	public static AlertDialog createDialog(Context context, ArrayList<StreamIndex> model, Player player) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setCancelable(true);

		mPlayer = player;

		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.player_settings, null);

		mAudioList = (RecyclerView) view.findViewById(R.id.player_settings_list_audio);
		mSubsList = (RecyclerView) view.findViewById(R.id.player_settings_list_subtitles);
		TextView audioLabel = (TextView) view.findViewById(R.id.player_settings_audio_text);
		TextView subsLabel = (TextView) view.findViewById(R.id.player_settings_subs_text);
		RelativeLayout relativeLayoutPlayerSettingsAudio = (RelativeLayout) view.findViewById(R.id.relativeLayout_player_settings_audio);
		RelativeLayout relativeLayoutPlayerSettingsSubs = (RelativeLayout) view.findViewById(R.id.relativeLayout_player_settings_subs);

		LinearLayoutManager lm = new LinearLayoutManager(context);
		lm.setOrientation(LinearLayoutManager.HORIZONTAL);
		mAudioList.setLayoutManager(lm);
		LinearLayoutManager lm2 = new LinearLayoutManager(context);
		lm2.setOrientation(LinearLayoutManager.HORIZONTAL);
		mSubsList.setLayoutManager(lm2);

		// The split lists hold the same StreamIndex objects as model, so selection changes made in
		// the dialog show in the caller's list.
		ArrayList<StreamIndex> audioModel = getModel(MediaStream.StreamType.AUDIO, model);
		ArrayList<StreamIndex> subsModel = getModel(MediaStream.StreamType.TEXT, model);

		// A type with no streams hides its list, label and container, and gets no adapter.
		if (audioModel.isEmpty()) {
			mAudioList.setVisibility(View.GONE);
			audioLabel.setVisibility(View.GONE);
			relativeLayoutPlayerSettingsAudio.setVisibility(View.GONE);
		} else {
			mAudioList.setAdapter(new PlayerDubsAndSubsAdapter(context, audioModel, onStreamSelected(mAudioList)));
		}

		if (subsModel.isEmpty()) {
			mSubsList.setVisibility(View.GONE);
			subsLabel.setVisibility(View.GONE);
			relativeLayoutPlayerSettingsSubs.setVisibility(View.GONE);
		} else {
			mSubsList.setAdapter(new PlayerDubsAndSubsAdapter(context, subsModel, onStreamSelected(mSubsList)));
		}

		dialogBuilder.setView(view);

		AlertDialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * position is an index into that list's filtered model, which is why the adapter's model, not
	 * the full list, is passed to unselectEverythingElse.
	 */
	private static AdapterView.OnItemClickListener onStreamSelected(final RecyclerView outputList) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (outputList != null) {
					StreamIndex streamIndex = (StreamIndex) ((PlayerDubsAndSubsAdapter) outputList.getAdapter()).getItem(position);
					streamIndex.setIsSelected(true);
					unselectEverythingElse(((PlayerDubsAndSubsAdapter) outputList.getAdapter()).getModel(), position, streamIndex.getType());
					((PlayerDubsAndSubsAdapter) outputList.getAdapter()).notifyDataSetChanged();
					if (mPlayer != null) {
						mPlayer.setStream(streamIndex);
					}
				}
			}
		};
	}

	/**
	 * Keeps the input order, so the first audio stream in model is position 0 in the audio list.
	 */
	private static ArrayList<StreamIndex> getModel(MediaStream.StreamType type, ArrayList<StreamIndex> model) {
		ArrayList<StreamIndex> ret = new ArrayList<StreamIndex>();
		for (StreamIndex index : model) {
			if (index.getType().equals(type)) {
				ret.add(index);
			}
		}
		return ret;
	}
}
