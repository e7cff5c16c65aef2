/*
 * Wires the five views of one search or reminder row to the fields of a
 * VodafoneTVAdapter.ViewHolder, and detaches them later. The constructor looks up each view by id
 * inside the row's root view and stores it on the holder. unbind clears those same fields and can
 * run only once per binding.
 */
package tr.ixvoza.app.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class VodafoneTVAdapter$ViewHolder_ViewBinding implements Unbinder {
    private VodafoneTVAdapter.ViewHolder target;

    /**
     * Utils.findRequiredViewAsType throws if the id is absent from source or the view is not of
     * the given class. The quoted field text names the holder field in that error.
     */
    public VodafoneTVAdapter$ViewHolder_ViewBinding(VodafoneTVAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_vodafone_tv_poster, "field 'imageViewPoster'", AppCompatImageView.class);
        target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.image_view_vodafone_tv_logo, "field 'imageViewLogo'", AppCompatImageView.class);
        target.textViewChannelName = Utils.findRequiredViewAsType(source, R.id.text_view_vodafone_tv_channel_name, "field 'textViewChannelName'", VodafoneTVTextView.class);
        target.textViewProgramTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vodafone_tv_program_title, "field 'textViewProgramTitle'", VodafoneTVTextView.class);
        target.textViewProgramTime = Utils.findRequiredViewAsType(source, R.id.text_view_vodafone_tv_program_time, "field 'textViewProgramTime'", VodafoneTVTextView.class);
    }

    @Override
    public void unbind() {
        // Reading target and then nulling it makes a second unbind call fail with
        // IllegalStateException, instead of clearing an already cleared holder again.
        VodafoneTVAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewPoster = null;
        target.imageViewLogo = null;
        target.textViewChannelName = null;
        target.textViewProgramTitle = null;
        target.textViewProgramTime = null;
    }
}
