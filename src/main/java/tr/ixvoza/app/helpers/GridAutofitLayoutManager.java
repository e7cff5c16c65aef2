/*
 * Grid layout manager that can size its span count from a column width just before laying out
 * children. The recalculation runs once per request flag, and only when the column width and both
 * view dimensions are positive.
 */
package tr.ixvoza.app.helpers;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutofitLayoutManager extends GridLayoutManager {

    private int columnWidth;
    private boolean needsSpanRecalculation;

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int rightLimit = getWidth();
        int bottomLimit = getHeight();

        // The span count is the usable extent across the scroll direction divided by columnWidth,
        // with a minimum of 1. For example, width 1080 with 20 padding on each side and
        // columnWidth 300 gives 1040 / 300 = 3.
        if (needsSpanRecalculation && columnWidth > 0 && rightLimit > 0 && bottomLimit > 0) {
            int spanCount;
            if(getOrientation() == LinearLayoutManager.VERTICAL)
                spanCount = Math.max(1, (rightLimit - getPaddingRight() - getPaddingLeft()) / columnWidth);
            else
                spanCount = Math.max(1, (bottomLimit - getPaddingTop() - getPaddingBottom()) / columnWidth);

            setSpanCount(spanCount);
            needsSpanRecalculation = false;
        }

        super.onLayoutChildren(recycler, state);
    }

    protected GridAutofitLayoutManager() {
        super(null, 1);
    }
}
