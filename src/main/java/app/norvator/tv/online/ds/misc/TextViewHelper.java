/*
 * Shows a TextView with the given text when the condition holds; otherwise hides it with GONE,
 * leaving its old text unchanged.
 */
package app.norvator.tv.online.ds.misc;

import android.view.View;
import android.widget.TextView;

public class TextViewHelper {

    public static void setTextIfGone(TextView tv, CharSequence value, boolean condition)
    {
        if (condition)
        {
            tv.setText(value);
            tv.setVisibility(View.VISIBLE);
        } else
        {
            tv.setVisibility(View.GONE);
        }
    }
}
