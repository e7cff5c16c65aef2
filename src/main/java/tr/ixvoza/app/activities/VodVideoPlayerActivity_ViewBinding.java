/*
 * Connects the video player screen's layout to its activity. It looks up each required view by id,
 * stores it in the activity's fields, and routes clicks and touches to the activity's handler
 * methods. The constructor does all of the binding at once. unbind reverses it exactly once,
 * clearing the fields and detaching every listener the constructor attached. The view fields exist
 * only so that unbind can reach those listener-bearing views after binding.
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

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import tr.ixvoza.app.R;
import tr.ixvoza.app.customviews.VodafoneTVTextView;
import tr.ixvoza.app.helpers.casting.VodafonePlayerControlView;

public class VodVideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private VodVideoPlayerActivity target;

  /**
   * Keeps each view that received a listener so unbind can remove it. The close button has no
   * target field, so this is the only reference to it.
   */
  private View viewNextEpisode;

  private View viewShare;

  private View viewPlay;

  private View viewExtras;

  private View viewAfterPlay;

  private View viewBeforePlay;

  private View viewClose;

  @SuppressLint("ClickableViewAccessibility")
  public VodVideoPlayerActivity_ViewBinding(final VodVideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    target.playerView = Utils.findRequiredViewAsType(source, R.id.video_view_vod_video_player, "field 'playerView'", PlayerView.class);
    view = Utils.findRequiredView(source, R.id.relative_layout_vod_video_player_next_episode, "field 'relativeLayoutNextEpisode' and method 'nextEpisodeTapped'");
    target.relativeLayoutNextEpisode = Utils.castView(view, R.id.relative_layout_vod_video_player_next_episode, "field 'relativeLayoutNextEpisode'", RelativeLayout.class);
    viewNextEpisode = view;
    // DebouncingOnClickListener drops further clicks that arrive before the main thread has run
    // again, so a quick double tap calls nextEpisodeTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.nextEpisodeTapped();
      }
    });
    target.relativeLayoutController = Utils.findRequiredViewAsType(source, R.id.relative_layout_vod_video_player_controller, "field 'relativeLayoutController'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.relative_layout_vod_video_player_share, "field 'relativeLayoutVODVideoPlayerShare' and method 'shareTapped'");
    target.relativeLayoutVODVideoPlayerShare = Utils.castView(view, R.id.relative_layout_vod_video_player_share, "field 'relativeLayoutVODVideoPlayerShare'", RelativeLayout.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shareTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_vod_video_player_play, "field 'imageViewPlay' and method 'playTapped'");
    target.imageViewPlay = Utils.castView(view, R.id.image_view_vod_video_player_play, "field 'imageViewPlay'", AppCompatImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.relative_layout_vod_video_player_extras, "field 'imageViewExtras' and method 'extrasTapped'");
    // The view bound here is cast to RelativeLayout, whatever its field name suggests.
    target.imageViewExtras = Utils.castView(view, R.id.relative_layout_vod_video_player_extras, "field 'imageViewExtras'", RelativeLayout.class);
    viewExtras = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.extrasTapped();
      }
    });
    target.imageViewChannelLogo = Utils.findRequiredViewAsType(source, R.id.image_view_vod_video_player_channel_logo, "field 'imageViewChannelLogo'", AppCompatImageView.class);
    target.textViewChannelTitle = Utils.findRequiredViewAsType(source, R.id.text_view_vod_video_player_channel_title, "field 'textViewChannelTitle'", VodafoneTVTextView.class);
    target.relativeLayoutTop = Utils.findRequiredViewAsType(source, R.id.relative_layout_vod_video_player_top, "field 'relativeLayoutTop'", RelativeLayout.class);
    target.linearLayoutMenu = Utils.findRequiredViewAsType(source, R.id.linear_layout_vod_video_player_menu_holder, "field 'linearLayoutMenu'", LinearLayout.class);
    target.relativeLayoutTimeline = Utils.findRequiredViewAsType(source, R.id.relative_layout_vod_video_player_timeline, "field 'relativeLayoutTimeline'", RelativeLayout.class);
    target.textViewTimeElapsed = Utils.findRequiredViewAsType(source, R.id.text_view_vod_video_player_time_elapsed, "field 'textViewTimeElapsed'", VodafoneTVTextView.class);
    target.textViewTimeRemaining = Utils.findRequiredViewAsType(source, R.id.text_view_vod_video_player_time_remaining, "field 'textViewTimeRemaining'", VodafoneTVTextView.class);
    target.textViewExtras = Utils.findRequiredViewAsType(source, R.id.text_view_vod_video_player_extras, "field 'textViewExtras'", VodafoneTVTextView.class);
    target.textViewNextEpisodeCounter = Utils.findRequiredViewAsType(source, R.id.text_view_vod_video_player_next_counter, "field 'textViewNextEpisodeCounter'", VodafoneTVTextView.class);
    target.seekBarTimeline = Utils.findRequiredViewAsType(source, R.id.seek_bar_vod_video_player_timeline, "field 'seekBarTimeline'", SeekBar.class);
    target.videoSeekBarText = Utils.findRequiredViewAsType(source, R.id.video_player_seek_bar_text, "field 'videoSeekBarText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_view_vod_video_player_after_play, "field 'imageViewAfterPlay' and method 'nextPlayTapped'");
    target.imageViewAfterPlay = Utils.castView(view, R.id.image_view_vod_video_player_after_play, "field 'imageViewAfterPlay'", AppCompatImageView.class);
    viewAfterPlay = view;
    // The touch handlers' boolean results are returned unchanged. True consumes the gesture, false
    // lets the view's own touch handling continue.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.nextPlayTapped(touched, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_vod_video_player_before_play, "field 'imageViewBeforePlay' and method 'beforePlayTapped'");
    target.imageViewBeforePlay = Utils.castView(view, R.id.image_view_vod_video_player_before_play, "field 'imageViewBeforePlay'", AppCompatImageView.class);
    viewBeforePlay = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.beforePlayTapped(touched, event);
      }
    });
    target.videoBeforeText = Utils.findRequiredViewAsType(source, R.id.video_player_before_text, "field 'videoBeforeText'", TextView.class);
    target.videoAfterText = Utils.findRequiredViewAsType(source, R.id.video_player_after_text, "field 'videoAfterText'", TextView.class);
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.cast_button_vod_video_player, "field 'mediaRouteButton'", MediaRouteButton.class);
    target.castControlView = Utils.findRequiredViewAsType(source, R.id.cast_control_view_vod_video_player, "field 'castControlView'", VodafonePlayerControlView.class);
    target.textViewChromecastText = Utils.findRequiredViewAsType(source, R.id.vod_video_player_chromecast_text, "field 'textViewChromecastText'", VodafoneTVTextView.class);
    // Bound only to the closeTapped method, with no target field.
    view = Utils.findRequiredView(source, R.id.relative_layout_vod_video_player_close, "method 'closeTapped'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeTapped();
      }
    });
  }

  @Override
  public void unbind() {
    VodVideoPlayerActivity target = this.target;
    // A second call throws, because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields drops its references to the layout once bindings end.
    target.playerView = null;
    target.relativeLayoutNextEpisode = null;
    target.relativeLayoutController = null;
    target.relativeLayoutVODVideoPlayerShare = null;
    target.imageViewPlay = null;
    target.imageViewExtras = null;
    target.imageViewChannelLogo = null;
    target.textViewChannelTitle = null;
    target.relativeLayoutTop = null;
    target.linearLayoutMenu = null;
    target.relativeLayoutTimeline = null;
    target.textViewTimeElapsed = null;
    target.textViewTimeRemaining = null;
    target.textViewExtras = null;
    target.textViewNextEpisodeCounter = null;
    target.seekBarTimeline = null;
    target.videoSeekBarText = null;
    target.imageViewAfterPlay = null;
    target.imageViewBeforePlay = null;
    target.videoBeforeText = null;
    target.videoAfterText = null;
    target.mediaRouteButton = null;
    target.castControlView = null;
    target.textViewChromecastText = null;

    // Listeners are removed before the references are dropped, so the views stop calling back into
    // the activity.
    viewNextEpisode.setOnClickListener(null);
    viewNextEpisode = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewExtras.setOnClickListener(null);
    viewExtras = null;
    viewAfterPlay.setOnTouchListener(null);
    viewAfterPlay = null;
    viewBeforePlay.setOnTouchListener(null);
    viewBeforePlay = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
