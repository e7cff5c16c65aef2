/*
 * Callback for taps on a recommended VOD item or on its owner.
 */
package tv.norvator.app.interfaces;

public interface RecommendationInterface {

	void onRecomItemClick(String vodId, String ownerId, Long ownerFlag);

	void onOwnerClick(String ownerId, Long ownerFlag);

}
