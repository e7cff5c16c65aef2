/*
 * Reports a changed time range as two long values, from and to.
 */
package app.norvator.tv.online.listeners;

public interface RecordingsAvailableTimeListener {

	void onTimeChanged(long dateFrom, long dateTo);

}
