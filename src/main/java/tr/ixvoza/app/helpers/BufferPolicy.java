package tr.ixvoza.app.helpers;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * Load control of the live player; it buffers as much as ExoPlayer's default policy.
 */
public class BufferPolicy extends DefaultLoadControl {
}
