/*
 * Shows the subscriber's favourite channels: a tap starts playback, and an icon tap removes the
 * channel. loadFavorites fills channels and calls refreshView, which switches between the empty
 * placeholder and the list and binds the adapter. A tap first asks the server for the channel's
 * stream details. openChannel then either launches VideoPlayerActivity with the channel and any
 * blackout data or, when the channel has no stream URL, shows a package-upgrade alert.
 * onCreateView resets the adapter and prepares the views; onResume redraws from the channels
 * already held and then refetches.
 */
package tr.ixvoza.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VideoPlayerActivity;
import tr.ixvoza.app.adapters.FavoritesAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.DividerItemDecoration;
import tr.ixvoza.app.infos.ChannelInfo;

public class FavoritesFragment extends ChannelPlaybackFragment {

    //Widgets

    @BindView(R.id.relative_layout_favorites_empty_holder)
    RelativeLayout relativeLayoutEmptyHolder;

    @BindView(R.id.text_view_favorites_empty)
    VodafoneTVTextView textViewFavoritesEmpty;

    @BindView(R.id.recycler_view_favorites)
    RecyclerView recyclerView;

    //Fields

    private List<ChannelInfo> channels;
    private FavoritesAdapter adapter;

    //Private methods

    private void refreshView(){
        // Null and empty both show the placeholder; an existing adapter keeps its old items while
        // it is hidden.
        if(this.channels != null && this.channels.size() > 0) {
            relativeLayoutEmptyHolder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bindAdapter();
        } else {
            relativeLayoutEmptyHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // setupRecyclerView runs once per onCreateView, so each newly inflated RecyclerView gets
        // exactly one divider decoration.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
    }

    private void openChannel(final ChannelInfo channel, final Object response){
        // A null or empty stream URL leads to the upgrade alert instead of the player, even after
        // a successful stream request.
        if(channel.getStreamUrl() != null && !channel.getStreamUrl().equals("")) {
            final Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            // Parcels.wrap makes the ChannelInfo Parcelable so it can travel as an intent extra.
            intent.putExtra("tr.ixvoza.appSELECTED_CHANNEL_INFO", Parcels.wrap(channel));
            // response is null on the code-7000 path, so no blackout extra is added then.
            if(response != null){
                try {
                    final JSONObject jResponse = (JSONObject) response;
                    intent.putExtra("tr.ixvoza.appBLACKOUT_LIST", jResponse.getString("Blackouts"));
                } catch (JSONException e) {
                    final PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    dialog.show();
                }
            }
            startActivity(intent);
        } else {
            showPackageUpgradeAlert(channel.getMinOfferName());
        }
    }

    /**
     * On error this shows a dialog and does not reload; only success refetches the list, and
     * loadFavorites' callback then stops the indicator.
     */
    private void removeFavorite(ChannelInfo channel) {
        startLoadingIndicator();

        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.REMOVE_FAVORITE_CHANNEL, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("ChannelId", channel.getChannelId());
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(int code, String error) {
                stopLoadingIndicator();
                PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, error);
                dialog.show();
            }

            @Override
            public void onSuccess(Object response) {
                loadFavorites();
            }
        });
    }

    private void loadFavorites(){
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.FAVORITE_CHANNEL_LIST, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("DeviceType", 1);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(final int code, final String error) {
                stopLoadingIndicator();
                // Code 7000 clears the list so the placeholder shows without a dialog; any other
                // code shows the error and redraws from the channels already held.
                if(code == 7000){
                    channels = null;
                } else {
                    final PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, error);
                    dialog.show();
                }
                refreshView();
            }

            @Override
            public void onSuccess(final Object response) {
                stopLoadingIndicator();
                try {
                    final JSONObject jResponse = (JSONObject) response;
                    // Replaces channels as a whole; refreshView then passes the new list to the
                    // existing adapter or creates one.
                    channels = new Gson().fromJson(jResponse.getString("Channels"), new TypeToken<List<ChannelInfo>>() {}.getType());
                    refreshView();
                } catch (final JSONException e) {
                    final PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    dialog.show();
                }
            }
        });
    }

    private void bindAdapter(){
        // The adapter and its listeners are created once per view. Later loads only replace the items.
        if(adapter == null) {
            adapter = new FavoritesAdapter(channels);
            adapter.setIconClickListener(new ItemSelectListener<ChannelInfo>() {
                @Override
                public void onItemSelect(View view, int pos, ChannelInfo channelInfo) {
                    // The icon removes the channel at once, with no confirmation step.
                    removeFavorite(channelInfo);
                }
            });
            adapter.setClickListener(new ItemSelectListener<ChannelInfo>() {
                @Override
                public void onItemSelect(final View view, final int pos, final ChannelInfo channelInfo) {
                    requestStreamAndPlay(channelInfo);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(channels);
        }
    }

    private void localizeEmptyText(){
        // The layout's own text is the Translator input, so this must run once per newly inflated
        // view; a second call would translate text that is already translated.
        textViewFavoritesEmpty.setText(Translator.translate(textViewFavoritesEmpty.getText().toString()));
    }

    private void requestStreamAndPlay(final ChannelInfo channel){
        startLoadingIndicator();
        // Only ChannelId is sent; openChannel forwards the response's Blackouts string to the
        // player.
        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.CHANNEL_STREAM, new HashMap<String, Object>() {{
            put("ChannelId", channel.getChannelId());
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onError(final int code, final String error) {
                stopLoadingIndicator();
                // Only code 7000 still opens the channel. Any other error shows the server
                // message.
                if(code == 7000){
                    openChannel(channel, null);
                } else {
                    final PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, error);
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(final Object response) {
                stopLoadingIndicator();
                openChannel(channel, response);
            }
        });
    }

    //Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // A view rebuilt on return from the back stack gets its own adapter.
        adapter = null;
        // The page title is passed as a fixed literal, without translation.
        openMainPage("Favorilerim", false);
        ButterKnife.bind(this, view);
        // localizeEmptyText and setupRecyclerView read bound fields, so both must come after
        // ButterKnife.bind.
        localizeEmptyText();
        setupRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws first from the channels the fragment still holds, so a returning view shows the
        // last list at once, before loadFavorites replaces it.
        refreshView();
        loadFavorites();
    }
}
