/*
 * Narrows SimpleSpinnerAdapter to a fixed array of strings, each displayed exactly as given.
 */
package app.norvator.tv.online.adapters;

import android.content.Context;

/**
 * Time-of-day spinner (now, tonight, ...): the entries are shown as given.
 */
public class SpinnerTimeAdapter extends SimpleSpinnerAdapter<String> {

    public SpinnerTimeAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
    }
}
