/*
 * MediaPlayer completion listener that calls playNext on its AudioPlayer each time playback
 * finishes.
 */
package com.taldelor.qihoo.net;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener{

    private AudioPlayer owner;

    PlaybackCompletionListener(final AudioPlayer owner) {
        this.owner = owner;
    }

    public final void onCompletion(final MediaPlayer mp) {
    	owner.playNext();
    }
}
