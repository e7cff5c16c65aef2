/*
 * Connects VideoPlayerActivity to its inflated player layout. The constructor looks up each view
 * by id, writes it into the matching activity field and attaches listeners that forward taps and
 * touches to the activity's handlers. Each of the ten views that takes a listener is also kept in
 * a field of this object. unbind reverses this once: it nulls every activity field and then
 * detaches each listener it attached, and a second call throws IllegalStateException.
 */
package tr.ixvoza.app.activities;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.casting.VodafonePlayerControlView;

/**
 * Implements Unbinder so ButterKnife.bind can return this object and the caller can later release
 * the bindings through unbind.
 */
public class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  /**
   * Listener-bearing views are kept here, apart from the activity's fields. Close, favorite,
   * previous and next have no activity field at all, yet unbind must still reach them.
   */
  private View viewShare;

  private View viewBeforePlay;

  private View viewPlay;

  private View viewAfterEpgPlay;

  private View viewBeforeEpgPlay;

  private View viewAfterPlay;

  private View viewNext;

  private View viewClose;

  private View viewFavorite;

  private View viewPrevious;

  /**
   * The suppression applies to the lint check on the two setOnTouchListener calls below.
   */
  @SuppressLint("ClickableViewAccessibility")
  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relative_layout_video_player, "field 'relativeLayout'", RelativeLayout.class);
    target.relativeLayoutVideo = Utils.findRequiredViewAsType(source, R.id.relative_layout_video_player_video, "field 'relativeLayoutVideo'", RelativeLayout.class);
    target.relativeLayoutBlackout = Utils.findRequiredViewAsType(source, R.id.relative_layout_video_player_blackout, "field 'relativeLayoutBlackout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.relative_layout_video_player_share, "field 'relativeLayoutVideoPlayerShare' and method 'shareTapped'");
    // castView checks the type of the view already found and fails with the same kind of exception
    // on a mismatch.
    target.relativeLayoutVideoPlayerShare = Utils.castView(view, R.id.relative_layout_video_player_share, "field 'relativeLayoutVideoPlayerShare'", RelativeLayout.class);
    viewShare = view;
    // The debouncing listener drops a tap that arrives before the previous click has finished on
    // the main thread. Two taps landing in the same main-thread turn therefore trigger shareTapped
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareTapped();
      }
    });
    target.textViewBlackout = Utils.findRequiredViewAsType(source, R.id.text_view_video_player_blackout, "field 'textViewBlackout'", VodafoneTVTextView.class);
    target.textViewChromecastText = Utils.findRequiredViewAsType(source, R.id.video_player_chromecast_text, "field 'textViewChromecastText'", VodafoneTVTextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view_video_player, "field 'videoView'", PlayerView.class);
    target.relativeLayoutController = Utils.findRequiredViewAsType(source, R.id.relative_layout_video_player_controller, "field 'relativeLayoutController'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.image_view_video_player_play, "field 'imageViewPlay' and method 'playTapped'");
    target.imageViewPlay = Utils.castView(view, R.id.image_view_video_player_play, "field 'imageViewPlay'", AppCompatImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playTapped();
      }
    });
    // This view gets two handlers with the same name: the no-argument beforePlayTapped for clicks,
    // and the overload taking the view and MotionEvent for raw touches.
    view = Utils.findRequiredView(source, R.id.image_view_video_player_before_play, "field 'imageViewBeforePlay', method 'beforePlayTapped', and method 'beforePlayTapped'");
    target.imageViewBeforePlay = Utils.castView(view, R.id.image_view_video_player_before_play, "field 'imageViewBeforePlay'", AppCompatImageView.class);
    viewBeforePlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.beforePlayTapped();
      }
    });
    // Android calls a touch listener before the view's own touch handling. When
    // beforePlayTapped(v, event) returns true, the event is consumed and the click listener above
    // does not fire for that gesture; returning false lets both run.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.beforePlayTapped(v, event);
      }
    });
    // This view uses the same click-plus-touch pairing as the before-play view, here with
    // nextPlayTapped in both roles.
    view = Utils.findRequiredView(source, R.id.image_view_video_player_after_play, "field 'imageViewAfterPlay', method 'nextPlayTapped', and method 'nextPlayTapped'");
    target.imageViewAfterPlay = Utils.castView(view, R.id.image_view_video_player_after_play, "field 'imageViewAfterPlay'", AppCompatImageView.class);
    viewAfterPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextPlayTapped();
      }
    });
    // Returning true from nextPlayTapped(v, event) consumes the touch and keeps the click listener
    // above from firing.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.nextPlayTapped(v, event);
      }
    });
    // The epg before and after images take clicks only and get no touch listener, so unbind clears
    // just their click listeners.
    view = Utils.findRequiredView(source, R.id.image_view_video_player_before_epg_play, "field 'imageViewBeforeEpgPlay' and method 'beforeEpgPlayTapped'");
    target.imageViewBeforeEpgPlay = Utils.castView(view, R.id.image_view_video_player_before_epg_play, "field 'imageViewBeforeEpgPlay'", AppCompatImageView.class);
    viewBeforeEpgPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.beforeEpgPlayTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_video_player_after_epg_play, "field 'imageViewAfterEpgPlay' and method 'afterEpgPlayTapped'");
    target.imageViewAfterEpgPlay = Utils.castView(view, R.id.image_view_video_player_after_epg_play, "field 'imageViewAfterEpgPlay'", AppCompatImageView.class);
    viewAfterEpgPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.afterEpgPlayTapped();
      }
    });
    // The views from here through the seek bar texts are fields only. This class attaches nothing
    // to them, so unbind just nulls them.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_video_player_channel, "field 'recyclerView'", RecyclerView.class);
    target.imageViewChannelLogo = Utils.findRequiredViewAsType(source, R.id.image_view_video_player_channel_logo, "field 'imageViewChannelLogo'", AppCompatImageView.class);
    target.textViewChannelTitle = Utils.findRequiredViewAsType(source, R.id.text_view_video_player_channel_title, "field 'textViewChannelTitle'", VodafoneTVTextView.class);
    target.textViewNextProgram = Utils.findRequiredViewAsType(source, R.id.text_view_video_player_next_program, "field 'textViewNextProgram'", VodafoneTVTextView.class);
    target.textViewNextProgramTime = Utils.findRequiredViewAsType(source, R.id.text_view_video_player_next_program_time, "field 'textViewNextProgramTime'", VodafoneTVTextView.class);
    target.relativeLayoutTop = Utils.findRequiredViewAsType(source, R.id.relative_layout_video_player_top, "field 'relativeLayoutTop'", RelativeLayout.class);
    target.relativeLayoutChannelsHolder = Utils.findRequiredViewAsType(source, R.id.relative_layout_video_player_channels_holder, "field 'relativeLayoutChannelsHolder'", RelativeLayout.class);
    target.linearLayoutMenu = Utils.findRequiredViewAsType(source, R.id.linear_layout_video_player_menu_holder, "field 'linearLayoutMenu'", LinearLayout.class);
    target.imageViewFavorite = Utils.findRequiredViewAsType(source, R.id.image_view_video_player_favorite, "field 'imageViewFavorite'", AppCompatImageView.class);
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.cast_button_video_player, "field 'mediaRouteButton'", MediaRouteButton.class);
    target.castControlView = Utils.findRequiredViewAsType(source, R.id.cast_control_view_video_player, "field 'castControlView'", VodafonePlayerControlView.class);
    target.videoSeekBar = Utils.findRequiredViewAsType(source, R.id.video_player_seek_bar, "field 'videoSeekBar'", SeekBar.class);
    target.videoSeekBarText = Utils.findRequiredViewAsType(source, R.id.video_player_seek_bar_text, "field 'videoSeekBarText'", TextView.class);
    target.videoBeforeText = Utils.findRequiredViewAsType(source, R.id.video_player_before_text, "field 'videoBeforeText'", TextView.class);
    target.videoAfterText = Utils.findRequiredViewAsType(source, R.id.video_player_after_text, "field 'videoAfterText'", TextView.class);
    // Close, favorite, previous and next have no activity field. Each View is kept only in this
    // object so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.relative_layout_video_player_close, "method 'closeTapped'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeTapped();
      }
    });
    // This favorite tap area has a different id from the image_view_video_player_favorite image
    // bound above as imageViewFavorite.
    view = Utils.findRequiredView(source, R.id.relative_layout_video_player_favorite, "method 'favoriteTapped'");
    viewFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.favoriteTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_video_player_previous, "method 'previousTapped'");
    viewPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previousTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_video_player_next, "method 'nextTapped'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextTapped();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying the field to a local and nulling it first makes a repeated unbind fail at once
    // rather than touch the activity again.
    VideoPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields stops it from holding the view tree after unbinding. Any
    // activity code that reads them afterwards gets null.
    target.relativeLayout = null;
    target.relativeLayoutVideo = null;
    target.relativeLayoutBlackout = null;
    target.relativeLayoutVideoPlayerShare = null;
    target.textViewBlackout = null;
    target.textViewChromecastText = null;
    target.videoView = null;
    target.relativeLayoutController = null;
    target.imageViewPlay = null;
    target.imageViewBeforePlay = null;
    target.imageViewAfterPlay = null;
    target.imageViewBeforeEpgPlay = null;
    target.imageViewAfterEpgPlay = null;
    target.recyclerView = null;
    target.imageViewChannelLogo = null;
    target.textViewChannelTitle = null;
    target.textViewNextProgram = null;
    target.textViewNextProgramTime = null;
    target.relativeLayoutTop = null;
    target.relativeLayoutChannelsHolder = null;
    target.linearLayoutMenu = null;
    target.imageViewFavorite = null;
    target.mediaRouteButton = null;
    target.castControlView = null;
    target.videoSeekBar = null;
    target.videoSeekBarText = null;
    target.videoBeforeText = null;
    target.videoAfterText = null;

    // Each anonymous listener captured the constructor's target parameter, so the views keep the
    // activity reachable until their listeners are removed.
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    // Views that received a touch listener need it cleared too. The epg, close, favorite, previous
    // and next views had none.
    viewBeforePlay.setOnClickListener(null);
    viewBeforePlay.setOnTouchListener(null);
    viewBeforePlay = null;
    viewAfterPlay.setOnClickListener(null);
    viewAfterPlay.setOnTouchListener(null);
    viewAfterPlay = null;
    viewBeforeEpgPlay.setOnClickListener(null);
    viewBeforeEpgPlay = null;
    viewAfterEpgPlay.setOnClickListener(null);
    viewAfterEpgPlay = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewFavorite.setOnClickListener(null);
    viewFavorite = null;
    viewPrevious.setOnClickListener(null);
    viewPrevious = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
