/*
 * Reports caught exceptions and, once installed, every uncaught exception on any thread to
 * AppMonitor, which gets a code string with each report. Caught exceptions send only their message
 * with code "19". Uncaught ones send the full stack trace with code "20". install() has to run
 * before uncaught exceptions reach this handler, and after reporting one the handler ends the
 * process.
 */
package tr.ixvoza.app.helpers;

import java.io.PrintWriter;
import java.io.StringWriter;

import tr.ixvoza.app.VodafoneTVApplication;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    public static void reportException(Exception e) {
        // Only the message goes to the monitor, and it may be null. The stack trace is printed to
        // standard error instead.
        AppMonitor.getInstance(VodafoneTVApplication.getAppContext()).reportException(e.getMessage(), "19");
        e.printStackTrace();
    }

    public static void install()
    {
        // One lazily made handler is reused, so calling install again only re-registers the same
        // object.
        if (instance == null)
            instance = new CrashHandler();

        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    public void uncaughtException(Thread thread, Throwable exception)
    {
        try
        {
            StringWriter stackTrace = new StringWriter();
            exception.printStackTrace(new PrintWriter(stackTrace, true));
            // The PrintWriter flushes into the StringWriter, so the buffer holds the whole printed
            // trace, including causes.
            String stringTrace = stackTrace.getBuffer().toString();
            AppMonitor.getInstance(VodafoneTVApplication.getAppContext()).reportException(stringTrace, "20");
        }
        catch (Exception saveException)
        {
            saveException.printStackTrace();
        }
        // The process exits with status 1 whether or not the report succeeded. The earlier default
        // handler is not kept, so it is never called.
        System.exit(1);
    }
}
