/*
 * RelativeLayout subclass with no behavior of its own; it supplies the three standard view
 * constructors so it can be built from code or XML.
 */
package app.norvator.tv.online.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableTextViewLayout extends RelativeLayout {

    public ExpandableTextViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableTextViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextViewLayout(Context context) {
        super(context);
    }
	
}
