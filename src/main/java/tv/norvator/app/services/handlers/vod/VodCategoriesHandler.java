/*
 * Downloads the category list from categories.aspx, with no parameters, and replaces the local
 * categories table with it. execute calls loadVodCategories, which runs the request and passes the
 * response to insertVodCategories. That method is public, so a caller that already holds a
 * response can load it directly. Failures are only printed.
 */
package tv.norvator.app.services.handlers.vod;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import tv.norvator.app.data.VodContentProvider;
import tv.norvator.app.exceptions.NetworkUnavailableException;
import tv.norvator.app.exceptions.NotLoggedInException;
import tv.norvator.app.networking.WebServiceRequest;
import tv.norvator.app.services.handlers.DataDownloaderHandler;

/**
 * Gets the list of vod categories.
 */

public class VodCategoriesHandler extends DataDownloaderHandler {

	public VodCategoriesHandler(Context ctx) {
		super(ctx);
	}

	@Override
	public void execute() {
		loadVodCategories();
	}

	private void loadVodCategories(){
		final WebServiceRequest request = new WebServiceRequest("categories.aspx", mCtx);
		try {
			final String response = request.execute();
			insertVodCategories(response);
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		}
	}

	public void insertVodCategories(String resp){
		// Every category row is deleted before parsing, so a response that fails to parse leaves
		// the table empty.
		mCtx.getContentResolver().delete(VodContentProvider.CONTENT_VOD_CATEGORIES_URI, null, null);
		try {
			final JSONArray array = new JSONArray(resp);
			final ContentValues[] values = new ContentValues[array.length()];
			for (int i =0; i< array.length(); i++){
				final ContentValues value = new ContentValues();
				// Each element is a positional array of name, numeric id and second name, e.g.
				// ["Drama", 7, "Drama"]; a missing or mistyped entry aborts the whole insert.
				final JSONArray category = array.getJSONArray(i);
				value.put("categoryName", category.getString(0));
				value.put("categoryId", category.getInt(1));
				value.put("categoryNameSecond", category.getString(2));
				values[i] = value;
			}
			mCtx.getContentResolver().bulkInsert(VodContentProvider.CONTENT_VOD_CATEGORIES_URI, values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
