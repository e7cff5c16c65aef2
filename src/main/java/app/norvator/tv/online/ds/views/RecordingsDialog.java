/*
 * Builds a plain message dialog on the themed alert dialog, with primary text color and an OK
 * button; the short constructor passes a listener that only cancels the dialog.
 */
package app.norvator.tv.online.ds.views;

import android.content.Context;
import android.content.DialogInterface;

import app.norvator.tv.online.R;
import app.norvator.tv.online.views.ThemedAlertDialog;

public class RecordingsDialog extends ThemedAlertDialog {
    public RecordingsDialog(Context context, String message) {
        this(context, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

    }

    public RecordingsDialog(Context context, String message, DialogInterface.OnClickListener listner) {
        super(context);

        setMessage(message);

        // Clearing the title leaves just the message and the OK button.
        setTitle(null);
        setMessageTextColor(context.getResources().getColor(R.color.primary_text));
        setPositiveButton(R.string.ok, listner);
    }
}
