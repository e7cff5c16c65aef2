/*
 * Callback for a tap on a rented VOD, given by its id.
 */
package tv.norvator.app.listeners;

public interface RentalsVodClickListener {

	void onClick(String vodId);

}
