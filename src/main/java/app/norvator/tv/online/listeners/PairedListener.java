/*
 * Single callback fired on a successful pairing, carrying no data.
 */
package app.norvator.tv.online.listeners;

public interface PairedListener {

	void onPairedSuccess();

}
