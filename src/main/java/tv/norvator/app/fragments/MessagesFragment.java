/*
 * Shows a one-page inbox of push messages inside a ViewPager with a tab strip, and opens the
 * matching stream or video screen when a message is tapped. The inbox ListView is built in
 * onActivityCreated and handed to the pager adapter as its only page, so it must exist before the
 * adapter is set. While resumed, the fragment listens for the GCM_MSG_RECEIVE broadcast. Each
 * broadcast and each resume refetches the inbox, and every fetch replaces the list adapter with a
 * new MessagesAdapter built from the parsed JSON array.
 */
package tv.norvator.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;

import tr.ixvoza.app.R;

import tv.norvator.app.activities.smartphone.VodDetailsActivity;
import tv.norvator.app.activities.tablet.VodLandingPageActivity;
import tv.norvator.app.adapters.MessagesAdapter;
import tv.norvator.app.data.EpgProviderHelper;
import tv.norvator.app.misc.IntentHelper;
import tv.norvator.app.models.GCMMessage;
import tv.norvator.app.models.InboxMsgs;
import tv.norvator.app.transactions.NorvatorAjaxCallback;

public class MessagesFragment extends SherlockFragment {

    /**
     * Page index and message type share values: pager page 0 is the inbox, so onPageSelected
     * passes its position straight to loadMessages.
     */
    private static final int MSG_TYPE_INBOX = 0;

    private ViewPager mPager;
    private PagerTabStrip mTitleStrip;
    private ListView mInboxList;

    private ViewGroup mRoot;

    /**
     * Registered only between onResume and onPause. On each broadcast it clears the messages held
     * by InboxMsgs before refetching, so the list is rebuilt from the fetched JSON rather than
     * merged.
     */
    private BroadcastReceiver mMessagesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            InboxMsgs.clearMessages(context);
            loadMessages(MSG_TYPE_INBOX);
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            loadMessages(position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_messages, container, false);

        mPager = (ViewPager) mRoot.findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(0);
        mTitleStrip = (PagerTabStrip) mRoot.findViewById(R.id.title_strip);
        mTitleStrip.setTabIndicatorColorResource(R.color.base_color);
        mPager.setOnPageChangeListener(mPageChangeListener);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is built here and not inflated with the layout, because the pager adapter
        // inserts this exact view as its page. The pager adapter is therefore set only after this
        // assignment.
        mInboxList = new ListView(getActivity());
        mInboxList.setCacheColorHint(0);
        mInboxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the GCMMessage objects from MessagesAdapter. EPG messages start a
                // channel stream, VOD messages open the video screen, and any other subtype is
                // ignored.
                GCMMessage msg = (GCMMessage) mInboxList.getItemAtPosition(position);
                if (msg instanceof GCMMessage.EpgGcm) {
                    tryStreamProgram((GCMMessage.EpgGcm) msg);
                } else if (msg instanceof GCMMessage.VodGcm) {
                    tryPlayVideo((GCMMessage.VodGcm) msg);
                }
            }
        });

        mPager.setAdapter(new MessageCategoriesAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();

        // register receiver to get notified when a GCM message arrives
        getActivity().registerReceiver(mMessagesReceiver,
                new IntentFilter("tv.norvator.app.GCM_MSG_RECEIVE"));
        // onActivityCreated has already run, so mInboxList exists when the asynchronous callback
        // sets its adapter.
        loadMessages(MSG_TYPE_INBOX);
    }

    @Override
    public void onPause() {
        // Balances the registration in onResume; unregisterReceiver throws if the receiver is not
        // registered at this point.
        getActivity().unregisterReceiver(mMessagesReceiver);
        super.onPause();
    }

    /**
     * Type values other than MSG_TYPE_INBOX are accepted and do nothing. The fetch is
     * asynchronous, and its result replaces the list's adapter wholesale instead of updating the
     * old one.
     */
    protected void loadMessages(int type) {
        switch (type) {
            case MSG_TYPE_INBOX:
                InboxMsgs.getMessages(
                        new AQuery(getSherlockActivity()),
                        new NorvatorAjaxCallback<JSONArray>() {

                            @Override
                            public void callback(String url, JSONArray object,
                                    AjaxStatus status) {

                                GCMMessage[] msgs =
                                        InboxMsgs.parseMessages(object);
                                mInboxList.setAdapter(new MessagesAdapter(
                                        msgs));
                            }
                        });
                break;

            default:
                break;
        }
    }

    protected void tryPlayVideo(GCMMessage.VodGcm msg) {
        Intent intent;
        // The is_tablet boolean resource picks the screen: VodLandingPageActivity on tablets,
        // VodDetailsActivity on phones. Both receive the message id as the vodId extra.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            intent = new Intent(getSherlockActivity(), VodLandingPageActivity.class);
        } else {
            intent = new Intent(getSherlockActivity(), VodDetailsActivity.class);
        }
        intent.putExtra("vodId", msg.getId());
        startActivity(intent);
    }

    protected void tryStreamProgram(GCMMessage.EpgGcm msg) {
        // The message carries only a channel name, which EpgProviderHelper resolves to the channel
        // id the playback action expects.
        Intent i = new Intent("tr.ixvoza.app.playback.INTENT_ACTION_PLAY");
        i.putExtra("tr.ixvoza.app.playback.CHANNEL_ID",
                EpgProviderHelper.getChannelId(getActivity(), msg.getChannelName()));
        IntentHelper.sendIntentInApplicationPackage(i, getSherlockActivity());
    }

    /**
     * Pages are plain views owned by the fragment, not fragments. instantiateItem returns the view
     * itself as the page key, which is why isViewFromObject compares by identity.
     */
    public class MessageCategoriesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;
            switch (position) {
                case MSG_TYPE_INBOX:
                    view = mInboxList;
                    // Inserts at index position, which is 0 for the only page. Other positions add
                    // nothing and return null, and getCount of 1 keeps them from being requested.
                    container.addView(mInboxList, position);
                    break;

            }
            return view;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case MSG_TYPE_INBOX:
                    title = getString(R.string.inbox);
                    break;
            }
            return title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
