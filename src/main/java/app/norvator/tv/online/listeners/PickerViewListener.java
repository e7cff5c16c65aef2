/*
 * Reports the index of the value newly selected in a picker view.
 */
package app.norvator.tv.online.listeners;

public interface PickerViewListener {

	public void onValueChanged(int selectedValueIndex);

}
