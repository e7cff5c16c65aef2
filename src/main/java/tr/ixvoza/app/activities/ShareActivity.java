/*
 * Presents a share screen over a blurred background and sends the current content's title out
 * through a Facebook dialog, an SMS app or a system app picker. Each completed share is then
 * reported to the backend. onCreate reads the title and the channel or VOD id from the intent,
 * prepares the blur and registers the Facebook dialog. Each button handler builds shareMessage
 * from a translated template and starts a share. onActivityResult or the Facebook callback then
 * turns the outcome into a postShare call, so shareMessage must be set before any share starts.
 */
package tr.ixvoza.app.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tr.ixvoza.app.R;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.blur.BitmapLoader;

public class ShareActivity extends BaseActivity {
    @BindView(R.id.image_view_blur_share)
    AppCompatImageView imageViewBlur;
    @BindView(R.id.back_share_text)
    VodafoneTVTextView backShareText;
    @BindView(R.id.more_share_text)
    VodafoneTVTextView moreShareText;
    /**
     * Text of the last share that was started. Each button handler sets it, and it is read back
     * when that share's result arrives, so the report carries the text that was sent.
     */
    private String shareMessage;
    /**
     * Set to -1 when the intent carried no channel id, which makes postShare fall back to vodId.
     */
    private int channelId;
    private String vodId;
    private String contentText;
    /**
     * Created in setupShareDialog. onActivityResult forwards every result to it, so onCreate must
     * create it before any result can arrive.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * The Facebook dialog reports its outcome through callbackManager, which sees it only because
     * onActivityResult forwards results there. Only a success is reported to the backend; cancel
     * and error are just logged.
     */
    private void setupShareDialog() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                reportShare(ShareChannel.FACEBOOK, shareMessage);
            }

            @Override
            public void onCancel() {
                Log.d("", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("", "");
            }
        });
    }

    /**
     * Sends an empty activity name; only picker shares pass one.
     */
    private void reportShare(ShareChannel channel, String content) {
        postShare(channel, content, "");
    }

    /**
     * Posts one share event to SOCIAL_SHARE. The event is tied to a live channel when channelId is
     * not -1, otherwise to vodId if present, and to neither when both are absent. For example,
     * channelId 7 with vodId "abc" sends only ChannelId 7. Both callbacks are empty, so a failed
     * report is neither retried nor shown.
     */
    private void postShare(ShareChannel channel, String content, String activityName) {
        Map<String, Object> param = new HashMap<>();
        param.put("Msisdn", AppSession.getInstance().getMsisdn());
        param.put("DeviceType", 1);
        param.put("SocialType", channel.getCode());
        param.put("SharedContent", content);
        param.put("ActivityType", activityName);
        if (channelId != -1) {
            param.put("ChannelId", channelId);
        } else if (vodId != null) {
            param.put("VodId", vodId);
        }

        ApiRequester.getInstance(this).requestSession(ApiEndpoints.SOCIAL_SHARE, param, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * BG_FILENAME names an image file supplied by the caller. With no name or no readable bitmap,
     * the view is left untouched. The image fades to 5% opacity over 200 ms, so it only tints the
     * screen.
     */
    private void loadBlurBackground() {
        String srcFile = getIntent().getStringExtra("BG_FILENAME");
        if (!TextUtils.isEmpty(srcFile)) {
            Bitmap bitmap = BitmapLoader.loadFromFile(srcFile);
            if (bitmap != null) {
                imageViewBlur.setImageBitmap(bitmap);
                imageViewBlur.animate().alpha(0.05f).setDuration(200);
            }
        }
    }

    @OnClick(R.id.relative_layout_share_close)
    public void closeButtonTapped() {
        finish();
    }

    @OnClick(R.id.relative_layout_share_facebook)
    public void facebookButtonTapped() {
        // canShow is false when no Facebook dialog can handle link content, and then the tap does
        // nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String message = Translator.translate("Vodafone TV 'de %s izliyorum, sen de izlemek için uygulamayı indirebilirsin.");

            // shareMessage gets the template variant with the trailing link, and it is used for
            // the backend report. The dialog quote below uses the variant without the link. Both
            // fill %s with the full, untruncated contentText.
            shareMessage = String.format(Translator.translate("Vodafone TV 'de %s izliyorum, sen de izlemek için uygulamayı indirebilirsin.\nhttp://vftr.co/tv"), contentText);
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://share.example/tv"))
                    .setQuote(String.format(message, contentText))
                    .build();
            // The outcome returns via onActivityResult into callbackManager, and from there to the
            // callback registered in setupShareDialog.
            shareDialog.show(content);
        }
    }

    @OnClick(R.id.relative_layout_share_message)
    public void messageButtonTapped() {
        try {
            shareMessage = String.format(Translator.translate("Vodafone TV 'de %s izliyorum, sen de izlemek için uygulamayı indirebilirsin.\nhttp://vftr.co/tv"), contentText);

            // From API 19, a plain-text ACTION_SEND is pinned to the default SMS app when one is
            // set. Otherwise the system chooses among all text handlers.
            if (Build.VERSION.SDK_INT >= 19) {
                String defaultApp = Telephony.Sms.getDefaultSmsPackage(this);

                Intent smsIntent = new Intent(Intent.ACTION_SEND);
                smsIntent.setType("text/plain");
                smsIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                if (defaultApp != null) {
                    smsIntent.setPackage(defaultApp);
                }
                startActivityForResult(smsIntent, 1003);
            } else {
                // Older releases use the legacy SMS view intent, which is started only if some
                // activity resolves it.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("sms_body", shareMessage);

                if (smsIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(smsIntent, 1003);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {

                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    reportShare(ShareChannel.TWITTER, shareMessage);
                }
                break;
            case 1003:
                if (resultCode == RESULT_OK) {
                    reportShare(ShareChannel.MESSAGE, shareMessage);
                }
                break;
            case 1005:
                // The picker returns the chosen target; launch it and report which app was used
                if (data != null) {
                    if (data.getComponent() != null) {
                        if (!TextUtils.isEmpty(data.getComponent().flattenToShortString())) {
                            String shortString = data.getComponent().flattenToShortString();
                            Intent targetIntent = new Intent(Intent.ACTION_SEND);
                            targetIntent.setType("text/plain");
                            targetIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            targetIntent.setComponent(data.getComponent());
                            startActivity(targetIntent);

                            shortString = shortString == null ? "" : shortString;
                            postShare(ShareChannel.ACTIVITY, shareMessage, shortString);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK is set up before super.onCreate and before setupShareDialog builds the
        // ShareDialog.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ButterKnife.bind(this);

        // Missing extras default to an empty title, channelId -1 and no VOD id. contentText must
        // not be null, because shareCenterButtonTapped reads its length.
        Bundle extras = getIntent().getExtras();
        this.contentText = extras.getString("tr.ixvoza.appCONTENT_TEXT", "");
        this.channelId = extras.getInt("tr.ixvoza.appCHANNEL_ID", -1);
        this.vodId = extras.getString("tr.ixvoza.appVOD_ID", null);

        loadBlurBackground();

        // Starts empty, so a result that arrives before any share was started reports an empty
        // message.
        shareMessage = "";

        setupShareDialog();
    }

    @OnClick(R.id.relative_layout_share_center)
    public void shareCenterButtonTapped() {
        // Titles longer than 42 characters are cut to their first 38 plus "...". For example, a
        // 50-character title becomes 41 characters. A title of 42 characters or fewer is kept
        // whole.
        String textToShare = this.contentText;
        if (textToShare.length() > 42) {
            textToShare = String.format("%s...", textToShare.substring(0, 38));
        }
        shareMessage = String.format(Translator.translate("Vodafone TV 'de %s izliyorum, sen de izlemek için uygulamayı indirebilirsin.\nhttp://vftr.co/tv"), textToShare);

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);

        PackageManager pm = getPackageManager();
        // Lists the apps that accept plain text. When there are none, no picker opens and the tap
        // does nothing.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                // One ACTION_SEND intent is built per resolved package, and the picker lists these
                // first through EXTRA_INITIAL_INTENTS.
                targetedShare.setPackage(resolveInfo.activityInfo.packageName.toLowerCase());
                targetedShareIntents.add(targetedShare);
            }

            Intent pickIntent = new Intent();
            // ACTION_PICK_ACTIVITY returns the chosen component instead of launching it. The
            // actual launch and the report happen in onActivityResult under request 1005.
            pickIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
            pickIntent.putExtra(Intent.EXTRA_TITLE, Translator.translate("Paylaş"));
            pickIntent.putExtra(Intent.EXTRA_INTENT, share);
            pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray());

            startActivityForResult(pickIntent, 1005);
        }
    }

    /**
     * Numeric SocialType codes sent by postShare. The code field is sent, not the ordinal, so
     * reordering the constants keeps each code.
     */
    private enum ShareChannel {
        FACEBOOK(1),
        TWITTER(2),
        MESSAGE(3),
        MAIL(4),
        ACTIVITY(5);

        private final int code;

        ShareChannel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
