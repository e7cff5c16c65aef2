/*
 * Linear layout manager whose smooth scrolls end with the target item aligned to the start of the
 * list. A fresh scroller is created for each request and started through this manager.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SnappingLinearLayoutManager extends LinearLayoutManager  {
    public SnappingLinearLayoutManager(Context context, int direction, boolean b) {

        super(context, direction, b);

    }
    @Override

    public void smoothScrollToPosition(RecyclerView recycler, RecyclerView.State state, final int position) {

        final SnappingScroller snappingScroller = new SnappingScroller(recycler.getContext());

        snappingScroller.setTargetPosition(position);

        startSmoothScroll(snappingScroller);

    }
    /**
     * Takes its scroll direction from the outer manager and returns -1, LinearSmoothScroller's
     * snap-to-start value, for vertical snapping. Only the vertical preference changes, so
     * horizontal lists keep the default snapping.
     */
    private class SnappingScroller extends LinearSmoothScroller {
        @Override
        public PointF computeScrollVectorForPosition(final int i) {
            return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(i);
        }
        @Override
        protected int getVerticalSnapPreference() {
            // Snap the target view to the start
            return -1;
        }
        public SnappingScroller(final Context context) {
            super(context);
        }
    }
}
