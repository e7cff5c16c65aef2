/*
 * Shows the detail page for one video-on-demand item whose id arrives in the fragment arguments,
 * and lets the user play it, buy it, favorite it or switch to related items. loadVodDetails sends
 * three requests at once: the item detail, general recommendations and recommendations for this
 * item. Each callback stores its parsed result in fields and then calls updateSectionVisibility,
 * so the lower tab area reflects whichever responses have arrived so far. The show flags pick one
 * of four lists (episodes, trailers, general or per-item recommendations), and the has flags
 * control the tab headers. Tapping an episode or a recommendation replaces vodId and reloads the
 * same fragment. Play and trailer taps start VodVideoPlayerActivity with the DRM values saved from
 * the last detail response.
 */
package tr.ixvoza.app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;

import tr.ixvoza.app.R;
import tr.ixvoza.app.activities.VodVideoPlayerActivity;
import tr.ixvoza.app.adapters.VodContentDetailEpisodeAdapter;
import tr.ixvoza.app.adapters.VodContentDetailFilmAdapter;
import tr.ixvoza.app.adapters.VodContentDetailRecommendationAdapter;
import tr.ixvoza.app.c.ApiEndpoints;
import tr.ixvoza.app.c.AppHelper;
import tr.ixvoza.app.c.AppSession;
import tr.ixvoza.app.c.Translator;
import tr.ixvoza.app.c.ViewStyler;
import tr.ixvoza.app.c.ViewUtils;
import tr.ixvoza.app.customviews.PopupDialogBuilder;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.listeners.ItemSelectListener;
import tr.ixvoza.app.helpers.ApiRequester;
import tr.ixvoza.app.helpers.AppLogger;
import tr.ixvoza.app.helpers.CrashHandler;
import tr.ixvoza.app.helpers.ImageLoader;
import tr.ixvoza.app.infos.TrailerInfo;
import tr.ixvoza.app.infos.VodContentInfo;
import tr.ixvoza.app.infos.VodReplayInfo;

/**
 * The loading indicator, openMainPage, showPackageUpgradeAlert and trackAdjustEvent are not
 * defined in this class, so they come from the superclass chain. Every request started here pairs
 * startLoadingIndicator with stopLoadingIndicator in both its success and error callbacks.
 */
public class VodContentDetailFragment extends ChannelPlaybackFragment {
    @BindView(R.id.nested_scroll_view_vod_content_detail)
    NestedScrollView nestedScrollView;
    /**
     * Created anew on each bindContentDetails call and cancelled in onPause. Only the most
     * recently posted instance can be removed, because each bind overwrites the reference.
     */
    private Runnable scrollToTopRunnable;

    @BindView(R.id.text_view_vod_content_detail_title)
    VodafoneTVTextView textViewContentTitle;
    @BindView(R.id.text_view_vod_content_detail_content_description)
    VodafoneTVTextView textViewContentDescription;
    @BindView(R.id.text_view_vod_content_detail_minimum_age)
    VodafoneTVTextView textViewContentMinimumAge;
    @BindView(R.id.text_view_vod_content_detail_category)
    VodafoneTVTextView textViewCategory;
    @BindView(R.id.directorTextView)
    VodafoneTVTextView directorTextView;
    @BindView(R.id.castsTextView)
    VodafoneTVTextView castTextView;
    @BindView(R.id.text_view_vod_content_detail_directors)
    VodafoneTVTextView textViewDirectors;
    @BindView(R.id.text_view_vod_content_detail_actors)
    VodafoneTVTextView textViewActors;
    @BindView(R.id.text_view_vod_content_detail_purchase_title)
    VodafoneTVTextView textViewPurchaseTitle;
    @BindView(R.id.text_view_vod_content_detail_remaining_time)
    VodafoneTVTextView textViewRemainingTime;
    @BindView(R.id.text_view_vod_content_detail_remaining_time_title)
    VodafoneTVTextView textViewRemainingTimeTitle;
    @BindView(R.id.text_view_vod_content_detail_fragman)
    VodafoneTVTextView textViewFragman;
    @BindView(R.id.text_view_vod_content_detail_episodes)
    VodafoneTVTextView textViewEpisodes;
    @BindView(R.id.text_view_vod_content_detail_recommendation)
    VodafoneTVTextView textViewRecommendation;
    @BindView(R.id.text_view_vod_for_vod_content_detail_recommendation)
    VodafoneTVTextView textViewRecommendationForVOD;
    @BindView(R.id.text_view_vod_content_detail_price)
    VodafoneTVTextView textViewPrice;
    @BindView(R.id.relative_layout_vod_content_detail_play_now)
    RelativeLayout relativeLayoutPlayNow;
    @BindView(R.id.recycler_view_vod_content_detail_film)
    RecyclerView recyclerViewFilm;
    @BindView(R.id.relative_layout_recycler_view_holder)
    RelativeLayout relativeLayoutRecyclerViewHolder;
    @BindView(R.id.recycler_view_vod_content_detail_episodes)
    RecyclerView recyclerViewEpisodes;
    @BindView(R.id.recycler_view_vod_content_detail_recommendation)
    RecyclerView recyclerViewRecommendation;
    @BindView(R.id.recycler_view_vod_for_vod_content_detail_recommendation)
    RecyclerView recyclerViewRecommendationForVOD;
    @BindView(R.id.relative_layout_vod_content_detail_purchase)
    RelativeLayout relativeLayoutPurchase;
    @BindView(R.id.watch_text_view)
    VodafoneTVTextView watchTextView;
    @BindView(R.id.favorite_text_view)
    VodafoneTVTextView favoriteTextView;
    @BindView(R.id.relative_layout_vod_content_detail_play)
    RelativeLayout relativeLayoutPlay;
    @BindView(R.id.linear_layout_vod_content_detail_imdb)
    LinearLayout linearLayoutImdb;
    @BindView(R.id.image_view_vod_content_detail_poster)
    AppCompatImageView imageViewPoster;

    @BindView(R.id.image_view_vod_content_detail_imdb_logo)
    AppCompatImageView imageViewImdbLogo;
    @BindView(R.id.image_view_vod_content_detail_generalAudience)
    AppCompatImageView imageViewGeneralAudience;
    @BindView(R.id.image_view_vod_content_detail_plus7Audience)
    AppCompatImageView imageViewPlus7Audience;
    @BindView(R.id.image_view_vod_content_detail_plus13Audience)
    AppCompatImageView imageViewPlus13Audience;
    @BindView(R.id.image_view_vod_content_detail_plus18Audience)
    AppCompatImageView imageViewPlus18Audience;
    @BindView(R.id.image_view_vod_content_detail_violenceFearAudience)
    AppCompatImageView imageViewViolenceFearAudience;
    @BindView(R.id.image_view_vod_content_detail_sexAudience)
    AppCompatImageView imageViewSexAudience;
    @BindView(R.id.image_view_vod_content_detail_negativeAudience)
    AppCompatImageView imageViewNegativeAudience;
    @BindView(R.id.image_view_vod_content_detail_favorite)    AppCompatImageView imageViewFavorite;

    /**
     * Each entry is one season, with "header" (a translated label plus the season number) and
     * "items" (a List<VodReplayInfo>). Position i is read as season i+1. It is cleared to null at
     * the start of every loadVodDetails call and rebuilt only for series.
     */
    private List<Map<String, Object>> episodeSections;
    /**
     * Set to null on every detail response, so that setupFilmAdapter builds a fresh adapter over
     * the new trailers list instead of notifying the old one.
     */
    private VodContentDetailFilmAdapter filmAdapter;
    private VodContentDetailEpisodeAdapter episodeAdapter;
    private VodContentDetailRecommendationAdapter recommendationAdapter;
    private VodContentDetailRecommendationAdapter recommendationForVodAdapter;

    /**
     * Id sent with the detail, purchase and per-item recommendation requests. Episode and
     * recommendation clicks overwrite it before reloading.
     */
    private String vodId;
    /**
     * Comes from the "AvaliableWatch" field of the detail response. It picks the play button label
     * in bindContentDetails.
     */
    private boolean isWatchAvailable;
    /**
     * The next three values are copied from the detail response and forwarded unchanged to the
     * player in the play and trailer intents.
     */
    private String drmSystemName;
    private String drmAuthXml;
    private String streamUrlAppendix;
    private boolean isReplayScreen;
    /**
     * Starts from the arguments and is overwritten twice per detail response: first by whether
     * "ParentEpisode" is present, then by the parsed object's own isSeries().
     */
    private boolean isSeries;
    private List<TrailerInfo> trailers;
    private List<VodContentInfo> recommendations;
    private List<VodContentInfo> recommendationsForVod;
    /**
     * Tab selection flags. updateSectionVisibility tests them in the order episodes, film,
     * recommendation, per-item recommendation, and the first true one wins. Setting one does not
     * clear the others unless the caller does so.
     */
    private boolean showEpisodes;
    private boolean showFilm;
    private boolean showRecommendation;
    private boolean showRecommendationForVod;
    /**
     * Non-emptiness of the matching lists. These only decide whether each tab header is shown.
     */
    private boolean hasTrailers;
    private boolean hasRecommendations;
    private boolean hasRecommendationsForVod;
    private String genres;
    private String directors;
    private String actors;
    private String rentEndDate;
    /**
     * Offer name from the detail response. It is passed to the package upgrade alert when the
     * content has no stream URL.
     */
    private String minOfferName;

    /**
     * Content currently shown. It stays null until the first detail response parses, and the play,
     * favorite and resume paths check it for that reason.
     */
    private VodReplayInfo vodInfo;
    /**
     * Episode chosen to play instead of vodInfo. It is cleared on each detail response and set
     * only by the next-episode search.
     */
    private VodReplayInfo nextEpisode;
    /**
     * Source of description and price for series. It is cleared when a load starts and then set to
     * the parsed vodInfo.
     */
    private VodReplayInfo seriesInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_vod_content_detail,
                container, false);

        openMainPage("Seç İzle", false);

        // Binding has to happen before setupViews, which immediately touches the bound views and
        // starts loading.
        ButterKnife.bind(this, view);

        // Each key is read only if present, so missing arguments leave the field defaults: vodId
        // null, and both flags false.
        Bundle args = getArguments();
        if (args != null) {
            if (args.get("tr.ixvoza.appVOD_ID") != null)
                vodId = args.getString("tr.ixvoza.appVOD_ID");

            if (args.get("tr.ixvoza.appIS_REPLAY_SCREEN") != null)
                isReplayScreen = args.getBoolean("tr.ixvoza.appIS_REPLAY_SCREEN", false);

            if (args.get("tr.ixvoza.appIS_SERIES") != null)
                isSeries = args.getBoolean("tr.ixvoza.appIS_SERIES", false);
        }

        // setupViews performs the first load. Later reloads come from onResume or from clicks.
        setupViews();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending scroll-to-top from running while the fragment is paused.
        nestedScrollView.removeCallbacks(scrollToTopRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null)
            getView().setBackgroundColor(getResources().getColor(R.color.background_color));

        // Skipped on the first resume, because vodInfo is still null and setupViews has already
        // started a load. On later resumes the details are refetched after 200 ms, for example to
        // pick up a purchase or favorite made elsewhere.
        if (vodInfo != null)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVodDetails();
                }
            }, 200);
    }

    private void setupViews() {
        // Initially no tab flag is set, so the first updateSectionVisibility call only hides
        // headers and leaves the lists unchanged.
        showFilm = false;
        textViewRecommendation.setText(Translator.translate("ÖNERİLER"));
        textViewRecommendation.setVisibility(View.GONE);
        // Rounded red background with a corner radius of 4, applied to the play-now container.
        ViewStyler.createRoundedBackground(relativeLayoutPlayNow, 4, R.color.red);

        // Lets a long description scroll inside its own text view.
        textViewContentDescription.setMovementMethod(new ScrollingMovementMethod());

        // These two listeners split scrolling between the page and the description. A touch on the
        // page lets the parent intercept again, while a touch on the description stops the parent
        // from stealing the gesture, so the text scrolls instead of the page. Both listeners
        // return false, so normal touch handling continues.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                textViewContentDescription.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        textViewContentDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                textViewContentDescription.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Nested scrolling is turned off so the list moves with the outer NestedScrollView and
        // does not scroll on its own.
        recyclerViewEpisodes.setHasFixedSize(true);
        recyclerViewEpisodes.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewEpisodes.setNestedScrollingEnabled(false);

        recyclerViewRecommendation.setHasFixedSize(true);
        // Three columns on tablets and two elsewhere. Both recommendation grids and the trailer
        // grid use the same rule.
        recyclerViewRecommendation.setLayoutManager(new GridLayoutManager(getActivity(), AppSession.isTablet(getActivity()) ? 3 : 2));
        recyclerViewRecommendation.setNestedScrollingEnabled(false);

        recyclerViewRecommendationForVOD.setHasFixedSize(true);
        recyclerViewRecommendationForVOD.setLayoutManager(new GridLayoutManager(getActivity(), AppSession.isTablet(getActivity()) ? 3 : 2));
        recyclerViewRecommendationForVOD.setNestedScrollingEnabled(false);

        recyclerViewFilm.setHasFixedSize(true);
        recyclerViewFilm.setLayoutManager(new GridLayoutManager(getActivity(), !AppSession.isTablet(getActivity()) ? 2 : 3));

        // With every flag still false at this point, all four tab headers are hidden.
        updateSectionVisibility();

        loadVodDetails();

        ViewUtils.applyDefaultFont(textViewRemainingTime);
    }

    /**
     * The trailer adapter is built again for each loaded detail, and only when trailers exist.
     * Later calls just notify it of changes.
     */
    private void setupFilmAdapter() {
        // check if adapter has been defined or not
        if (filmAdapter == null) {
            // check for the existence of trailers
            if (trailers != null && trailers.size() > 0) {
                // The listener reads vodInfo and the DRM fields when the item is tapped, not when
                // the adapter is built, so it always uses the latest detail response.
                // vodInfo.getDrm() is dereferenced directly.
                filmAdapter = new VodContentDetailFilmAdapter(trailers);
                filmAdapter.setClickListener(new ItemSelectListener<TrailerInfo>() {
                    @Override
                    public void onItemSelect(View view, int position, TrailerInfo item) {
                        Intent intent = new Intent(getActivity(), VodVideoPlayerActivity.class);
                        intent.putExtra("tr.ixvoza.appSTREAM_URL", item.getUrl());
                        intent.putExtra("tr.ixvoza.appPOSTER_IMAGE_URL", item.getImageUrl());
                        intent.putExtra("tr.ixvoza.appORGINAL_TITLE", vodInfo.getOrginalTitle());
                        intent.putExtra("tr.ixvoza.appIS_SERIES", isSeries);
                        intent.putExtra("tr.ixvoza.appVOD_ID", vodInfo.getVodId());

                        intent.putExtra("tr.ixvoza.appVOD_DRM_OTT", streamUrlAppendix);
                        intent.putExtra("tr.ixvoza.appVOD_HAS_DRM", vodInfo.getDrm().getEnabled());
                        intent.putExtra("tr.ixvoza.appVOD_HAS_MULTI_AUDIO", vodInfo.isMultiAudioEnabled());
                        intent.putExtra("tr.ixvoza.appVOD_DRM_XML", drmAuthXml);
                        intent.putExtra("tr.ixvoza.appVOD_DRM_SYSTEM_NAME", drmSystemName);
                        intent.putExtra("tr.ixvoza.appVOD_TEXT_TRACKS", Parcels.wrap(vodInfo.getTextTracks()));
                        startActivity(intent);
                    }
                });
                recyclerViewFilm.setAdapter(filmAdapter);
            }
        } else {
            filmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A new adapter is built on every call whenever sections exist. With no sections, the
     * previously attached adapter stays on the list.
     */
    private void setupEpisodeAdapter() {
        if (episodeSections != null && episodeSections.size() > 0) {
            episodeAdapter = new VodContentDetailEpisodeAdapter(episodeSections);
            episodeAdapter.setClickListener(new ItemSelectListener<VodReplayInfo>() {
                @Override
                public void onItemSelect(View view, int position, VodReplayInfo item) {
                    // Reloads this fragment in place for the tapped episode. Because the episode
                    // sections are cleared at reload, the list is rebuilt from the new response.
                    vodId = item.getVodId();
                    loadVodDetails();
                }
            });
            recyclerViewEpisodes.setAdapter(episodeAdapter);
        }
    }

    /**
     * Same rebuild rule as the episode adapter. A tapped recommendation is loaded into this
     * fragment rather than opening a new screen.
     */
    private void setupRecommendationAdapter() {
        if (recommendations != null && recommendations.size() > 0) {
            recommendationAdapter = new VodContentDetailRecommendationAdapter(recommendations);
            recommendationAdapter.setClickListener(new ItemSelectListener<VodContentInfo>() {
                @Override
                public void onItemSelect(View view, int position, VodContentInfo item) {
                    vodId = item.getVodId();
                    loadVodDetails();
                }
            });
            recyclerViewRecommendation.setAdapter(recommendationAdapter);
        }
    }

    /**
     * Same as the general recommendation adapter, but over the per-item list.
     */
    private void setupRecommendationForVodAdapter() {
        if (recommendationsForVod != null && recommendationsForVod.size() > 0) {
            recommendationForVodAdapter = new VodContentDetailRecommendationAdapter(recommendationsForVod);
            recommendationForVodAdapter.setClickListener(new ItemSelectListener<VodContentInfo>() {
                @Override
                public void onItemSelect(View view, int position, VodContentInfo item) {
                    vodId = item.getVodId();
                    loadVodDetails();
                }
            });
            recyclerViewRecommendationForVOD.setAdapter(recommendationForVodAdapter);
        }
    }

    /**
     * Shows headers from the has flags, then runs exactly one list branch chosen by the show
     * flags, highlights that tab and clears the highlight on the others. Example: a film with
     * trailers and no general recommendations gets showFilm set from the detail response, so the
     * trailer grid is shown and its header highlighted. If no show flag is true, list visibility
     * is left unchanged.
     */
    private void updateSectionVisibility() {
        if (isSeries) {
            textViewEpisodes.setVisibility(View.VISIBLE);
        } else {
            textViewEpisodes.setVisibility(View.GONE);
        }

        if (hasTrailers) {
            textViewFragman.setVisibility(View.VISIBLE);
        } else {
            textViewFragman.setVisibility(View.GONE);
        }

        if (hasRecommendations) {
            textViewRecommendation.setVisibility(View.VISIBLE);
        } else {
            textViewRecommendation.setVisibility(View.GONE);
        }

        if (hasRecommendationsForVod) {
            textViewRecommendationForVOD.setVisibility(View.VISIBLE);
        } else {
            textViewRecommendationForVOD.setVisibility(View.GONE);
        }

        if (showEpisodes) {
            // Clears showFilm so that later calls keep the episode tab, even after the trailer
            // flag has been set elsewhere.
            showFilm = false;
            recyclerViewEpisodes.setVisibility(View.VISIBLE);
            recyclerViewFilm.setVisibility(View.GONE);
            recyclerViewRecommendationForVOD.setVisibility(View.GONE);
            recyclerViewRecommendation.setVisibility(View.GONE);
            relativeLayoutRecyclerViewHolder.setVisibility(View.VISIBLE);
            // The trailer header is forced visible here, then hidden again just below when there
            // are no trailers.
            textViewFragman.setVisibility(View.VISIBLE);
            textViewEpisodes.setBackgroundColor(Color.parseColor("#1A1A1A"));
            textViewFragman.setBackgroundColor(Color.TRANSPARENT);
            textViewRecommendation.setBackgroundColor(Color.TRANSPARENT);
            textViewRecommendationForVOD.setBackgroundColor(Color.TRANSPARENT);
            if (trailers == null || trailers.size() <= 0) {
                textViewFragman.setVisibility(View.GONE);
            }
            if (episodeSections == null || episodeSections.size() <= 0) {
                relativeLayoutRecyclerViewHolder.setVisibility(View.GONE);
            }
            setupEpisodeAdapter();
        } else if (showFilm) {
            recyclerViewEpisodes.setVisibility(View.GONE);
            recyclerViewFilm.setVisibility(View.VISIBLE);
            recyclerViewRecommendationForVOD.setVisibility(View.GONE);
            recyclerViewRecommendation.setVisibility(View.GONE);
            relativeLayoutRecyclerViewHolder.setVisibility(View.VISIBLE);
            textViewFragman.setBackgroundColor(Color.parseColor("#1A1A1A"));
            textViewEpisodes.setBackgroundColor(Color.TRANSPARENT);
            textViewRecommendation.setBackgroundColor(Color.TRANSPARENT);
            textViewRecommendationForVOD.setBackgroundColor(Color.TRANSPARENT);
            // Without trailers, the trailer tab collapses completely, header and holder included.
            if (trailers == null || trailers.size() <= 0) {
                recyclerViewFilm.setVisibility(View.GONE);
                textViewFragman.setVisibility(View.GONE);
                relativeLayoutRecyclerViewHolder.setVisibility(View.GONE);
            }
            setupFilmAdapter();
        } else if (showRecommendation) {
            recyclerViewEpisodes.setVisibility(View.GONE);
            recyclerViewFilm.setVisibility(View.GONE);
            recyclerViewRecommendationForVOD.setVisibility(View.GONE);
            recyclerViewRecommendation.setVisibility(View.VISIBLE);
            relativeLayoutRecyclerViewHolder.setVisibility(View.VISIBLE);
            textViewRecommendation.setBackgroundColor(Color.parseColor("#1A1A1A"));
            textViewEpisodes.setBackgroundColor(Color.TRANSPARENT);
            textViewFragman.setBackgroundColor(Color.TRANSPARENT);
            textViewRecommendationForVOD.setBackgroundColor(Color.TRANSPARENT);
            setupRecommendationAdapter();
        } else if (showRecommendationForVod) {
            recyclerViewEpisodes.setVisibility(View.GONE);
            recyclerViewFilm.setVisibility(View.GONE);
            recyclerViewRecommendation.setVisibility(View.GONE);
            recyclerViewRecommendationForVOD.setVisibility(View.VISIBLE);
            relativeLayoutRecyclerViewHolder.setVisibility(View.VISIBLE);
            textViewRecommendationForVOD.setBackgroundColor(Color.parseColor("#1A1A1A"));
            textViewEpisodes.setBackgroundColor(Color.TRANSPARENT);
            textViewFragman.setBackgroundColor(Color.TRANSPARENT);
            textViewRecommendation.setBackgroundColor(Color.TRANSPARENT);
            setupRecommendationForVodAdapter();
        }
    }

    /**
     * Fills the header area from vodInfo, or from seriesInfo for series, and then sets the play
     * button. Any exception is reported, and the finally block still configures the play button,
     * so a partial bind leaves that button usable.
     */
    private void bindContentDetails() {
        try {
            scrollToTopRunnable = new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.scrollTo(0, 0);
                }
            };
            // Posted with a 100 ms delay so the scroll runs after the new content has been laid
            // out. This returns the page to the top whenever another item is loaded in place.
            nestedScrollView.postDelayed(scrollToTopRunnable, 100);

            ImageLoader imageLoader = ImageLoader.forContext(getActivity());
            imageLoader.setUrl(vodInfo.getPosterImageUrl());
            imageLoader.load(imageViewPoster);

            textViewContentTitle.setText(vodInfo.getOrginalTitle());
            // The genre string is passed through the translator as a single string. It was already
            // normalized to empty when the response was "null".
            textViewCategory.setText(Translator.translate(genres));
            textViewDirectors.setText(directors);
            textViewActors.setText(actors);

            if (isSeries && seriesInfo != null) {
                textViewContentDescription.setText(seriesInfo.getVodDescription());

                // A price with no fractional part prints with no decimals, otherwise with two. For
                // example, 25.0 gives "25 TL" and 24.9 gives "24.90 TL". The cast to int
                // truncates, so the equality check holds only for whole values within int range.
                String priceText = seriesInfo.getPrice() == (int) seriesInfo.getPrice() ?
                        String.format("%.0f TL", seriesInfo.getPrice()) :
                        String.format("%.2f TL", seriesInfo.getPrice());

                textViewPrice.setText(priceText);

                // Rent period first, then the translated caption. A rent period of 2 gives "2 "
                // followed by the translated text.
                textViewPurchaseTitle.setText(String.format("%d %s", seriesInfo.getRentPeriod(), Translator.translate("Günlük Kiralama Bedeli")));
            } else {
                textViewContentDescription.setText(vodInfo.getVodDescription());
                String priceText = vodInfo.getPrice() == (int) vodInfo.getPrice() ?
                        String.format("%.0f TL", vodInfo.getPrice()) :
                        String.format("%.2f TL", vodInfo.getPrice());

                textViewPrice.setText(priceText);

                textViewPurchaseTitle.setText(String.format("%d %s", vodInfo.getRentPeriod(), Translator.translate("Günlük Kiralama Bedeli")));
            }
        } catch (Exception e) {
            CrashHandler.reportException(e);
        } finally {
            // The play container is made visible in both branches. Only its label depends on
            // whether watching is available.
            if (isWatchAvailable) {
                relativeLayoutPlay.setVisibility(View.VISIBLE);
                watchTextView.setText(Translator.translate("Hemen İzle"));
            } else {
                relativeLayoutPlay.setVisibility(View.VISIBLE);
                watchTextView.setText(Translator.translate("Satın Al"));
            }
        }
    }

    private void loadRecommendations() {
        // A callback can arrive after the fragment is detached, and getActivity would then be null
        // for the device id and the request.
        if (!isAdded()) {
            return;
        }

        startLoadingIndicator();

        // A null device id is sent as an empty string.
        final String deviceId = AppHelper.getAndroidId(getActivity()) != null ? AppHelper.getAndroidId(getActivity()) : "";
        // The double-brace map is an anonymous HashMap subclass that holds a reference to this
        // fragment while the request is pending.
        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.VOD_RECOMMENDATIONS, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("DeviceId", deviceId);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                try {
                    JSONObject responseJson = (JSONObject) response;
                    // "Contents" is read as a JSON string and parsed by Gson into the
                    // recommendation list. A missing key throws and is only reported.
                    recommendations = new Gson().fromJson(responseJson.getString("Contents"), new TypeToken<List<VodContentInfo>>() {
                    }.getType());

                    if (recommendations != null && recommendations.size() > 0) {
                        hasRecommendations = true;
                    } else {
                        hasRecommendations = false;
                    }

                    // General recommendations become the selected tab only for non-series content,
                    // and only when the per-item response has not yet reported results. The flag
                    // is never cleared here, and because updateSectionVisibility checks it before
                    // the per-item flag, it wins if this response arrives first.
                    if (!isSeries && !hasRecommendationsForVod && hasRecommendations) {
                        showRecommendation = true;
                    }

                    // update section visibility
                    updateSectionVisibility();
                    AppLogger.verbose("DevUser", "Recommendations");

                } catch (Exception e) {
                    CrashHandler.reportException(e);
                }
            }

            @Override
            public void onError(int code, String message) {
                // On failure the previous list and flags are kept as they were.
                stopLoadingIndicator();
            }
        });
    }

    private void loadRecommendationsForVod() {
        if (!isAdded()) {
            return;
        }

        startLoadingIndicator();

        final String deviceId = AppHelper.getAndroidId(getActivity()) != null ? AppHelper.getAndroidId(getActivity()) : "";
        ApiRequester.getInstance(getActivity()).requestAuthenticated(ApiEndpoints.VOD_RECOMMENDATIONS_FOR_VOD, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("DeviceId", deviceId);
            // Unlike the general request, this one also sends the current vodId.
            put("VodId", vodId);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                try {
                    JSONObject responseJson = (JSONObject) response;
                    recommendationsForVod = new Gson().fromJson(responseJson.getString("Contents"), new TypeToken<List<VodContentInfo>>() {}.getType());

                    if (recommendationsForVod != null && recommendationsForVod.size() > 0) {
                        hasRecommendationsForVod = true;
                    } else {
                        hasRecommendationsForVod = false;
                    }

                    // Selects the per-item tab for non-series content. It is still shadowed in
                    // updateSectionVisibility by any film or general recommendation flag that is
                    // already true.
                    if (!isSeries && hasRecommendationsForVod) {
                        showRecommendationForVod = true;
                    }

                    // refresh section visibility
                    updateSectionVisibility();
                    AppLogger.verbose("DevUser", "Recommendations");
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                }
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
            }
        });
    }

    private void loadVodDetails() {
        // Starts the indicator for the detail request. The two recommendation calls below start
        // and stop their own.
        startLoadingIndicator();

        // These are cleared so that the previous item's seasons and series data are not reused.
        // The callback then rebuilds them only for series.
        episodeSections = null;
        seriesInfo = null;

        // Both recommendation requests are sent before the detail request, and the three responses
        // may arrive in any order. Tab selection depends on that order.
        loadRecommendationsForVod();
        loadRecommendations();

        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.VOD_DETAIL, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("VodId", vodId);
            put("IsReplayScreen", isReplayScreen);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();

                // A detached fragment has no context for views or dialogs, so the response is
                // dropped.
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject responseJson = (JSONObject) response;
                    // Cleared so that a next episode is only kept when the series search below
                    // finds one.
                    nextEpisode = null;

                    // Each required key is read with a throwing getter, so a missing key ends the
                    // parse and shows the error dialog. Fields that were already set keep their
                    // new values.
                    isWatchAvailable = responseJson.getBoolean("AvaliableWatch");
                    rentEndDate = responseJson.getString("RentEndDate");
                    // org.json getString throws for a missing key and returns the text "null" for
                    // a JSON null. This line therefore turns that text into an empty string.
                    genres = responseJson.getString("Genres") != null ? responseJson.getString("Genres") : "";
                    if (genres == null || genres.equals("null")) genres = "";

                    // Names are joined with a comma and a line break. ["A","B"] becomes "A, \nB",
                    // and an empty array gives "".
                    JSONArray actors = responseJson.getJSONArray("Actors");
                    String actorNames = "";

                    for (int i = 0; i < actors.length(); i++) {
                        String name = actors.getString(i);

                        if (actorNames.length() > 0) {
                            actorNames += ", \n";
                        }

                        actorNames += name;
                    }

                    VodContentDetailFragment.this.actors = actorNames;

                    JSONArray directors = responseJson.getJSONArray("Directors");
                    String directorNames = "";

                    for (int i = 0; i < directors.length(); i++) {
                        String name = directors.getString(i);

                        if (directorNames.length() > 0) {
                            directorNames += ", \n";
                        }

                        directorNames += name;
                    }

                    VodContentDetailFragment.this.directors = directorNames;
                    trailers = new Gson().fromJson(responseJson.getString("Trailers"), new TypeToken<List<TrailerInfo>>() {}.getType());
                    // Forces setupFilmAdapter to build a new adapter for the new trailer list.
                    filmAdapter = null;

                    if (trailers != null && trailers.size() > 0) {
                        hasTrailers = true;
                    } else {
                        hasTrailers = false;
                    }

                    // A provisional series flag. It only chooses which JSON key is parsed first.
                    if (responseJson.has("ParentEpisode")) {
                        isSeries = true;
                    } else {
                        isSeries = false;
                    }

                    // Series are read from "ParentEpisode" and others from "Content". If that
                    // object has no id, the other key is used instead, and its getString throws if
                    // that key is absent.
                    vodInfo = new Gson().fromJson(responseJson.getString(isSeries ? "ParentEpisode" : "Content"), new TypeToken<VodReplayInfo>() {}.getType());
                    // This label is temporary. bindContentDetails, called below, sets it again
                    // from isWatchAvailable.
                    if (vodInfo != null && vodInfo.getStreamUrl() != null) watchTextView.setText(Translator.translate("Satın Al"));
                    else watchTextView.setText(Translator.translate("Hemen İzle"));

                    if (vodInfo == null || vodInfo.getVodId() == null) {
                        vodInfo = new Gson().fromJson(responseJson.getString(isSeries ? "Content" : "ParentEpisode"), new TypeToken<VodReplayInfo>() {}.getType());
                    }

                    // The parsed object decides the final series flag and overrides the key-based
                    // guess.
                    isSeries = vodInfo.isSeries();

                    // seriesInfo was cleared when the request started, so for series this always
                    // becomes the parsed vodInfo.
                    if (isSeries && seriesInfo == null) {
                        seriesInfo = vodInfo;
                    }

                    bindContentDetails();

                    if (isSeries && (episodeSections == null || episodeSections.size() <= 0)) {
                        List<VodReplayInfo> episodes = new Gson().fromJson(responseJson.getString("Episodes"), new TypeToken<List<VodReplayInfo>>() {}.getType());
                        // Orders episodes by season, ascending. Collections.sort is stable, so
                        // episodes within a season keep their response order.
                        Collections.sort(episodes, new Comparator<VodReplayInfo>() {
                            @Override
                            public int compare(VodReplayInfo lhs, VodReplayInfo rhs) {
                                return lhs.getSeasonNumber() - rhs.getSeasonNumber();
                            }
                        });
                        List<Map<String, Object>> groupedEpisodes = new ArrayList<>();

                        for (final VodReplayInfo episode : episodes) {
                            // A new section starts when the list is empty or has fewer sections
                            // than the episode's season number. Otherwise the episode joins the
                            // section at season minus one. Example: seasons 1, 1, 2 give [Season
                            // 1: e1, e2] and [Season 2: e3]. The positions match season numbers
                            // when seasons run 1, 2, 3 and so on.
                            if (groupedEpisodes.size() == 0 || groupedEpisodes.size() < episode.getSeasonNumber()) {
                                Map<String, Object> section = new HashMap<String, Object>();
                                section.put("header", String.format("%s %d", Translator.translate("Sezon"), episode.getSeasonNumber()));
                                section.put("items", new ArrayList<VodReplayInfo>() {{
                                    add(episode);
                                }});
                                groupedEpisodes.add(section);
                            } else {
                                if (groupedEpisodes.get(episode.getSeasonNumber() - 1) != null) {
                                    Map<String, Object> section = groupedEpisodes.get(episode.getSeasonNumber() - 1);
                                    List<VodReplayInfo> items = (List<VodReplayInfo>) section.get("items");
                                    items.add(episode);
                                    section.put("items", items);
                                    groupedEpisodes.set(episode.getSeasonNumber() - 1, section);
                                }
                            }
                        }

                        episodeSections = groupedEpisodes;
                    }
                    // Series always open on the episode tab. Non-series open on trailers only when
                    // trailers exist and the general recommendations have not reported any yet;
                    // otherwise the flags set by the recommendation callbacks stay in place.
                    if (isSeries) {
                        showEpisodes = true;
                        showRecommendation = false;
                        showFilm = false;
                    } else if (hasTrailers && !hasRecommendations) {
                        showFilm = true;
                        isSeries = false;
                        showRecommendation = false;
                    }
                    updateAudienceLogos();

                    // reload section visibility
                    updateSectionVisibility();

                    // For a series object with a season number below 1, finds the episode with the
                    // smallest id above the current one. Example: current id 100 and episode ids
                    // 105, 102 and 110 give 102. The large starting bound is replaced by the first
                    // larger id found. If no id is larger, nextEpisode stays null.
                    if (isSeries && vodInfo.seasonNumber < 1) {
                        List<VodReplayInfo> episodes = new Gson().fromJson(responseJson.getString("Episodes"), new TypeToken<List<VodReplayInfo>>() {}.getType());
                        Collections.sort(episodes, new Comparator<VodReplayInfo>() {
                            @Override
                            public int compare(VodReplayInfo lhs, VodReplayInfo rhs) {
                                return lhs.getSeasonNumber() - rhs.getSeasonNumber();
                            }
                        });
                        long min = 9999999999L;

                        // pick the episode with the smallest id greater than the current one
                        for (int i = 0; i < episodes.size(); i++) {
                            if (vodInfo.getVodVodId() < episodes.get(i).getVodVodId() && min > episodes.get(i).getVodVodId()) {
                                min = episodes.get(i).getVodVodId();
                                nextEpisode = episodes.get(i);
                            }
                        }
                    }

                    String minOfferName = "";
                    // Defaults to empty when the key is absent, so the upgrade alert always
                    // receives a non-null name.
                    if (responseJson.has("MinOfferName")) minOfferName = responseJson.getString("MinOfferName");

                    if (vodInfo != null) {
                        // The favorite icon and label come from the content's own flag. The
                        // favorite toggle later updates them from the server's answer.
                        boolean isFavorite = vodInfo.isFavorite;
                        imageViewFavorite.setImageDrawable(ContextCompat.getDrawable(getActivity(), isFavorite ? R.drawable.vod_already_fav : R.drawable.vod_add_fav));
                        favoriteTextView.setText(Translator.translate(isFavorite ? "Listeye Ekli" : "Listeye Ekle"));
                    }

                    VodContentDetailFragment.this.minOfferName = minOfferName;
                    // These getters throw if a key is missing, which sends control to the error
                    // dialog after the screen has already been updated.
                    drmAuthXml = responseJson.getString("DrmAuthenticationXml");
                    streamUrlAppendix = responseJson.getString("StreamUrlAppendix");

                    // Provider is used only when present and not JSON null. Otherwise
                    // drmSystemName keeps the value from an earlier response.
                    if (responseJson.has("Provider") && responseJson.get("Provider") != null && !responseJson.getString("Provider").equals("null")) {
                        drmSystemName = responseJson.getJSONObject("Provider").getString("SystemName");
                    }
                } catch (Exception e) {
                    // Parse failures are shown to the user with the exception message instead of
                    // being reported silently.
                    PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, e.getLocalizedMessage());
                    dialog.show();
                }
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();

                // The error dialog needs an attached activity. When detached, only the indicator
                // is stopped.
                if (getActivity() != null) {
                    PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                    dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                    dialog.show();
                }
            }
        });
    }

    @OnClick({R.id.relative_layout_vod_content_detail_play})
    public void playButtonTapped() {
        // Before the first detail response there is nothing to play.
        if (vodInfo == null) {
            return;
        }
        // A null or empty stream URL means the current package cannot play this item, so the
        // upgrade alert is shown with the offer name from the response.
        if (vodInfo.getStreamUrl() == null || vodInfo.getStreamUrl().equals("")) {
            showPackageUpgradeAlert(minOfferName);
            return;
        }
        if (nextEpisode != null) {
            // This replaces vodInfo itself, so until the next reload, favorite toggles and later
            // play taps also refer to the next episode.
            vodInfo = nextEpisode;
        }
        Intent intent = new Intent(getActivity(), VodVideoPlayerActivity.class);
        intent.putExtra("tr.ixvoza.appSTREAM_URL", vodInfo.getStreamUrl());
        intent.putExtra("tr.ixvoza.appPOSTER_IMAGE_URL", vodInfo.getPosterImageUrl());
        intent.putExtra("tr.ixvoza.appIS_SERIES", isSeries);
        intent.putExtra("tr.ixvoza.appORGINAL_TITLE", vodInfo.getOrginalTitle());
        intent.putExtra("tr.ixvoza.appVOD_ID", vodInfo.getVodId());

        intent.putExtra("tr.ixvoza.appVOD_DRM_OTT", streamUrlAppendix);
        // The DRM flag, multi-audio flag and text tracks come from the item being played, while
        // the DRM XML, stream appendix and system name come from the last detail response.
        intent.putExtra("tr.ixvoza.appVOD_HAS_DRM", vodInfo.getDrm().getEnabled());
        intent.putExtra("tr.ixvoza.appVOD_HAS_MULTI_AUDIO", vodInfo.isMultiAudioEnabled());
        intent.putExtra("tr.ixvoza.appVOD_DRM_XML", drmAuthXml);
        intent.putExtra("tr.ixvoza.appVOD_DRM_SYSTEM_NAME", drmSystemName);
        intent.putExtra("tr.ixvoza.appVOD_TEXT_TRACKS", Parcels.wrap(vodInfo.getTextTracks()));
        startActivity(intent);
    }

    @OnClick({R.id.image_view_vod_content_detail_favorite})
    public void favoriteAddRemoveTapped() {
        if (vodInfo == null) {
            return;
        }
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.VOD_FAVORITE, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("VodId", vodInfo.vodId);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();
                try {
                    JSONObject responseJson = (JSONObject) response;
                    boolean isFavorite = responseJson.getBoolean("IsFavorite");
                    imageViewFavorite.setImageDrawable(ContextCompat.getDrawable(getActivity(), isFavorite ? R.drawable.vod_already_fav : R.drawable.vod_add_fav));
                    favoriteTextView.setText(Translator.translate(isFavorite ? "Listeye Ekli" : "Listeye Ekle"));
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                }
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
            }
        });
    }

    @OnClick({R.id.relative_layout_vod_content_detail_purchase})
    public void purchaseButtonTapped() {
        startLoadingIndicator();
        ApiRequester.getInstance(getActivity()).requestSession(ApiEndpoints.VOD_PURCHASE, new HashMap<String, Object>() {{
            put("Msisdn", AppSession.getInstance().getMsisdn());
            put("VodId", vodId);
        }}, new ApiRequester.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                stopLoadingIndicator();


                // Records a tracking event for the purchase, using the fixed token.
                trackAdjustEvent("ejfnmf");

                PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                // The success text is the string resource formatted with the rent period, and it
                // dereferences vodInfo.
                dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.success, String.format(getString(R.string.vod_content_detail_purchase_rent_alert), vodInfo.getRentPeriod()));
                dialog.show();
                loadVodDetails();
            }

            @Override
            public void onError(int code, String message) {
                stopLoadingIndicator();
                PopupDialogBuilder dialog = new PopupDialogBuilder(getActivity(), this);
                dialog.setupWithMessageRes(PopupDialogBuilder.DialogType.Single, R.string.error, message);
                dialog.show();
            }
        });
    }

    @OnClick({R.id.text_view_vod_content_detail_fragman})
    public void fragmanTapped() {
        showFilm = true;
        showEpisodes = false;
        showRecommendationForVod = false;
        showRecommendation = false;
        updateSectionVisibility();
    }

    @OnClick({R.id.text_view_vod_content_detail_episodes})
    public void episodeTapped() {
        if (isSeries) {
            showEpisodes = true;
            showFilm = false;
            showRecommendation = false;
            updateSectionVisibility();
        }
    }

    @OnClick({R.id.text_view_vod_content_detail_recommendation})
    public void recommendationTapped() {
        showFilm = false;
        showEpisodes = false;
        showRecommendationForVod = false;
        showRecommendation = true;
        updateSectionVisibility();
    }

    @OnClick({R.id.text_view_vod_for_vod_content_detail_recommendation})
    public void recommendationForVODTapped() {
        showFilm = false;
        showEpisodes = false;
        showRecommendation = false;
        showRecommendationForVod = true;
        updateSectionVisibility();
    }

    /**
     * Called only from the detail callback after vodInfo has been set. Without logo URLs in the
     * app parameters it returns early and leaves the icons as they were. Otherwise any combination
     * of the seven rating icons can end up visible, each loaded from its own configured URL.
     */
    void updateAudienceLogos() {
        // check if audience logo urls have been fetched
        if (AppSession.getInstance().getAppParameters().getVodDetailAudienceLogos() == null) {
            return;
        }

        // hide all logo ImageView's to start with
        imageViewGeneralAudience.setVisibility(View.GONE);
        imageViewPlus7Audience.setVisibility(View.GONE);
        imageViewPlus13Audience.setVisibility(View.GONE);
        imageViewPlus18Audience.setVisibility(View.GONE);
        imageViewViolenceFearAudience.setVisibility(View.GONE);
        imageViewSexAudience.setVisibility(View.GONE);
        imageViewNegativeAudience.setVisibility(View.GONE);

        // check if the content has the general audience rating
        if (vodInfo.getGeneralAudience()) {

            // show the general audience logo ImageView
            imageViewGeneralAudience.setVisibility(View.VISIBLE);

            // load general audience logo
            ImageLoader imageLoader = ImageLoader.forContext(getActivity());
            // Each icon gets its own loader built from the activity context, and its URL is taken
            // from the audience logo settings in the app parameters.
            imageLoader.setUrl(AppSession.getInstance().getAppParameters().getVodDetailAudienceLogos().getGeneralAudience());
            imageLoader.load(imageViewGeneralAudience);

        }

        // check if the content has the plus 7 audience rating
        if (vodInfo.getPlus7Audience()) {

            // show the plus 7 audience logo ImageView
            imageViewPlus7Audience.setVisibility(View.VISIBLE);

            // load plus 7 audience logo
            ImageLoader imageLoader = ImageLoader.forContext(getActivity());
            imageLoader.setUrl(AppSession.getInstance().getAppParameters().getVodDetailAudienceLogos().getPlus7Audience());
            imageLoader.load(imageViewPlus7Audience);

        }

        // check if the content has the plus 13 audience rating
        if (vodInfo.getPlus13Audience()) {

            // show the plus 13 audience logo ImageView
            imageViewPlus13Audience.setVisibility(View.VISIBLE);

            // load plus 13 audience logo
            ImageLoader imageLoader = ImageLoader.forContext(getActivity());
            imageLoader.setUrl(AppSession.getInstance().getAppParameters().getVodDetailAudienceLogos().getPlus13Audience());
            imageLoader.load(imageViewPlus13Audience);

        }

        // check if the content has the plus 18 audience rating
        if (vodInfo.getPlus18Audience()) {

            // show the plus 18 audience logo ImageView
            imageViewPlus18Audience.setVisibility(View.VISIBLE);

            // load plus 18 audience logo
            ImageLoader imageLoader = ImageLoader.forContext(getActivity());
            imageLoader.setUrl(AppSession.getInstance().getAppParameters().getVodDetailAudienceLogos().getPlus18Audience());
            imageLoader.load(imageViewPlus18Audience);

        }

        // check if the content has the violence fear audience rating
        if (vodInfo.getViolenceFearAudience()) {

            // show the violence fear audience logo ImageView
            imageViewViolenceFearAudience.setVisibility(View.VISIBLE);

            // load violence fear audience logo
            ImageLoader imageLoader = ImageLoader.forContext(getActivity());
            imageLoader.setUrl(AppSession.getInstance().getAppParameters().getVodDetailAudienceLogos().getViolenceFearAudience());
            imageLoader.load(imageViewViolenceFearAudience);

        }

        // check if the content has the sex audience rating
        if (vodInfo.getSexAudience()) {

            // show the sex audience logo ImageView
            imageViewSexAudience.setVisibility(View.VISIBLE);

            // load sex audience logo
            ImageLoader imageLoader = ImageLoader.forContext(getActivity());
            imageLoader.setUrl(AppSession.getInstance().getAppParameters().getVodDetailAudienceLogos().getSexAudience());
            imageLoader.load(imageViewSexAudience);

        }

        // check if the content has the negative audience rating
        if (vodInfo.getNegativeAudience()) {

            // show the negative audience logo ImageView
            imageViewNegativeAudience.setVisibility(View.VISIBLE);

            // load negative audience logo
            ImageLoader imageLoader = ImageLoader.forContext(getActivity());
            // The negative-content icon is the last of the seven, and it follows the same
            // show-and-load pattern as the others.
            imageLoader.setUrl(AppSession.getInstance().getAppParameters().getVodDetailAudienceLogos().getNegativeAudience());
            imageLoader.load(imageViewNegativeAudience);

        }

    }
}
