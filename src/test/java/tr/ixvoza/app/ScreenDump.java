/*
 * Starts the test server and builds the launcher activity, or the class named by screen.activity.
 * It keeps idling the main looper and building each newly started activity until 3 s pass with no
 * new start. It then prints the visible texts and hints of the final activity and draws its view
 * tree into a bitmap. Each visible window sharing the activity's token is drawn over it, dimmed
 * first where the window asks. The bitmap is written as PNG to screen.out.
 */
package tr.ixvoza.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Not part of the normal run (excluded in the pom). Start the server stand-in and the launcher Activity, follow the
 * activities it starts (e.g. SplashActivity → LoginActivity) until the screen settles, print the visible texts of
 * the last one and of the dialogs over it, and save a PNG with the dialogs drawn over the activity:
 *   mvn -q test -Dtest=ScreenDump [-Dscreen.out=target/screen.png] [-Dscreen.activity=tv.norvator.app.activities.LogonActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenDump {
    @Test
    public void dumpLauncherScreen() throws Exception {
        stubs.server.StubServer.startOnce();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // An unset or empty screen.activity falls back to the first launcher match, which requires
        // at least one to be found.
        String name = System.getProperty("screen.activity", "").isEmpty() ? found.get(0).activityInfo.name : System.getProperty("screen.activity");
        System.out.println("launcher activity: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity a = Robolectric.buildActivity(cls, main).setup().get();
        // Requests answer on the main thread from background threads: give them time, and build
        // each activity the current one starts.
        long quietSince = System.currentTimeMillis();
        // quietSince restarts whenever an activity is started, so the loop ends only after 3000 ms
        // without a new start. Each pass idles 100 ms of looper time and sleeps 20 ms of real time
        // for background replies.
        while (System.currentTimeMillis() - quietSince < 3000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("started: " + next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // Only the newest activity is kept in a. Earlier ones remain built but are no
                // longer checked for started activities.
                a = Robolectric.buildActivity(nextClass, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        View root = a.getWindow().getDecorView();
        print(root, "");
        int w = root.getWidth(), h = root.getHeight();
        System.out.println("root view " + w + "x" + h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        // The activity's windows shown over it (dialogs such as the legacy parts' log-on form), in their order
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // Only visible, laid-out windows attached with the activity's window token are drawn,
            // which keeps out other activities' windows.
            if (window == root || lp.token != a.getWindow().getAttributes().token
                    || window.getVisibility() != View.VISIBLE || window.getWidth() == 0) continue;
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect frame = new Rect();
            // Gravity.apply places a window of its measured size in the w×h screen by its gravity
            // and x/y offsets. For example, CENTER with a 600×400 window on 720×1280 and no
            // offsets yields left 60, top 440.
            Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, frame);
            System.out.println("window " + window.getClass().getSimpleName() + " " + frame.toShortString());
            print(window, "");
            // save and restore keep the translation from carrying over to the next window.
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        File out = new File(System.getProperty("screen.out", "target/screen.png"));
        try (FileOutputStream os = new FileOutputStream(out)) {
            // compress returns false on failure, so the printed flag shows whether the PNG was
            // written. The quality value is ignored for lossless PNG.
            System.out.println("png written: " + b.compress(Bitmap.CompressFormat.PNG, 100, os) + " " + out.getAbsolutePath());
        }
    }

    /**
     * Recursively prints the non-empty text of visible TextViews, or their hint when the text is
     * empty. A view that is not visible hides its whole subtree.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("text: " + ((TextView) v).getText() + "  (" + v.getClass().getSimpleName() + ")");
        else if (v instanceof TextView && ((TextView) v).getHint() != null && ((TextView) v).getHint().length() > 0)
            System.out.println("hint: " + ((TextView) v).getHint() + "  (" + v.getClass().getSimpleName() + ")");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
