/*
 * View and screen helpers: screen size in square units, dp to pixel conversion, real screen width,
 * keyboard hiding, the default font, and a progress dialog shown and dismissed with errors
 * reported instead of thrown.
 */
package tr.ixvoza.app.c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import tr.ixvoza.app.R;
import tr.ixvoza.app.helpers.CrashHandler;

public class ViewUtils {

    /**
     * Counts whole squares of squareSize dp across the screen: 1080 px at density 3 is 360 dp, so
     * a square size of 100 gives 3.
     */
    public static int getScreenWidthUnits(Context context, int squareSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        return (int) (dpWidth / squareSize);
    }

    public static int getScreenHeightUnits(Context context, int squareSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpHeight = metrics.heightPixels / metrics.density;
        return (int) (dpHeight / squareSize);
    }

    public static int dpToPx(Context ctx, int dp) {
        // Scales by the screen's measured horizontal dpi over 160 rather than by density: at xdpi
        // 480, 10 dp becomes 30 px.
        return Math.round(dp * (ctx.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int getScreenRealWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        try {
            // getRealSize includes system decorations; where that method is missing, getSize gives
            // the usable size instead.
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }

        return size.x;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The same reference is returned, still set, so callers can assign the result back.
     */
    public static ProgressDialog dismissDialog(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                CrashHandler.reportException(e);
            }
        }

        return progressDialog;
    }

    public static void applyDefaultFont(TextView... labels) {
        for (TextView label : labels) {
            label.setTypeface(TypefaceCache.loadTypeface("VodafoneRg.ttf", label.getContext()));
        }
    }

    /**
     * Returns null when the dialog can't be shown, for example with a finished activity context.
     * The window background is made transparent and the content replaced with the custom progress
     * layout.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        try {
            ProgressDialog progressDialog = ProgressDialog.show(context, null, null, false, false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            progressDialog.setCancelable(true);
            return progressDialog;
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }

        return null;
    }
}
