/*
 * Sends every touch event to a scale detector first, and to a gesture detector only when no pinch
 * is in progress, and turns the results into four overridable callbacks. A pinch multiplies its
 * factors from begin to end and reports the total once, in onZoom. A fling becomes a swipe only
 * when it is mostly horizontal and passes both the distance and the velocity thresholds.
 */
package tr.ixvoza.app.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Turns touches on a view into taps, horizontal swipes and pinch zoom. Subclasses override the
 * callbacks they need; the zoom factor is above 1 when the fingers move apart.
 */
public class GestureTouchListener implements View.OnTouchListener {

    /**
     * Minimum horizontal travel, in the events' pixel coordinates, for a fling to count as a
     * swipe; SWIPE_VELOCITY is the matching minimum speed.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the down event, so onTouch returns true for it and the
                // view keeps receiving the rest of the gesture; otherwise tap and fling callbacks
                // would never arrive.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event can be null when the detector did not see the gesture's down event;
                // such flings are ignored rather than dereferenced.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Example: dx = -150, dy = 40, velocityX = -800 passes all three tests, and with
                // dx negative calls onSwipeLeft. dx = 80 fails the distance test, and dx = 120
                // with dy = 200 fails the horizontal test.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float scale;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Reset at the start of each pinch so that onZoom reports only that gesture's
                // total.
                scale = 1;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Step factors multiply: steps of 1.1 and then 1.2 give 1.32 at onScaleEnd, and a
                // value below 1 means the fingers moved together.
                scale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                onZoom(scale);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While pinching, the gesture detector is skipped so that the moving fingers are not also
        // read as a tap or a fling.
        if (scaleDetector.isInProgress()) {
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void onZoom(float factor) {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onTap() {
    }
}
