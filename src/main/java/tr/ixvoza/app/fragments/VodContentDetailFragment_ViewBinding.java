/*
 * Connects a VodContentDetailFragment to its inflated layout through Butter Knife. The constructor
 * looks up each view by resource id and stores it in the matching fragment field. It also attaches
 * debounced click listeners that forward taps to the fragment's handler methods. The seven View
 * fields keep the clickable views so that unbind can detach their listeners later. Calls must come
 * in a fixed order: construct once with the fragment and its root view, then call unbind once when
 * the view goes away. Between the two the fragment may use its bound fields; after unbind they are
 * null, and a second unbind throws.
 */
package tr.ixvoza.app.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;

public class VodContentDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private VodContentDetailFragment target;

  /**
   * Each View field below holds a view that got a click listener in the constructor, kept only so
   * unbind can remove that listener again.
   */
  private View playNowView;

  /**
   * purchaseView and favoriteView have no matching fragment field: the fragment reaches those two
   * views only through their tap handlers.
   */
  private View purchaseView;

  private View fragmanView;

  private View episodesView;

  private View favoriteView;

  private View recommendationView;

  private View recommendationForVodView;

  /**
   * source must be the root of the inflated detail layout. Every lookup here is required, so a
   * layout that lacks any of these ids, or puts a view of another type under one, makes Butter
   * Knife throw before the fragment can use any field.
   */
  public VodContentDetailFragment_ViewBinding(final VodContentDetailFragment target, View source) {
    this.target = target;

    // Reused for each clickable lookup: the view is found once, cast into the fragment field where
    // there is one, kept in its View field, and given its listener.
    View view;
    // Plain fields are found and cast in one step; the quoted text only names the field in the
    // error message if the lookup or cast fails.
    target.imageViewPoster = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_poster, "field 'imageViewPoster'", AppCompatImageView.class);
    target.imageViewFavorite = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_favorite, "field 'imageViewFavorite'", AppCompatImageView.class);
    target.textViewContentTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_title, "field 'textViewContentTitle'", VodafoneTVTextView.class);
    target.textViewContentMinimumAge = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_minimum_age, "field 'textViewContentMinimumAge'", VodafoneTVTextView.class);
    target.imageViewImdbLogo = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_imdb_logo, "field 'imageViewImdbLogo'", AppCompatImageView.class);
    target.linearLayoutImdb = Utils.findRequiredViewAsType(source, R.id.linear_layout_vod_content_detail_imdb, "field 'linearLayoutImdb'", LinearLayout.class);
    target.textViewDirectors = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_directors, "field 'textViewDirectors'", VodafoneTVTextView.class);
    target.textViewActors = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_actors, "field 'textViewActors'", VodafoneTVTextView.class);
    target.textViewCategory = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_category, "field 'textViewCategory'", VodafoneTVTextView.class);
    target.textViewContentDescription = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_content_description, "field 'textViewContentDescription'", VodafoneTVTextView.class);
    target.relativeLayoutPurchase = Utils.findRequiredViewAsType(source, R.id.relative_layout_vod_content_detail_purchase, "field 'relativeLayoutPurchase'", RelativeLayout.class);
    target.relativeLayoutPlay = Utils.findRequiredViewAsType(source, R.id.relative_layout_vod_content_detail_play, "field 'relativeLayoutPlay'", RelativeLayout.class);
    target.textViewRemainingTimeTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_remaining_time_title, "field 'textViewRemainingTimeTitle'", VodafoneTVTextView.class);
    target.textViewRemainingTime = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_remaining_time, "field 'textViewRemainingTime'", VodafoneTVTextView.class);
    target.textViewPurchaseTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_purchase_title, "field 'textViewPurchaseTitle'", VodafoneTVTextView.class);
    target.textViewPrice = Utils.findRequiredViewAsType(source, R.id.text_view_vod_content_detail_price, "field 'textViewPrice'", VodafoneTVTextView.class);
    target.recyclerViewEpisodes = Utils.findRequiredViewAsType(source, R.id.recycler_view_vod_content_detail_episodes, "field 'recyclerViewEpisodes'", RecyclerView.class);
    target.recyclerViewRecommendation = Utils.findRequiredViewAsType(source, R.id.recycler_view_vod_content_detail_recommendation, "field 'recyclerViewRecommendation'", RecyclerView.class);
    target.recyclerViewRecommendationForVOD = Utils.findRequiredViewAsType(source, R.id.recycler_view_vod_for_vod_content_detail_recommendation, "field 'recyclerViewRecommendationForVOD'", RecyclerView.class);
    target.recyclerViewFilm = Utils.findRequiredViewAsType(source, R.id.recycler_view_vod_content_detail_film, "field 'recyclerViewFilm'", RecyclerView.class);
    // Views that both fill a field and take a click are looked up untyped first, so one reference
    // can be cast for the field and also kept as a plain View for unbind.
    view = Utils.findRequiredView(source, R.id.text_view_vod_content_detail_episodes, "field 'textViewEpisodes' and method 'episodeTapped'");
    target.textViewEpisodes = Utils.castView(view, R.id.text_view_vod_content_detail_episodes, "field 'textViewEpisodes'", VodafoneTVTextView.class);
    episodesView = view;
    // Butter Knife's debouncing listener drops a click that arrives before its posted re-enable
    // runs on the main thread, across every debounced view, so two quick taps on different buttons
    // run only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target is the final constructor parameter, so the listener calls the fragment directly,
        // not through this.target, until unbind removes the listener from the view.
        target.episodeTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_vod_content_detail_fragman, "field 'textViewFragman' and method 'fragmanTapped'");
    target.textViewFragman = Utils.castView(view, R.id.text_view_vod_content_detail_fragman, "field 'textViewFragman'", VodafoneTVTextView.class);
    fragmanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fragmanTapped();
      }
    });
    // The two recommendation headers are bound separately: the general one here and the for-VOD
    // one below each have their own id, field and handler, matching the two recommendation
    // recycler views bound above.
    view = Utils.findRequiredView(source, R.id.text_view_vod_content_detail_recommendation, "field 'textViewRecommendation' and method 'recommendationTapped'");
    target.textViewRecommendation = Utils.castView(view, R.id.text_view_vod_content_detail_recommendation, "field 'textViewRecommendation'", VodafoneTVTextView.class);
    recommendationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recommendationTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_vod_for_vod_content_detail_recommendation, "field 'textViewRecommendationForVOD' and method 'recommendationForVODTapped'");
    target.textViewRecommendationForVOD = Utils.castView(view, R.id.text_view_vod_for_vod_content_detail_recommendation, "field 'textViewRecommendationForVOD'", VodafoneTVTextView.class);
    recommendationForVodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recommendationForVODTapped();
      }
    });
    // Bound as a field only; the order of these lookups only decides which missing id is reported
    // first.
    target.relativeLayoutRecyclerViewHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_recycler_view_holder, "field 'relativeLayoutRecyclerViewHolder'", RelativeLayout.class);
    // The play-now layout is both a field and a tap target; taps reach playButtonTapped.
    view = Utils.findRequiredView(source, R.id.relative_layout_vod_content_detail_play_now, "field 'relativeLayoutPlayNow' and method 'playButtonTapped'");
    target.relativeLayoutPlayNow = Utils.castView(view, R.id.relative_layout_vod_content_detail_play_now, "field 'relativeLayoutPlayNow'", RelativeLayout.class);
    playNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playButtonTapped();
      }
    });
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view_vod_content_detail, "field 'nestedScrollView'", NestedScrollView.class);
    target.directorTextView = Utils.findRequiredViewAsType(source, R.id.directorTextView, "field 'directorTextView'", VodafoneTVTextView.class);
    target.castTextView = Utils.findRequiredViewAsType(source, R.id.castsTextView, "field 'castTextView'", VodafoneTVTextView.class);
    target.watchTextView = Utils.findRequiredViewAsType(source, R.id.watch_text_view, "field 'watchTextView'", VodafoneTVTextView.class);
    target.favoriteTextView = Utils.findRequiredViewAsType(source, R.id.favorite_text_view, "field 'favoriteTextView'", VodafoneTVTextView.class);
    // The seven audience icons are bound as fields only; with no listener attached, unbind just
    // nulls them.
    target.imageViewPlus7Audience = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_plus7Audience, "field 'imageViewPlus7Audience'", AppCompatImageView.class);
    target.imageViewGeneralAudience = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_generalAudience, "field 'imageViewGeneralAudience'", AppCompatImageView.class);
    target.imageViewPlus13Audience = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_plus13Audience, "field 'imageViewPlus13Audience'", AppCompatImageView.class);
    target.imageViewPlus18Audience = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_plus18Audience, "field 'imageViewPlus18Audience'", AppCompatImageView.class);
    target.imageViewViolenceFearAudience = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_violenceFearAudience, "field 'imageViewViolenceFearAudience'", AppCompatImageView.class);
    target.imageViewSexAudience = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_sexAudience, "field 'imageViewSexAudience'", AppCompatImageView.class);
    target.imageViewNegativeAudience = Utils.findRequiredViewAsType(source, R.id.image_view_vod_content_detail_negativeAudience, "field 'imageViewNegativeAudience'", AppCompatImageView.class);
    // The purchase button and the favorite layout bind only a method, so the error text names the
    // method and no fragment field receives the view.
    view = Utils.findRequiredView(source, R.id.button_vod_content_detail_purchase, "method 'purchaseButtonTapped'");
    purchaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.purchaseButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_layout_vod_content_detail_favorite, "method 'favoriteAddRemoveTapped'");
    favoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.favoriteAddRemoveTapped();
      }
    });
  }

  /**
   * Drops every reference this binding made: the fragment's view fields, the click listeners and
   * the kept View references.
   */
  @Override
  public void unbind() {
    VodContentDetailFragment target = this.target;
    // Reading target into a local and clearing this.target before anything else makes a second
    // unbind fail here rather than partway through.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared so the fragment holds no views of a discarded layout; any use of them
    // after unbind gets null.
    target.imageViewPoster = null;
    target.imageViewFavorite = null;
    target.textViewContentTitle = null;
    target.textViewContentMinimumAge = null;
    target.imageViewImdbLogo = null;
    target.linearLayoutImdb = null;
    target.textViewDirectors = null;
    target.textViewActors = null;
    target.textViewCategory = null;
    target.textViewContentDescription = null;
    target.relativeLayoutPurchase = null;
    target.relativeLayoutPlay = null;
    target.textViewRemainingTimeTitle = null;
    target.textViewRemainingTime = null;
    target.textViewPurchaseTitle = null;
    target.textViewPrice = null;
    target.recyclerViewEpisodes = null;
    target.recyclerViewRecommendation = null;
    target.recyclerViewRecommendationForVOD = null;
    target.recyclerViewFilm = null;
    target.textViewEpisodes = null;
    target.textViewFragman = null;
    target.textViewRecommendation = null;
    target.textViewRecommendationForVOD = null;
    target.relativeLayoutRecyclerViewHolder = null;
    target.relativeLayoutPlayNow = null;
    target.nestedScrollView = null;
    target.directorTextView = null;
    target.castTextView = null;
    target.watchTextView = null;
    target.favoriteTextView = null;
    target.imageViewPlus7Audience = null;
    target.imageViewGeneralAudience = null;
    target.imageViewPlus13Audience = null;
    target.imageViewPlus18Audience = null;
    target.imageViewViolenceFearAudience = null;
    target.imageViewSexAudience = null;
    target.imageViewNegativeAudience = null;

    // Removing each listener drops the view's reference to the fragment's handler; then the kept
    // View is cleared too.
    episodesView.setOnClickListener(null);
    episodesView = null;
    fragmanView.setOnClickListener(null);
    fragmanView = null;
    recommendationView.setOnClickListener(null);
    recommendationView = null;
    recommendationForVodView.setOnClickListener(null);
    recommendationForVodView = null;
    playNowView.setOnClickListener(null);
    playNowView = null;
    purchaseView.setOnClickListener(null);
    purchaseView = null;
    favoriteView.setOnClickListener(null);
    favoriteView = null;
  }
}
