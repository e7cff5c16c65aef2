package app.norvator.tv.online.ds.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import app.norvator.tv.online.R;

/**
 * Static builders for dialogs that report back through caller-supplied listeners.
 */
public class DialogsFactory {

    public static final int VOLUME_MAX = 100;

    /**
     * get volume control Alert Dialog
     *
     * @param ctx      Context
     * @param progress current seek bar progress
     * @param mute     is audio muted
     * @param seekBar  seek bar listener
     * @param mButton  mute button listener
     * @param dismiss  dialog dismiss listener
     * @return the created volume dialog
     */
    public static AlertDialog getTvStickVolumeDialog(Context ctx,
                                                     int progress, boolean mute, SeekBar.OnSeekBarChangeListener seekBar,
                                                     View.OnClickListener mButton, DialogInterface.OnDismissListener dismiss) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_chromecast_audio_control, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // Back and outside taps both cancel the dialog, and cancelling also runs the dismiss
        // listener.
        dialog.setCanceledOnTouchOutside(true);
        SeekBar mAudioSeek = (SeekBar) dialogView.findViewById(R.id.audio_seek_bar);
        ImageButton mMuteBtn = (ImageButton) dialogView.findViewById(R.id.btn_audio_mute);
        // Progress is set before the change listener is attached, so the initial value does not
        // reach the caller's callback.
        mAudioSeek.setProgress(progress);

        // This sets only the initial icon; the mute listener must swap it when the state toggles.
        int imRes = (mute) ?
                        R.drawable.ic_player_control_volume_mute :
                        android.R.drawable.ic_lock_silent_mode_off;

        mMuteBtn.setImageResource(imRes);

        mAudioSeek.setOnSeekBarChangeListener(seekBar);
        mMuteBtn.setOnClickListener(mButton);
        dialog.setOnDismissListener(dismiss);

        return dialog;
    }

}
