/*
 * Immutable ExoPlayer Timeline for a Cast queue, with one window and one period per item id, in
 * the given order. The constructor copies the ids and looks up each id's duration, default
 * position and placeholder flag in a SparseArray of WindowInfo, falling back to WindowInfo.EMPTY.
 * getWindow and getPeriod read those arrays by index, and a SparseIntArray maps an id back to its
 * index. equals and hashCode compare the four arrays, so two timelines built from equal data are
 * equal.
 */
package tr.ixvoza.app.helpers.casting;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;

import java.util.Arrays;

final class CastTimeline extends Timeline {

    /**
     * Item ids in queue order. Index i is both window i and period i, and the id also serves as
     * the period's uid.
     */
    private final int[] windowIds;
    /**
     * Maps an item id to its index; filled once in the constructor.
     */
    private final SparseIntArray indexById;
    /**
     * Zero windows, so getIndexOfPeriod returns -1 for any uid.
     */
    public static final CastTimeline EMPTY = new CastTimeline(new int[0], new SparseArray<>());

    private final long[] durationsUs;
    private final long[] defaultPositionsUs;
    private final boolean[] isPlaceholder;

    @Override
    public int getWindowCount() {
        return windowIds.length;
    }

    @Override
    public int getPeriodCount() {
        // Each window holds exactly one period, so the two counts are always equal.
        return windowIds.length;
    }

    @Override
    public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        int id = windowIds[windowIndex];
        long durationUs = durationsUs[windowIndex];
        // The window is seekable only when its duration is known and is never dynamic. Its first
        // and last period index are both its own index.
        window.set(id, new MediaItem.Builder().setMediaId(String.valueOf(id)).build(), null, C.TIME_UNSET, C.TIME_UNSET, C.TIME_UNSET,
                durationUs != C.TIME_UNSET, false, null, defaultPositionsUs[windowIndex], durationUs, windowIndex, windowIndex, 0);
        window.isPlaceholder = isPlaceholder[windowIndex];
        return window;
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
        int id = windowIds[periodIndex];
        // The period's id and uid are both the item id, boxed as an Integer, and its position in
        // the window is 0.
        period.set(id, id, periodIndex, durationsUs[periodIndex], 0);

        return period;
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        // Uids that are not Integers, and ids that are not in the timeline, give -1.
        return uid instanceof Integer ? indexById.get((int) uid, -1)
                : -1;
    }

    @Override
    public Integer getUidOfPeriod(int periodIndex) {
        return this.windowIds[periodIndex];
    }

    public CastTimeline(int[] windowIds, SparseArray<WindowInfo> timelines) {
        int windowCount = windowIds.length;
        indexById = new SparseIntArray(windowCount);
        // The ids are copied, so later changes to the caller's array cannot alter this timeline.
        this.windowIds = Arrays.copyOf(windowIds, windowCount);

        durationsUs = new long[windowCount];
        defaultPositionsUs = new long[windowCount];
        isPlaceholder = new boolean[windowCount];

        for(int i = 0; i < this.windowIds.length; i++) {
            int id = this.windowIds[i];
            // If an id appears twice, the lookup keeps its last index.
            indexById.put(id, i);
            // An id missing from the map gets EMPTY: unknown duration and default position, and no
            // placeholder flag.
            WindowInfo windowInfo = timelines.get(id, WindowInfo.EMPTY);

            durationsUs[i] = windowInfo.durationUs;

            // An unset default position counts as the start of the window
            defaultPositionsUs[i] =
                    windowInfo.defaultPositionUs == -9223372036854775807L ? 0 : windowInfo.defaultPositionUs;
            isPlaceholder[i] = windowInfo.placeholder;
        }
    }

    /**
     * Per-item timing and placeholder flag supplied by the caller, keyed by item id in the
     * constructor's SparseArray.
     */
    public static final class WindowInfo {

        public final long durationUs;

        public final long defaultPositionUs;

        public final boolean placeholder;

        public static final WindowInfo EMPTY = new WindowInfo();

        private WindowInfo() {
            // Both times take the same unset value that the constructor checks for and that
            // getWindow compares against as C.TIME_UNSET.
            this(-9223372036854775807L, -9223372036854775807L, false);
        }

        public WindowInfo(
                long durationUs,
                long defaultPositionUs,
                boolean isPlaceholder) {
            this.durationUs = durationUs;
            this.defaultPositionUs = defaultPositionUs;
            this.placeholder = isPlaceholder;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CastTimeline)) {
            return false;
        }
        CastTimeline that = (CastTimeline) other;
        // indexById is not compared, because it is derived entirely from windowIds.
        return Arrays.equals(windowIds, that.windowIds)
                && Arrays.equals(durationsUs, that.durationsUs)
                && Arrays.equals(defaultPositionsUs, that.defaultPositionsUs)
                && Arrays.equals(isPlaceholder, that.isPlaceholder);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(windowIds);
        result = 31 * result + Arrays.hashCode(durationsUs);
        result = 31 * result + Arrays.hashCode(defaultPositionsUs);
        result = 31 * result + Arrays.hashCode(isPlaceholder);
        return result;
    }
}
