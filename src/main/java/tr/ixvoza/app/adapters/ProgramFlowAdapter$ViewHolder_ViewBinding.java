/*
 * Binds the six views of a program flow row, namely poster, time, title, divider, play and arrow
 * images, to the holder's fields, and clears them in unbind. The constructor stores the holder and
 * then resolves each view by id; unbind may run once, as the cleared target makes a repeat call
 * throw.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class ProgramFlowAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ProgramFlowAdapter.ViewHolder target;

    public ProgramFlowAdapter$ViewHolder_ViewBinding(ProgramFlowAdapter.ViewHolder target, View source) {
        this.target = target;
        target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_program_flow_poster, "field 'imageViewPoster'", AppCompatImageView.class);
        target.textViewTime = Utils.findRequiredViewAsType(source, R.id.text_view_program_flow_time, "field 'textViewTime'", VodafoneTVTextView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_program_flow_title, "field 'textViewTitle'", VodafoneTVTextView.class);
        // The divider is fetched as a plain View with no type check, matching the holder's View
        // field.
        target.viewDivider = Utils.findRequiredView(source, R.id.view_program_flow_divider, "field 'viewDivider'");
        target.imageViewPlay = Utils.findRequiredViewAsType(source, R.id.image_view_program_flow_right_play_image, "field 'imageViewPlay'", AppCompatImageView.class);
        target.imageViewArrow = Utils.findRequiredViewAsType(source, R.id.image_view_program_flow_right_arrow_image, "field 'imageViewArrow'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        ProgramFlowAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target before the fields is what lets the null check above catch a repeat
        // call.
        this.target = null;
        viewHolder.imageViewPoster = null;
        viewHolder.textViewTime = null;
        viewHolder.textViewTitle = null;
        viewHolder.viewDivider = null;
        viewHolder.imageViewPlay = null;
        viewHolder.imageViewArrow = null;
    }
}
