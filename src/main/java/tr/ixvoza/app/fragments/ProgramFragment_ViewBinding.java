/*
 * Connects ProgramFragment to its inflated layout. The constructor looks up each required view by
 * id and writes it into the fragment's fields. It also wires the remind, favorite and share areas
 * to remindTapped, favoriteTapped and shareTapped through debouncing click listeners. The
 * clickable views are kept in fields so that unbind, allowed once after construction, can remove
 * their listeners before nulling everything it assigned.
 */
package tr.ixvoza.app.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class ProgramFragment_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses null to detect a second call.
     */
    private ProgramFragment target;

    private View shareView;
    private View favoriteView;
    private View remindView;

    public ProgramFragment_ViewBinding(final ProgramFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws, quoting the field name, when the id is missing or the view has
        // another type, so a layout mismatch fails while binding.
        target.imageViewImage = Utils.findRequiredViewAsType(source, R.id.image_view_program_image, "field 'imageViewImage'", AppCompatImageView.class);
        target.imageViewTVLogo = Utils.findRequiredViewAsType(source, R.id.image_view_program_tv_logo, "field 'imageViewTVLogo'", AppCompatImageView.class);
        target.textViewTVName = Utils.findRequiredViewAsType(source, R.id.text_view_program_tv_name, "field 'textViewTVName'", VodafoneTVTextView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.text_view_program_title, "field 'textViewTitle'", VodafoneTVTextView.class);
        target.textViewTime = Utils.findRequiredViewAsType(source, R.id.text_view_program_time, "field 'textViewTime'", VodafoneTVTextView.class);
        target.textViewDetail = Utils.findRequiredViewAsType(source, R.id.text_view_program_detail, "field 'textViewDetail'", VodafoneTVTextView.class);
        target.textViewFavorite = Utils.findRequiredViewAsType(source, R.id.text_view_program_favorite, "field 'textViewFavorite'", VodafoneTVTextView.class);
        target.imageViewFavorite = Utils.findRequiredViewAsType(source, R.id.image_view_program_favorite, "field 'imageViewFavorite'", AppCompatImageView.class);
        target.textViewRemind = Utils.findRequiredViewAsType(source, R.id.text_view_program_remind, "field 'textViewRemind'", VodafoneTVTextView.class);
        target.imageViewRemind = Utils.findRequiredViewAsType(source, R.id.image_view_program_remind, "field 'imageViewRemind'", AppCompatImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_program, "field 'recyclerView'", RecyclerView.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view_program, "field 'nestedScrollView'", NestedScrollView.class);
        // The remind area is both a bound field and a click target, so it is found once as a plain
        // View and then cast to LinearLayout for the field.
        view = Utils.findRequiredView(source, R.id.linear_layout_program_remind, "field 'linearLayoutRemind' and method 'remindTapped'");
        target.linearLayoutRemind = Utils.castView(view, R.id.linear_layout_program_remind, "field 'linearLayoutRemind'", LinearLayout.class);
        remindView = view;
        // DebouncingOnClickListener ignores clicks that arrive before it resets after an earlier
        // click, which keeps a double tap from sending two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.remindTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.linear_layout_program_favorite, "method 'favoriteTapped'");
        favoriteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.favoriteTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.linear_layout_program_share, "method 'shareTapped'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.shareTapped();
            }
        });
    }

    @Override
    public void unbind() {
        ProgramFragment target = this.target;
        // A second unbind finds target null and throws instead of touching fields that were
        // already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewImage = null;
        target.imageViewTVLogo = null;
        target.textViewTVName = null;
        target.textViewTitle = null;
        target.textViewTime = null;
        target.textViewDetail = null;
        target.textViewFavorite = null;
        target.imageViewFavorite = null;
        target.textViewRemind = null;
        target.imageViewRemind = null;
        target.recyclerView = null;
        target.nestedScrollView = null;
        target.linearLayoutRemind = null;
        // Removing each listener drops the view's reference to the fragment through the anonymous
        // listener class.
        remindView.setOnClickListener(null);
        remindView = null;
        favoriteView.setOnClickListener(null);
        favoriteView = null;
        shareView.setOnClickListener(null);
        shareView = null;

    }
}
