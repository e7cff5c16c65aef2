/*
 * Callbacks for recommendations: a series name for the menu, an owner click by name and id, and a
 * VODMovie item click with its series id, station value and view.
 */
package app.norvator.tv.online.interfaces;

import android.view.View;

import app.norvator.tv.online.ds.models.VODMovie;

public interface RecommendationInterface {

	void setSeriesNameForMenu(String seriesNameForMenu);

	void onOwnerClick(String ownerName, Long ownerId);

	void onRecomItemClick(VODMovie vodMovie, String seriesId,
			Long stationData, View v);
}
