/*
 * Subclasses ExoPlayer's PlayerControlView without adding behaviour, so the standard playback
 * controls can be referenced in layouts under this type; both constructors only pass their
 * arguments to the parent.
 */
package tr.ixvoza.app.helpers.casting;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerControlView;

/**
 * The controls shown for the cast player while a session plays on the receiver. The player
 * screens place it in their layouts and CastPlayerManager hands it the CastPlayer.
 */
public class VodafonePlayerControlView extends PlayerControlView {

    public VodafonePlayerControlView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from XML; attrs carries the layout's attributes on to the
     * parent.
     */
    public VodafonePlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
