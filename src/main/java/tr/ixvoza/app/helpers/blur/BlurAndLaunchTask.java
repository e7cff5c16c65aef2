/*
 * Works in three steps across threads: onPreExecute draws the view into a bitmap on the UI thread,
 * doInBackground blurs and writes it off that thread, and onPostExecute starts the activity back
 * on the UI thread. The snapshot field carries the bitmap between the first two steps.
 */
package tr.ixvoza.app.helpers.blur;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import tr.ixvoza.app.helpers.CrashHandler;

/**
 * Snapshots the view rootViewId of the activity, blurs it by scaling it down and up again, writes it
 * to the cache folder and starts the intent with the file path in BG_FILENAME. The intent is
 * started without a background when the view has no size or the file cannot be written.
 */
public class BlurAndLaunchTask extends AsyncTask<Void, Void, String> {

    /**
     * Downscale factor: a 1080 x 1920 view is shrunk to 135 x 240 and stretched back, and the
     * detail lost in between is the blur.
     */
    private static final int SCALE = 8;

    private final Activity activity;
    private final Intent intent;
    private final int rootViewId;
    private Bitmap snapshot;

    public BlurAndLaunchTask(Activity activity, Intent intent, int rootViewId) {
        this.activity = activity;
        this.intent = intent;
        this.rootViewId = rootViewId;
    }

    @Override
    protected void onPreExecute() {
        View root = activity.findViewById(rootViewId);
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            snapshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(snapshot));
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (snapshot == null) {
            return null;
        }
        try {
            // Math.max keeps each side at least 1 pixel, since a side shorter than 8 pixels would
            // otherwise divide to 0.
            Bitmap small = Bitmap.createScaledBitmap(snapshot, Math.max(1, snapshot.getWidth() / SCALE), Math.max(1, snapshot.getHeight() / SCALE), true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, snapshot.getWidth(), snapshot.getHeight(), true);
            // The fixed name means each run overwrites the previous background file.
            File file = new File(activity.getCacheDir(), "share_background.png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                blurred.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing in finally releases the file even when compress throws.
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            CrashHandler.reportException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            intent.putExtra("BG_FILENAME", path);
        }
        activity.startActivity(intent);
    }
}
