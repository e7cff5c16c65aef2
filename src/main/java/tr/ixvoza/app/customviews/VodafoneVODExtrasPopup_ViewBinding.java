package tr.ixvoza.app.customviews;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;

/**
 * Connects the popup's OK button: the constructor finds the view, casts it into vodOKButton and
 * routes clicks through a debouncing listener to closeDialog; unbind undoes both.
 */
public class VodafoneVODExtrasPopup_ViewBinding implements Unbinder {
    private VodafoneVODExtrasPopup target;

    private View okButtonView;

    @UiThread
    public VodafoneVODExtrasPopup_ViewBinding(final VodafoneVODExtrasPopup target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id; the description names both the field and
        // the method for that error.
        view = Utils.findRequiredView(source, R.id.button_vod_extras_ok, "field 'vodOKButton' and method 'closeDialog'");
        target.vodOKButton = Utils.castView(view, R.id.button_vod_extras_ok, "field 'vodOKButton'", VodafoneTVButton.class);
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.closeDialog();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VodafoneVODExtrasPopup target = this.target;
        // A second unbind call throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vodOKButton = null;

        // Clears the listener so the button no longer holds the popup.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }
}
