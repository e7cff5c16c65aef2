/*
 * Routes process lifecycle events to the two annotated handlers of VodafoneTVApplication: ON_START
 * calls onMoveToForeground, ON_STOP calls onMoveToBackground, and every other event is ignored.
 * When a MethodCallsLogger is supplied, approveCall lets each handler run at most once per
 * dispatch.
 */
package tr.ixvoza.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class VodafoneTVApplication_LifecycleAdapter implements GeneratedAdapter {

    final VodafoneTVApplication mReceiver;

    VodafoneTVApplication_LifecycleAdapter(VodafoneTVApplication receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                                  boolean onAny, MethodCallsLogger log) {
        boolean hasLogger = log != null;
        // The receiver has no ON_ANY handler, so the ON_ANY pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || log.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || log.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
            return;
        }
    }
}
