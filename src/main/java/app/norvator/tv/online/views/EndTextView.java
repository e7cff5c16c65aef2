/*
 * TextView subclass that behaves like a standard TextView and also holds a reference to an
 * ExpandableTextViewLayout given through setParent.
 */
package app.norvator.tv.online.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EndTextView extends TextView{

	@SuppressWarnings("unused")
	private ExpandableTextViewLayout mParent;

	public EndTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EndTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EndTextView(Context context) {
		super(context);
	}
	
	public void setParent(ExpandableTextViewLayout parent){
		mParent = parent;
	}

}
