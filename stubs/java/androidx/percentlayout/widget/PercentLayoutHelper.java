/*
 * Stand-in for androidx.percentlayout (percentlayout 1.0.0), which the registry reached here does not
 * serve. Only what tr.ixvoza.app uses: layout params that carry a width percentage
 * (PercentLayoutParams.getPercentLayoutInfo().widthPercent), applied by PercentRelativeLayout.
 */
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /**
     * Only widthPercent here; the library also holds height and margin percentages.
     */
    public static class PercentLayoutInfo {
        /**
         * Fraction (0..1) of the parent's width; a negative value leaves the width as laid out.
         */
        public float widthPercent = -1f;
    }
}
