/*
 * Drives ShareActivity with a channel id and a text, taps one share option, and checks the
 * activity it starts for a result. For the SMS option, the test checks that nothing is reported
 * when the SMS app opens, and that a report reaches /Social/Share only after an OK result comes
 * back. For the Facebook option, it reads the link and quote out of the arguments passed to the
 * SDK's activity. Each test signs in first, with the server reset and state cleared around it by
 * PlayerTestSupport.
 */
package tr.ixvoza.app.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.ixvoza.app.players.PlayerTestSupport.contactedPath;
import static tr.ixvoza.app.players.PlayerTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.ShareActivity;

/**
 * Sharing a channel (T32): a message the SMS app sent is reported to the server; Facebook's share
 * screen gets the link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        PlayerTestSupport.finish();
    }

    @Test
    public void aSentMessageIsReportedAsAShare() {
        // Signing in comes before building the activity, so the app holds a user session when the
        // share is reported.
        PlayerTestSupport.signIn("905322222222");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("tr.ixvoza.appCHANNEL_ID", 1);
        intent.putExtra("tr.ixvoza.appCONTENT_TEXT", "Akşam Haberleri");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        activity.findViewById(R.id.relative_layout_share_message).performClick();
        // Returns the intent started with startActivityForResult by the click. If the click
        // started nothing, it is null and the next line fails with a NullPointerException.
        ShadowActivity.IntentForResult sms = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sms.intent.getAction());
        assertTrue(sms.intent.getStringExtra(Intent.EXTRA_TEXT).contains("Akşam Haberleri"));
        // Checked before any result arrives, to show that opening the SMS app alone sends no
        // report.
        assertTrue(!contactedPath("/Social/Share"));

        // RESULT_OK reaches the activity's result handling as if the message had been sent. The
        // report then goes out on another thread, so waitFor pumps the looper until its path is
        // recorded.
        shadowOf(activity).receiveResult(sms.intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> contactedPath("/Social/Share")));
    }

    @Test
    public void facebookOpensItsShareScreenWithTheLink() {
        PlayerTestSupport.signIn("905322222222");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("tr.ixvoza.appCHANNEL_ID", 1);
        intent.putExtra("tr.ixvoza.appCONTENT_TEXT", "Akşam Haberleri");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // a device grants the manifest's normal permissions at install, Robolectric only when asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        activity.findViewById(R.id.relative_layout_share_facebook).performClick();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // The share has to be routed through the Facebook SDK's own activity, which is matched by
        // its class name.
        assertEquals("com.facebook.FacebookActivity", share.intent.getComponent().getClassName());
        // The link and quote sit in the "params" bundle inside the METHOD_ARGS extra; the quote
        // has to contain the channel text passed in CONTENT_TEXT.
        Bundle link = share.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("http://share.example/tv", link.getString("link"));
        assertTrue(link.getString("quote").contains("Akşam Haberleri"));
    }
}
