/*
 * Measures a linear RecyclerView so it can wrap its content, by binding and measuring every
 * adapter item during onMeasure. Sizes along the orientation are summed, while the cross-axis size
 * comes from the first item alone. The spec size wins only when its mode is EXACTLY. The helper
 * writes each result into the shared two-slot buffer, which onMeasure reads right after each call.
 */
package tr.ixvoza.app.helpers;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DynamicLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused buffer: slot 0 holds the last measured width and slot 1 the last measured height,
     * both including margins.
     */
    private int[] measuredSizes = new int[2];

    /**
     * Fetches and binds the view for the position, then measures it against the parent specs minus
     * this manager's padding. It adds the view's margins and hands the view back to the recycler,
     * so the pass leaves no extra views attached.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        recycler.bindViewToPosition(view, position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(
                    widthSpec,
                    getPaddingLeft() + getPaddingRight(),
                    p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    heightSpec,
                    getPaddingTop() + getPaddingBottom(),
                    p.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);

        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // Every item is bound and measured on each pass, so the cost grows with the item count,
        // and an empty adapter leaves width and height at 0. Along the scroll axis each child is
        // measured UNSPECIFIED, so it takes its own size. For a vertical list with items 40, 60
        // and 50 tall, height becomes 150 and width is the first item's width.
        for (int i = 0; i < getItemCount(); i++) {
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), heightSpec, measuredSizes);

                // Adjust width as necessary
                int measuredWidth = measuredSizes[0];
                width += measuredWidth;

                if (i == 0) {
                    int measuredHeight = measuredSizes[1];
                    height = measuredHeight;
                }
            } else {
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSizes);

                // Adjust height as necessary
                int measuredHeight = measuredSizes[1];
                height += measuredHeight;

                if (i == 0) {
                    int measuredWidth = measuredSizes[0];
                    width = measuredWidth;
                }
            }
        }

        // Use the measured content size unless the spec is exact.
        widthSize = (widthMode != View.MeasureSpec.EXACTLY) ? width : widthSize;
        heightSize = (heightMode != View.MeasureSpec.EXACTLY) ? height : heightSize;

        setMeasuredDimension(widthSize, heightSize);

    }

    protected DynamicLinearLayoutManager() {
        super(null);
    }
}
