/*
 * Masks text for display by giving the view a character sequence that has the source text's length
 * but returns a bullet at every position, leaving the source itself unchanged. getTransformation
 * wraps the source in the inner sequence, and subSequence wraps each slice again, so any range
 * taken from the result stays masked.
 */
package app.norvator.tv.online.ds.android.text.method;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public class CharToDotTransformationMethod implements TransformationMethod {

    protected static char DOT = '\u2022';

    public CharToDotTransformationMethod() {
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence,
                                          View view) {
        return new DotSequence(charSequence);
    }

    @Override
    public void onFocusChanged(View view, CharSequence charSequence, boolean b,
                               int i, Rect rect) {
        // ignoring this
    }

    protected class DotSequence implements CharSequence {
        protected final CharSequence mCharSequence;

        public DotSequence(CharSequence charSequence) {
            mCharSequence = charSequence;
        }

        @Override
        public char charAt(int index) {
            return DOT;
        }

        @Override
        public int length() {
            // The wrapped text is held by reference, so if it is editable, later edits change the
            // masked length too.
            return mCharSequence.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new DotSequence(mCharSequence.subSequence(start, end));
        }
    }
}
