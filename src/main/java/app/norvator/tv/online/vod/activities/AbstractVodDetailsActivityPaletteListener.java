/*
 * Applies colours picked from an image's palette to the action bar, its title and the bookmark
 * icon of the activity it is given.
 */
package app.norvator.tv.online.vod.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import androidx.palette.graphics.Palette;
import android.text.Html;

/**
 * A listener to change the UI to the generated palette.
 */
class AbstractVodDetailsActivityPaletteListener implements Palette.PaletteAsyncListener
{
	final AbstractVodDetailsActivity activity;

	AbstractVodDetailsActivityPaletteListener(AbstractVodDetailsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onGenerated(Palette palette)
	{
		String color;

		Palette.Swatch darkMut = palette.getDarkMutedSwatch();
		Palette.Swatch darkVib = palette.getDarkVibrantSwatch();
		Palette.Swatch norVib = palette.getVibrantSwatch();
		Palette.Swatch lightVib = palette.getLightVibrantSwatch();

		// The dark muted swatch takes precedence over dark vibrant; the chosen one tints the
		// action bar at alpha 50 and recolours the title through an HTML font tag.
		if (darkMut != null)
		{
			// A dark muted colour of zero returns at once, which skips the bookmark tint as well.
			if (darkMut.getRgb() == 0)
			{
				return;
			}
			ColorDrawable cDarkMut = new ColorDrawable(darkMut.getRgb());
			cDarkMut.setAlpha(50);
			activity.getSupportActionBar().setBackgroundDrawable(cDarkMut);

			// Masking drops the alpha byte so the colour prints as six hex digits; for example,
			// 0xFF102030 becomes #102030.
			color = String.format("#%06X", (0xFFFFFF & darkMut.getTitleTextColor()));
			activity.getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + color + "\">" + activity.getSupportActionBar().getTitle() + "</font>"));
		}
		else if (darkVib != null)
		{
			ColorDrawable cDarkVib = new ColorDrawable(darkVib.getRgb());
			cDarkVib.setAlpha(50);
			activity.getSupportActionBar().setBackgroundDrawable(cDarkVib);

			color = String.format("#%06X", (0xFFFFFF & darkVib.getTitleTextColor()));
			activity.getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + color + "\">" + activity.getSupportActionBar().getTitle() + "</font>"));
		}

		// The bookmark is multiplied with the light vibrant colour, or with the normal vibrant one
		// when that is missing.
		if (lightVib != null)
		{
			activity.mBookmark.setColorFilter(lightVib.getRgb(), PorterDuff.Mode.MULTIPLY);
		}
		else if (norVib != null)
		{
			activity.mBookmark.setColorFilter(norVib.getRgb(), PorterDuff.Mode.MULTIPLY);
		}
	}
}
