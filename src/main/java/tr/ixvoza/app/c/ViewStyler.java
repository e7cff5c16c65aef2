/*
 * Builds view backgrounds: a rounded, color-darkened snapshot of an image view, and a rounded
 * solid-color shape sized in dp.
 */
package tr.ixvoza.app.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import tr.ixvoza.app.R;
import tr.ixvoza.app.helpers.CrashHandler;

public class ViewStyler {

    public static void applyBlurBackground(final Context context, final AppCompatImageView source, final LinearLayout destination) {
        // Posting runs the work after layout, when the destination's width and height are known; a
        // zero size makes createBitmap throw, and the catch reports it.
        destination.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The bitmap takes the destination's size, so the source view is drawn into it
                    // from its top-left corner and anything outside is cropped.
                    Bitmap input = Bitmap.createBitmap(destination.getWidth(), destination.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(input);
                    source.draw(canvas);

                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), input);
                    roundedBitmapDrawable.setCornerRadius(20.0f);

                    // DARKEN keeps the darker of each pixel and the color, tinting light areas
                    // toward it.
                    roundedBitmapDrawable.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.DARKEN);
                    destination.setBackgroundDrawable(roundedBitmapDrawable);
                } catch (Exception ex) {
                    CrashHandler.reportException(ex);
                }
            }
        });
    }

    public static GradientDrawable createRoundedBackground(View v, int cornerRadiusDp, int bgColorRes) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The radius is converted from dp with ViewUtils.dpToPx and the color resolved from its
        // resource id; the drawable is set on the view and also returned for later changes.
        gradientDrawable.setCornerRadius(ViewUtils.dpToPx(v.getContext(), cornerRadiusDp));
        gradientDrawable.setColor(ContextCompat.getColor(v.getContext(), bgColorRes));
        v.setBackgroundDrawable(gradientDrawable);
        return gradientDrawable;
    }
}
