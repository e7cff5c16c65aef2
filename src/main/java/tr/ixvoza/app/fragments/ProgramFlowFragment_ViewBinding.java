/*
 * Connects a program-flow fragment to its layout. The constructor finds two recycler views and a
 * right-side image by id and stores them in the fragment's fields. It also makes the up and down
 * images call upTapped and downTapped on click. The views that carry listeners are kept here so
 * that unbind, allowed once after construction, can detach those listeners and null every field it
 * set.
 */
package tr.ixvoza.app.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

public class ProgramFlowFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment until unbind runs; a null value afterwards marks the bindings as
     * already cleared.
     */
    private ProgramFlowFragment target;

    private View upView;
    private View downView;

    public ProgramFlowFragment_ViewBinding(final ProgramFlowFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent from source or the view has another
        // type, so a layout mismatch fails at bind time rather than on first use.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_program_flow, "field 'recyclerView'", RecyclerView.class);
        target.recyclerViewChannel = Utils.findRequiredViewAsType(source, R.id.recycler_view_program_flow_channel, "field 'recyclerViewChannel'", RecyclerView.class);
        target.imageViewRight = Utils.findRequiredViewAsType(source, R.id.image_view_program_flow_right, "field 'imageViewRight'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.image_view_program_flow_up, "method 'upTapped'");
        upView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.upTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_view_program_flow_down, "method 'downTapped'");
        downView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.downTapped();
            }
        });
    }

    @Override
    public void unbind() {
        ProgramFlowFragment target = this.target;
        // A second call finds target null and throws instead of touching fields that were already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.recyclerViewChannel = null;
        target.imageViewRight = null;
        // Removing the listeners drops the views' references to the fragment through the anonymous
        // listener classes.
        upView.setOnClickListener(null);
        upView = null;
        downView.setOnClickListener(null);
        downView = null;

    }
}
