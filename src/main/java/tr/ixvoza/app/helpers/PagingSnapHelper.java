/*
 * Snap helper for a RecyclerView that returns a vertical snap distance of zero every second time
 * in a row that the same vertical distance comes back from LinearSnapHelper.
 */
package tr.ixvoza.app.helpers;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PagingSnapHelper extends LinearSnapHelper {

    private int lastOffset = 0;
    private boolean skipNext = false;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {

        int[] snapDistance = super.calculateDistanceToFinalSnap(layoutManager, targetView);


        // Trace with three calls that all give 40. The first stores 40. The second matches and
        // only sets skipNext. The third matches again, so it returns 0 and clears skipNext. A
        // different value in between leaves skipNext as it is.
        if(lastOffset == snapDistance[1]) {
            if(skipNext) {
                snapDistance[1] = 0;
                skipNext = false;
            } else {
                skipNext = true;
            }
        }

        // The possibly zeroed value is stored, so right after a zeroed call the next raw 40 no
        // longer matches.
        lastOffset = snapDistance[1];

        return snapDistance;
    }
}
