/*
 * Wires the ten views of one channel row to the fields of a WatchTVAdapter.ViewHolder, and
 * detaches them again. These include the two layouts that the progress indicator is drawn into.
 * The constructor resolves each id under the row's root view and assigns it. unbind nulls the same
 * fields and the stored target.
 */
package tr.ixvoza.app.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class WatchTVAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; its null state is what marks the bindings as
     * already cleared.
     */
    private WatchTVAdapter.ViewHolder target;

    /**
     * Each lookup throws if the id is missing from source or the found view has another class. A
     * layout lacking any of these ten views therefore fails when the holder is created, not on
     * first use.
     */
    public WatchTVAdapter$ViewHolder_ViewBinding(WatchTVAdapter.ViewHolder target, View source) {
        this.target = target;

        target.linearLayoutDetail = Utils.findRequiredViewAsType(source, R.id.linear_layout_watch_tv_detail, "field 'linearLayoutDetail'", LinearLayout.class);
        target.imageViewImage = Utils.findRequiredViewAsType(source, R.id.image_view_watch_tv_image, "field 'imageViewImage'", AppCompatImageView.class);
        target.textViewOrder = Utils.findRequiredViewAsType(source, R.id.text_view_watch_tv_order, "field 'textViewOrder'", VodafoneTVTextView.class);
        target.textViewChannelName = Utils.findRequiredViewAsType(source, R.id.text_view_watch_tv_channel_name, "field 'textViewChannelName'", VodafoneTVTextView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_watch_tv_title, "field 'textViewTitle'", VodafoneTVTextView.class);
        target.textViewTime = Utils.findRequiredViewAsType(source, R.id.text_view_watch_tv_time, "field 'textViewTime'", VodafoneTVTextView.class);
        target.relativeLayoutProgressHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_watch_tv_progress_holder, "field 'relativeLayoutProgressHolder'", RelativeLayout.class);
        target.relativeLayoutProgressBar = Utils.findRequiredViewAsType(source, R.id.relative_layout_watch_tv_progress_bar, "field 'relativeLayoutProgressBar'", RelativeLayout.class);
        target.imageViewPlay = Utils.findRequiredViewAsType(source, R.id.image_view_watch_tv_play, "field 'imageViewPlay'", AppCompatImageView.class);
        target.imageViewFavorite = Utils.findRequiredViewAsType(source, R.id.image_view_watch_tv_favorite, "field 'imageViewFavorite'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        // Capturing and nulling target before clearing the fields means a repeated unbind throws
        // IllegalStateException instead of running twice.
        WatchTVAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.linearLayoutDetail = null;
        target.imageViewImage = null;
        target.textViewOrder = null;
        target.textViewChannelName = null;
        target.textViewTitle = null;
        target.textViewTime = null;
        target.relativeLayoutProgressHolder = null;
        target.relativeLayoutProgressBar = null;
        target.imageViewPlay = null;
        target.imageViewFavorite = null;
    }
}
