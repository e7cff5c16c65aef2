/*
 * On each broadcast, reads an image saved in app-private storage under a name derived from the
 * "imageUrl" extra. It decodes the image scaled down toward 160x120 and hands the URL and the
 * bitmap to an ImageCallback. If the file is missing, the callback is still called, with a null
 * bitmap.
 */
package tv.norvator.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import tv.norvator.app.misc.Utils;
import tv.norvator.app.networking.ImageCallback;

public class ImageBroadcastReceiver extends BroadcastReceiver {
	
	public static final String INTENT_FILTER = "tv.norvator.app.networking";
	
	private final ImageCallback mCallback;
	
	public ImageBroadcastReceiver(ImageCallback callback) {
		mCallback = callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
			Bitmap bmp = null;
			// START RESIZING CODE
			try {
				BitmapFactory.Options bOpts = new BitmapFactory.Options();
				// The first pass reads only the dimensions; that stream is then spent, so a second
				// stream is opened for the real decode.
				bOpts.inJustDecodeBounds = true;
				FileInputStream boundsFis = context.openFileInput(Utils.removeSpecialCharactersFromUrl(intent.getExtras().getString("imageUrl")));
				BitmapFactory.decodeStream(boundsFis, null, bOpts);
				try {
					boundsFis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The sample size is the larger of width/160 and height/120, truncated: 800x400
				// gives 5 against 3.33, so 5, while an image smaller than 160x120 gives 0.
				bOpts.inSampleSize = (float)bOpts.outWidth / 160.f > (float)bOpts.outHeight / 120.f?(int)((float)bOpts.outWidth / 160.f):(int)((float)bOpts.outHeight / 120.f);
				bOpts.inJustDecodeBounds = false;
				FileInputStream fis = context.openFileInput(Utils.removeSpecialCharactersFromUrl(intent.getExtras().getString("imageUrl")));
				bmp = BitmapFactory.decodeStream(fis, null, bOpts);
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// END RESIZING CODE
			mCallback.handleImage(intent.getExtras().getString("imageUrl"), bmp);
	}

}
