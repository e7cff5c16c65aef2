/*
 * Scrolls by laying children out again rather than through View scrolling. mScrollX is the offset,
 * and onLayout places every child at its running x minus that offset. resetItems creates every
 * adapter view up front, again on each data change, with no recycling, so the child count equals
 * the adapter's count. Drags go through the GestureDetector to scrollToX, and flings are stepped
 * by the Scroller in computeScroll. scrollToX clamps the offset to 0..content width minus view
 * width and requests a layout.
 */
package tv.norvator.app.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose items are laid out side by side and scrolled horizontally (the channel strip of the
 * player, the episodes and recommendations rows). Items are measured at their own width and the
 * view's height; a tap on an item calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Children in adapter order, so an index here is the adapter position used for clicks and
     * setSelection.
     */
    private final List<View> mItemViews = new ArrayList<View>();
    private int mScrollX = 0;
    /**
     * Sum of the children's measured widths from the last layout; until the first layout it is 0,
     * so no scrolling is possible.
     */
    private int mContentWidth = 0;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling so the finger takes over.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // reveals items further right.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has negative velocity but must
                // raise the offset; bounds are 0..getMaxScrollX.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect frame = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(frame);
                    if (frame.contains((int) e.getX(), (int) e.getY())) {
                        // Children are laid out at their on-screen x, so their hit rects and the
                        // tap share this view's coordinates.
                        int position = mItemViews.indexOf(child);
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts at the left edge.
        mScrollX = 0;
        resetItems();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < mItemViews.size()) {
            // getLeft is already shifted by -mScrollX, so adding mScrollX gives the item's content
            // x. Example: left 120 at offset 300 scrolls to 420.
            scrollToX(mItemViews.get(position).getLeft() + mScrollX);
        }
    }

    private void resetItems() {
        removeAllViewsInLayout();
        mItemViews.clear();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // convertView is always null, so the adapter builds a fresh view for each item.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Default size: the item's own width and the full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout avoids a layout request per child; a single requestLayout
                // follows the loop.
                addViewInLayout(child, -1, params, true);
                mItemViews.add(child);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int x = 0;
        for (View child : mItemViews) {
            // UNSPECIFIED width lets each item choose its width; EXACTLY forces every item to the
            // view's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Example: widths 100 and 150 at offset 120 give left edges -120 and -20.
            child.layout(x - mScrollX, 0, x - mScrollX + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        mContentWidth = x;
    }

    private int getMaxScrollX() {
        // Example: content 1000 wide in a view 400 wide allows offsets up to 600; narrower content
        // gives 0.
        return Math.max(0, mContentWidth - getWidth());
    }

    private void scrollToX(int x) {
        mScrollX = Math.max(0, Math.min(x, getMaxScrollX()));
        requestLayout();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each animation frame moves the offset to the scroller's position until the fling
            // ends.
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Horizontal drags scroll the list; taps still reach the items.
        mGesture.onTouchEvent(ev);
        // Any move, vertical ones too, is taken from the children, while down and up pass through.
        // The detector also sees the down here, so onScroll has its start point.
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to AdapterView handling when the detector consumes nothing.
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
