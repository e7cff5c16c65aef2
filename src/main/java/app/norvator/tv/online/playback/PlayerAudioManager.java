/*
 * Static helpers that request and release music-stream audio focus through one shared listener.
 * The abandon call has to pass the same listener object as the request, and the single static
 * field ensures this.
 */
package app.norvator.tv.online.playback;

import android.content.Context;
import android.media.AudioManager;

public class PlayerAudioManager {
    /**
     * Focus changes are ignored; the object serves only to match abandon to request.
     */
    static android.media.AudioManager.OnAudioFocusChangeListener afChangeListener = new android.media.AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };


    public static void gainAudio(Context ctx){
        if(ctx!=null) {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(afChangeListener, android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static void abadonAdudio(Context ctx){
        if(ctx!=null) {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(afChangeListener);
        }
    }

}
