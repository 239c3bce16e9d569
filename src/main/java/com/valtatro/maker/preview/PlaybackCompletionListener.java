package com.valtatro.maker.preview;

import android.media.MediaPlayer;

/**
 * Pauses the waveform playback when its player reaches the end of the file.
 */
final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    private final SdCardState activity;

    PlaybackCompletionListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.activity.pausePlayback();
    }
}
