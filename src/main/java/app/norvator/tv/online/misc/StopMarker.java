/*
 * Resumes playback from a saved stop marker and saves new ones. checkStopMarker fetches the
 * movie's marker through StopMarkerTransaction and, when it lies more than 5000 past the start and
 * more than 5000 before mStreamDuration, shows a dialog whose buttons either seek to the marker
 * and play or only play; otherwise it just plays. setStopMarker stores a truncated position.
 */
package app.norvator.tv.online.misc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.norvator.tv.online.ds.listeners.OnCompleteListener;
import app.norvator.tv.online.ds.transactions.StopMarkerTransaction;
import app.norvator.tv.online.ui.StopMarkerDialog;

public class StopMarker {
	public interface StopMarkerCallback {
		public void seekTo(long position);
		public void play();
	}
	private StopMarkerDialog mStopMarkerDialog;
	private Context mCtx;
	
	public StopMarkerDialog getmStopMarkerDialog() {
		return mStopMarkerDialog;
	}
	public StopMarker(Context ctx) {
		mCtx = ctx;
	}
	public void checkStopMarker(final StopMarkerCallback callback, final Long mStreamDuration, String movieId) {
		StopMarkerTransaction.getStopMarker(mCtx, movieId, new OnCompleteListener<Long>() {
			@Override
			public void onCompleted(final Long result) {
				// With duration 60000, marker 30000 shows the dialog, while 3000, or 57000 with
				// only 3000 left, plays directly.
				if(result > 5000 && mStreamDuration - result > 5000){
					mStopMarkerDialog = new StopMarkerDialog(mCtx, result.intValue(), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.seekTo(result);
							callback.play();
							dialog.dismiss();
						}
					}, 
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.play();
							dialog.dismiss();
						}
					});
					mStopMarkerDialog.show();
				}else{
					callback.play();
				}
			}
		});
	}
	
	public void setStopMarker(long currentPosition, long duration, String movieId) {
		// Divides both values by 1000, truncating; when they land on the same value, say 60500 of
		// 60900, -1 is stored instead.
		int position = (int) (currentPosition / 1000);
		int dur = (int) (duration / 1000);
		if(position == dur){
			position = -1;
		}
		if(movieId!= null){
			StopMarkerTransaction.setStopMarker(mCtx, movieId, position);
		}
	}

}
