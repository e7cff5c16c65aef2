/*
 * Receives a rentals VOD click as an owner string and a VOD id.
 */
package app.norvator.tv.online.listeners;

public interface RentalsVodClickListener {

	void onClick(String owner, String vodId);

}
