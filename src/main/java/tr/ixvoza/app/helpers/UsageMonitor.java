/*
 * Accumulates foreground time in one process-wide instance: startUsagePolling marks a start time,
 * and stopMonitoring adds the elapsed span to a running total and logs it. Both methods are
 * synchronized, so calls from different threads see one consistent start time and total.
 */
package tr.ixvoza.app.helpers;

import android.content.Context;

/**
 * Keeps track of the time the app spends in the foreground: polling starts with each activity and
 * when the process comes to the foreground, and stops when it goes to the background. Nothing is
 * reported to a server from here.
 */
public class UsageMonitor {
    private static UsageMonitor instance;

    private boolean polling;
    private long pollingStartTime;
    private long foregroundTimeMs;

    public static synchronized UsageMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new UsageMonitor();
        }
        return instance;
    }

    /**
     * A second call while polling keeps the first start time.
     */
    public synchronized void startUsagePolling() {
        if (!polling) {
            polling = true;
            pollingStartTime = System.currentTimeMillis();
        }
    }

    public synchronized void stopMonitoring() {
        if (polling) {
            // Example: a start at 10000 ms and a stop at 25000 ms add 15000 to the total; a stop
            // without a start adds nothing.
            foregroundTimeMs += System.currentTimeMillis() - pollingStartTime;
            polling = false;
            AppLogger.verbose("UsageMonitor", "foreground time " + foregroundTimeMs + " ms");
        }
    }
}
